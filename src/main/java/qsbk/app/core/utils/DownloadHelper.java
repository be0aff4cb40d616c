/*
 * Wraps an okdownload task around a plain url/tag/path record, queues it, and passes its lifecycle
 * on to one optional app-level listener. download builds and enqueues the library task with a
 * single shared internal listener. That listener logs every event and forwards start, percent
 * progress, success and error to the app listener, keyed by the caller's tag. Set the app listener
 * before calling download, because events that arrive while it is null are only logged.
 */
package qsbk.app.core.utils;

import android.text.TextUtils;

import com.liulishuo.okdownload.core.Util;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener3;

import java.io.File;

public class DownloadHelper {

    private static final String TAG = DownloadHelper.class.getSimpleName();

    public com.liulishuo.okdownload.DownloadTask download(qsbk.app.core.utils.DownloadTask task) {

        // A null task or an empty url returns null and queues nothing, so callers must check the
        // result.
        if (task == null || TextUtils.isEmpty(task.url)) {
            return null;
        }

        if (mDownLoadListener == null) {
            LogUtils.e(TAG, "no progress listener set");
        }

        if (LogUtils.LOGGABLE) {
            Util.enableConsoleLog();
        }

        // The target path is split into parent directory and file name, which is the form the
        // library builder takes.
        File file = new File(task.path);

        // Progress is reported at most once every 200 ms over up to five connections, and an
        // already complete file is fetched again rather than skipped.
        com.liulishuo.okdownload.DownloadTask downloadTask = new com.liulishuo.okdownload.DownloadTask.Builder(task.url,
                file.getParent(), file.getName())
                .setMinIntervalMillisCallbackProcess(200)
                .setConnectionCount(5)
                .setPassIfAlreadyCompleted(false)
                .setPriority(100)
                .build();
        downloadTask.cancel();
        // The caller's tag travels on the library task so each callback can hand it back to the
        // app listener.
        downloadTask.setTag(task.tag);
        downloadTask.enqueue(fileDownloadListener);
        return downloadTask;
    }

    /**
     * Holds one listener at a time: a later call replaces the earlier one, and null stops
     * forwarding.
     */
    private DownLoadListener mDownLoadListener;
    public void setDownLoadListener(DownLoadListener downLoadListener) {
        mDownLoadListener = downLoadListener;
    }

    /**
     * Only started, progress, completed and error reach the app listener; retry, connected,
     * canceled and warn are just logged, so a cancel produces no app callback.
     */
    private final DownloadListener3 fileDownloadListener = new DownloadListener3() {
        @Override
        protected void started(com.liulishuo.okdownload.DownloadTask task) {
            LogUtils.d(TAG, "started " + task.getTag() + " -> " + task.getUrl());
            if (mDownLoadListener != null) {
                mDownLoadListener.onDownloadStart(task.getTag());
            }
        }

        @Override
        public void retry(com.liulishuo.okdownload.DownloadTask task, ResumeFailedCause cause) {
            LogUtils.d(TAG, "retry " + task.getTag() + " -> " + task.getUrl());
        }

        @Override
        public void connected(com.liulishuo.okdownload.DownloadTask task, int blockCount, long currentOffset, long totalLength) {
            LogUtils.d(TAG, "connected " + task.getTag() + " -> " + task.getUrl());
        }

        @Override
        public void progress(com.liulishuo.okdownload.DownloadTask task, long currentOffset, long totalLength) {
            LogUtils.d(TAG, "progress " + task.getTag() + " -> " + task.getUrl());
            if (mDownLoadListener != null && totalLength > 0) {
                // Integer percent, for example 512 of 2048 bytes gives 25. A zero or unknown
                // totalLength reports no percent.
                mDownLoadListener.onDownloadProgress(task.getTag(), (int) (currentOffset * 100 / totalLength));
            }
        }

        @Override
        protected void completed(com.liulishuo.okdownload.DownloadTask task) {
            LogUtils.d(TAG, "completed " + task.getTag() + " -> " + task.getUrl());
            if (mDownLoadListener != null) {
                mDownLoadListener.onDownLoadSuccess(task.getTag());
            }
        }

        @Override
        protected void canceled(com.liulishuo.okdownload.DownloadTask task) {
            LogUtils.d(TAG, "canceled " + task.getTag() + " -> " + task.getUrl());
        }

        @Override
        protected void error(com.liulishuo.okdownload.DownloadTask task, Exception e) {
            LogUtils.d(TAG, "error " + task.getTag() + " -> " + task.getUrl());
            if (mDownLoadListener != null) {
                mDownLoadListener.onDownLoadError(task.getTag(), e);
            }
        }


        @Override
        protected void warn(com.liulishuo.okdownload.DownloadTask task) {
            LogUtils.d(TAG, "warn " + task.getTag() + " -> " + task.getUrl());
        }
    };

    /**
     * Every method is an empty default, so a subclass overrides only the events it cares about.
     */
    public static class DownLoadListener {
        public void onDownloadStart(Object tag) {
        }

        public void onDownloadProgress(Object tag, int percent) {

        }

        public void onDownLoadSuccess(Object tag) {

        }

        public void onDownLoadError(Object tag, Throwable error) {
        }
    }
}
