/*
 * Downloads a url into a given file for a bound client. Each download call queues a job on a
 * single worker thread, so jobs run one at a time in call order. A job resolves the url through
 * UrlConstants and streams the body into the target file. It reports prepare, progress, completion
 * or failure to the caller's callback on that worker thread. Destroying the service drops queued
 * jobs and interrupts the running one.
 */
package qsbk.app.common.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import qsbk.app.core.net.UrlConstants;

/**
 * Saves videos to files, one after another, on a background thread; callers bind to it and call
 * download. Callbacks come on that thread.
 */
public class DownloadVideoService extends Service {

    public interface DownloadCallback {
        void onPrepare();

        void onProgress(int progress);

        void onComplete(String name);

        void onFail(String message);
    }

    public class DownloadBinder extends Binder {
        public DownloadVideoService getService() {
            return DownloadVideoService.this;
        }
    }

    private final DownloadBinder mBinder = new DownloadBinder();
    /**
     * With one thread, a second download waits until the first has finished.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final OkHttpClient mClient = new OkHttpClient();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        mExecutor.shutdownNow();
        super.onDestroy();
    }

    public void download(final String title, final String url, final File target, final DownloadCallback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onPrepare();
                Request request = new Request.Builder().url(UrlConstants.resolve(url)).build();
                try (Response response = mClient.newCall(request).execute()) {
                    ResponseBody body = response.body();
                    // A non-2xx status or a missing body ends the job with "HTTP " plus the status
                    // code, e.g. "HTTP 404". The target file is not opened in that case.
                    if (!response.isSuccessful() || body == null) {
                        callback.onFail("HTTP " + response.code());
                        return;
                    }
                    // contentLength is -1 when the server sends no length; progress then stays 0,
                    // so onProgress fires just once with 0.
                    long total = body.contentLength();
                    long done = 0;
                    int lastProgress = -1;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            done += len;
                            // Percent of bytes so far: 1,000,000 of 4,000,000 gives 25.
                            // Multiplying before dividing keeps integer precision, and reporting
                            // only on change caps the calls at 101.
                            int progress = total > 0 ? (int) (done * 100 / total) : 0;
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                callback.onProgress(progress);
                            }
                        }
                    }
                    // The callback gets the title passed in, not the file name.
                    callback.onComplete(title);
                } catch (IOException | IllegalArgumentException e) {
                    callback.onFail(e.getMessage());
                }
            }
        });
    }
}
