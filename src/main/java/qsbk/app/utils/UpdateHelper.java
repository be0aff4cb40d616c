/*
 * Downloads a file over HTTP on a background thread and reports start, progress, the MD5 of the
 * received bytes, or failure through a DownloadListener. Each download call queues a task on one
 * shared single-thread executor, so downloads run one at a time in the order they are requested.
 * Listener callbacks run on that executor thread. SimpleDownLoadListener connects this to the
 * update flow: it runs VersionService while the download is in progress, publishes a percentage in
 * QsbkApp.loading_process, checks the MD5 against the value the server sent, and then installs the
 * file as an APK.
 */
package qsbk.app.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.business.service.VersionService;

public final class UpdateHelper {

    /**
     * Every method is called from the executor thread, and the url argument is the one passed to
     * download.
     */
    public static interface DownloadListener {
        public abstract void onStart(String url);

        public abstract void onProgress(String url, long current, long max);

        public abstract void onFinished(String url, String md5_value);

        public abstract void onFailure(String url, Throwable throwable);
    }

    /**
     * The instance is created lazily under the class lock, so concurrent first calls still share
     * one instance and one executor.
     */
    public static UpdateHelper getInstance() {
        synchronized (UpdateHelper.class) {
            if (INSTANCE == null) {
                INSTANCE = new UpdateHelper();
            }
        }

        return INSTANCE;
    }

    private UpdateHelper() {
    }

    private HttpURLConnection createConnection(String address) throws IOException {
        // Characters outside this allowed set are percent-encoded, for example a space becomes
        // %20. URL syntax characters and existing % escapes are left as they are.
        String safeAddress = Uri.encode(address, "@#&=*+-_.,:!?()/~'%");
        HttpURLConnection connection = (HttpURLConnection) new URL(safeAddress).openConnection();
        connection.addRequestProperty("User-Agent", QBKG_USER_AGENT_PREFIX + Constants.localVersionName);
        // Asks for an uncompressed body, so Content-Length counts the same bytes that are read,
        // written and hashed.
        connection.addRequestProperty("Accept-Encoding", "identity");

        return connection;
    }

    public void download(final String url, final File desFile, final DownloadListener callback) {
        mTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (callback != null) {
                        callback.onStart(url);
                    }

                    FileUtils.makeSureCanCreateFile(desFile);

                    MessageDigest digest = MessageDigest.getInstance("MD5");
                    FileOutputStream fos = null;
                    try {
                        HttpURLConnection conn = createConnection(url);
                        int response_code = conn.getResponseCode();
                        int max_retry_times = 3, retry_times = 0;
                        // retry_times runs from 0 to 3 under the <= test, so at most four
                        // redirects are followed. If the fourth target still answers 3xx, its body
                        // is read as the download.
                        while (response_code / 100 == 3 /* code 3xx */ && retry_times <= max_retry_times) {
                            String location = conn.getHeaderField("Location");
                            conn = createConnection(location);
                            response_code = conn.getResponseCode();
                            retry_times++;
                        }

                        InputStream responseStream = conn.getInputStream();

                        long total_size = conn.getContentLength();
                        // getContentLength gives -1 when the size is unknown. The fallback gives
                        // only the bytes readable without blocking, so listeners may receive 0 as
                        // the max.
                        if (total_size < 0) {
                            total_size = responseStream.available();
                        }

                        long downloaded_total_size = 0;
                        long downloaded_current_size = 0;
                        if (responseStream != null) {
                            fos = new FileOutputStream(desFile);

                            byte[] buffer = new byte[BUFFER_SIZE];
                            while ((downloaded_current_size = responseStream.read(buffer)) != -1) {
                                fos.write(buffer, 0, (int) downloaded_current_size);
                                downloaded_total_size += downloaded_current_size;

                                if (callback != null) {
                                    // The hash is fed only when a listener exists, because the
                                    // digest is used only by onFinished.
                                    digest.update(buffer, 0, (int) downloaded_current_size);
                                    callback.onProgress(url, downloaded_total_size, total_size);
                                }
                            }
                            fos.flush();

                            if (responseStream != null) {
                                responseStream.close();
                            }

                            if (callback != null) {
                                byte[] md5_raw = digest.digest();
                                StringBuffer md5 = new StringBuffer();
                                // Each byte is masked to the range 0 to 255 and padded to two hex
                                // digits, so 0x0a becomes "0a". Sixteen bytes give a 32-character
                                // lowercase string.
                                for (int i = 0; i < md5_raw.length; i++) {
                                    int value = md5_raw[i] & 0xff;
                                    if (value < 16)
                                        md5.append("0");
                                    md5.append(Integer.toHexString(value));
                                }
                                callback.onFinished(url, md5.toString());
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure(url, new IOException("Cannot access url " + url));
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();

                        if (callback != null) {
                            callback.onFailure(url, e);
                        }
                    } finally {
                        // The stream is closed here even when the copy fails. If close itself
                        // throws, the outer catch reports that error.
                        if (fos != null) {
                            fos.close();
                        }
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();

                    if (callback != null) {
                        callback.onFailure(url, throwable);
                    }
                }
            }
        });
    }

    /**
     * Listener used for app updates. The service is started on start and stopped on failure or
     * after a successful install.
     */
    public static class SimpleDownLoadListener implements DownloadListener {
        private final Context mContext;
        private final Intent mUpdateIntent;
        private final File mDesFile;
        /**
         * This value is optional. When it is null or empty, the MD5 check is skipped.
         */
        private String mServerMd5;

        public SimpleDownLoadListener(Context context, File desFile) {
            mContext = context;
            mDesFile = desFile;
            mUpdateIntent = new Intent(mContext, VersionService.class);
        }

        public void setServerMd5(String md5) {
            mServerMd5 = md5;
        }

        @Override
        public void onStart(String url) {
            // -1 means no progress is known yet. onFailure sets it back to -1 as well.
            QsbkApp.loading_process = -1;
            mContext.startService(mUpdateIntent);
        }

        @Override
        public void onProgress(String url, long current, long max) {
            // total size may be unknown (0) when the server sends no content length
            if (max > 0) {
                // Multiplying before dividing keeps precision in long arithmetic, for example
                // 512000 * 100 / 2048000 = 25.
                QsbkApp.loading_process = (int) (current * 100 / max);
            }
        }

        @Override
        public void onFinished(String url, String md5_value) {
            // The comparison is case-sensitive and the computed value is lowercase hex. On a
            // mismatch, a toast is shown and the method returns without installing.
            if (!TextUtils.isEmpty(mServerMd5) && !TextUtils.equals(mServerMd5, md5_value)) {
                LogUtil.w("server md5: " + mServerMd5 + " ,real file md5: " + md5_value);
                ToastAndDialog.makeNegativeToast(mContext, "文件校验失败。").show();
                return;
            }

            FileUtils.installApk(mContext, mDesFile);
            mContext.stopService(mUpdateIntent);
        }

        @Override
        public void onFailure(String url, Throwable throwable) {
            QsbkApp.loading_process = -1;
            mContext.stopService(mUpdateIntent);
        }
    }

    private static final String QBKG_USER_AGENT_PREFIX = "qiushibalke_";
    /**
     * This is the number of bytes read and written per loop pass.
     */
    private static final int BUFFER_SIZE = 2048;
    /**
     * A single thread makes queued downloads run one after another.
     */
    private final ExecutorService mTaskExecutor = Executors.newSingleThreadExecutor();
    private static UpdateHelper INSTANCE;
}
