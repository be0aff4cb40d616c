/*
 * Keeps one shared preloader, created on first use through the holder class, that queues a
 * download request for each video URL on a request manager started at construction and copies each
 * response body into a local cache file. onResponse writes the bytes to a ".tmp" sibling and
 * renames it to the final path only once the copy finishes, so an interrupted copy leaves only the
 * temporary file. Cancellation removes queued requests whose URL matches one given. The
 * cancellation, failure and prepare callbacks do nothing.
 */
package qsbk.app.business.media.video;

import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import qsbk.app.business.loader.Request;
import qsbk.app.business.loader.RequestListener;
import qsbk.app.business.loader.RequestManager;

/**
 * A class to preload video.
 */
public class VideoPreloader implements RequestListener {

    private static final String TAG = "VideoPreloader";
    private RequestManager requestManager = new RequestManager("VideoPreload");

    private VideoPreloader() {
        requestManager.start();
    }

    public static VideoPreloader getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Stop the request manager.
     */
    public void stop() {
        requestManager.stop();
    }

    /**
     * Preload the requested url.
     * @param url The url of the video.
     */
    public void preload(String url) {
        // A one-element list lets the single-URL call reuse the list version, including its
        // skipping of empty URLs.
        List<String> urls = new ArrayList<>(1);
        urls.add(url);
        preload(urls);
    }

    /**
     * Preload the requested urls.
     * @param urls The urls of the video.
     */
    public void preload(List<String> urls) {
        for (String url : urls) {
            // TextUtils.isEmpty is true for both null and "", so such entries never reach the
            // manager.
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            Request req = new Request(url, this);
            requestManager.add(req);
        }
    }

    /**
     * Cancel a download requested url.
     * @param url The url of the video.
     */
    public void cancel(String url) {
        List<String> urls = new ArrayList<>(1);
        urls.add(url);
        cancel(urls);
    }

    /**
     * Cancel a download requested urls.
     * @param urls The urls of the video.
     */
    public void cancel(final List<String> urls) {
        if (urls != null && !urls.isEmpty()) {
            requestManager.cancelAll(new RequestManager.RequestFilter() {
                @Override
                public boolean apply(Request request) {
                    // List.contains compares with equals, so only requests whose URL string
                    // matches exactly are cancelled.
                    return urls.contains(request.getUrl());
                }
            });
        }
    }

    @Override
    public void onCancellation(Request request) {

    }

    @Override
    public void onFailure(Request request, Throwable error) {

    }

    @Override
    public void onPrepare(Request request, int length) {

    }

    @Override
    public void onResponse(Request request, InputStream in, int totalSize) throws IOException {
        String videoFilePath = VideoUtils.getCacheFilePath(request.getUrl());

        File partFile = new File(videoFilePath + ".tmp");
        File file = new File(videoFilePath);

        // Writing is skipped if either file already exists, so a finished or partly written cache
        // entry is not written again.
        if (!partFile.exists() && !file.exists()) {
            File dirs = partFile.getParentFile();
            if (!dirs.exists()) {
                dirs.mkdirs();
            }

            BufferedOutputStream bos = null;
            byte[] buffer = new byte[2048];
            try {
                bos = new BufferedOutputStream(new FileOutputStream(partFile));
                int count;
                while ((count = in.read(buffer)) != -1) {
                    bos.write(buffer, 0, count);
                }
                bos.flush();
                // Closing before the rename makes sure the buffered bytes are in the file when it
                // takes its final name.
                bos.close();
                partFile.renameTo(file);
            } finally {
                if (bos != null) {
                    bos.close();
                }

                if (in != null) {
                    in.close();
                }
            }
        }
    }

    /**
     * The JVM initializes this holder class only on the first getInstance call, and class
     * initialization runs once, so every caller gets the same instance.
     */
    private static class Singleton {
        static final VideoPreloader INSTANCE = new VideoPreloader();
    }
}
