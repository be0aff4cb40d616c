/*
 * Downloads one file by splitting it into segments that run in parallel on a fixed pool, writing
 * into a pre-sized temp file while DownloadMeta records per-segment progress in a meta file.
 * startDownload validates the request, prepares both files and submits one SegmentWorker per
 * segment. Workers report back through the Observer update method: throttled progress goes to the
 * listener, and once every segment is done the file is MD5-checked, renamed and reported as
 * success or pause. cancel sets a flag that workers and update check, then shuts the pool down.
 */
package com.netease.cg.filedownload.download;

import android.text.TextUtils;

import com.netease.cg.center.sdk.GlobalInfo;
import com.netease.cg.center.sdk.utils.CloseUtils;
import com.netease.cg.center.sdk.utils.NCGLog;
import com.netease.cg.center.sdk.utils.NetworkUtil;
import com.netease.cg.filedownload.model.DownloadInfo;
import com.netease.cg.filedownload.model.DownloadMeta;
import com.netease.cg.filedownload.model.Segment;
import com.netease.cg.filedownload.utils.FileUtils;
import com.netease.cg.filedownload.utils.MD5;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MultiSegmentsDownloadTask implements Observer {

    public static final String TAG = "MultiSegmentsDownloadTask";
    /**
     * One worker thread per core plus one, e.g. 9 threads on an 8-core device.
     */
    public static final int TASK_COUNT = Runtime.getRuntime().availableProcessors() + 1;
    public static final long MAX_SEGMENT_LENGTH = 50 * 1024 * 1024;
    /**
     * Progress is reported only when both limits are exceeded: more than 200 ms and more than 512
     * KiB since the last report.
     */
    public static final long UPDATE_TIME_INTERVAL = 200;
    public static final long UPDATE_SIZE_INTERVAL = 512 * 1024;

    private final DownloadListener mListener;
    private DownloadInfo mDownloadInfo;
    private ExecutorService mExecutor;
    private File metaFile;
    private File downloadFile;
    private DownloadMeta meta;
    private List<Future> futures;
    private Lock updateLock;
    private long lastUpdateTime;
    private long lastUpdateSize;
    /**
     * Volatile because workers on pool threads read it in their copy loop while cancel sets it
     * from another thread.
     */
    private volatile boolean isDownloadCanceled;

    public MultiSegmentsDownloadTask(DownloadInfo downloadInfo) {
        this.mDownloadInfo = downloadInfo;
        mListener = this.mDownloadInfo.getListener();
        initThreadPool();
    }


    public static MultiSegmentsDownloadTask create(DownloadInfo downloadInfo) {
        return new MultiSegmentsDownloadTask(downloadInfo);
    }

    public void startDownload() {

        Exception exception = null;
        // If the request is invalid and the network is also down, the network exception replaces
        // the first one, so only that one is reported.
        if (!mDownloadInfo.isValid()) {
            exception = new IllegalArgumentException("scheduleDownloadTask game args is error");
        }
        if (!NetworkUtil.isConnected(GlobalInfo.getApp())) {
            exception = new IllegalStateException("network is not available");
        }
        if (exception != null) {
            mListener.onFail(mDownloadInfo, exception, false);
            return;
        }
        prepare();
        // meta stays null when prepareFiles failed; onFail has already been sent in that case.
        if (meta == null) {
            return;
        }
        schedule();
    }

    private void prepare() {
        NCGLog.d("scheduleDownloadTask game prepare");

        if (!prepareFiles()) {
            mListener.onFail(mDownloadInfo, new IOException("create metaFile error"), false);
            return;
        }

        // Starting lastUpdateSize from the stored progress makes the first report show resumed
        // bytes, and throttling counts only new bytes.
        meta = new DownloadMeta(metaFile, mDownloadInfo.getFileSize());
        lastUpdateSize = meta.getFileDownloadedLength();

        NCGLog.d("scheduleDownloadTask meta :" + meta.toString());

        mListener.onUpdate(mDownloadInfo, lastUpdateSize);
    }

    private boolean prepareFiles() {
        metaFile = new File(mDownloadInfo.getDownMetaPath());
        downloadFile = new File(mDownloadInfo.getDownloadTempPath());

        // A temp file without its meta file, or the reverse, cannot be resumed, so both are
        // deleted and the download starts over.
        if (metaFile.exists() != downloadFile.exists()) {
            metaFile.delete();
            downloadFile.delete();
        }

        // Both files exist here, so the download resumes from the stored progress.
        if (downloadFile.exists()) {
            return true;
        }
        boolean result = true;
        RandomAccessFile RAFile = null;
        try {
            downloadFile.getParentFile().mkdirs();
            downloadFile.createNewFile();

            RAFile = new RandomAccessFile(downloadFile, "rw");
            // Pre-sizing the file to the full length lets each worker seek to its own offset and
            // write independently.
            RAFile.setLength(mDownloadInfo.getFileSize());
        } catch (IOException e) {
            result = false;
            NCGLog.e("create scheduleDownloadTask file error", e);
        } finally {
            CloseUtils.closeIO(RAFile);
        }
        return result;
    }

    private void initThreadPool() {
        mExecutor = Executors.newFixedThreadPool(TASK_COUNT);
        futures = new ArrayList<>();
        // Fair lock, so forced completion updates waiting in lock() are served in arrival order.
        updateLock = new ReentrantLock(true);
    }


    private synchronized void schedule() {
        List<Segment> segments = meta.getSegments();
        if (segments == null) {
            return;
        }
        // Iterates over a copy so changes to the meta's segment list during submission do not
        // disturb the loop.
        for (Segment segment : new ArrayList<>(segments)) {
            SegmentWorker segmentWorker = new SegmentWorker(this, mDownloadInfo.getUrl(), downloadFile, meta, segment);
            segmentWorker.addObserver(this);
            futures.add(mExecutor.submit(segmentWorker));
        }
    }

    /**
     * 取消下载
     */
    public synchronized void cancel() {
        NCGLog.d("CANCEL " + mDownloadInfo.getUrl());
        this.isDownloadCanceled = true;
        for (Future future : futures) {
            // cancel(false) does not interrupt running workers; they stop by seeing isCanceled in
            // their read loop, while queued ones never start.
            future.cancel(false);
        }
        futures.clear();
        terminateTask();
    }

    public boolean isCanceled() {
        return isDownloadCanceled;
    }

    /**
     * 更新工作
     */
    @Override
    public void update(Observable o, Object arg) {
        if (isDownloadCanceled) {
            return;
        }
        boolean force = false;
        // A non-null arg is the finished segment, so this path waits for the lock and forces a
        // report. A null arg is periodic progress, which is skipped if another thread holds the
        // lock.
        if (arg != null) {
            updateLock.lock();
            force = true;
        } else if (!updateLock.tryLock()) {
            return;
        }

        try {
            long downloadedLength = meta.getFileDownloadedLength();
            NCGLog.d("downloadedLength:" + downloadedLength);

            // delay UI update if frequency is too high
            if (force ||
                    (System.currentTimeMillis() - lastUpdateTime > UPDATE_TIME_INTERVAL && downloadedLength
                            - lastUpdateSize > UPDATE_SIZE_INTERVAL)) {
                lastUpdateTime = System.currentTimeMillis();
                lastUpdateSize = downloadedLength;

                // Completion is only detected on a report that passes the throttle or is forced,
                // and every finished segment forces one.
                if (meta.isAllSegmentDone()) {
                    updateTaskStatus();
                } else {
                    mListener.onUpdate(mDownloadInfo, lastUpdateSize);
                }
            }
        } finally {
            updateLock.unlock();
        }
    }


    /**
     * 更新下载状态
     */
    private void updateTaskStatus() {
        boolean success = meta.isAllSegmentSuccess();
        NCGLog.d("updateTaskStatus success:" + success);
        if (success) {
            String url = mDownloadInfo.getUrl();
            String originMD5 = mDownloadInfo.getMd5();
            //md5 check
            NCGLog.d("scheduleDownloadTask success check md5 for url:" + url);
            String downloadFilePath = downloadFile.getAbsolutePath();
            try {
                // The MD5 check is skipped when no expected hash is given or the local hash is
                // empty; the comparison ignores case.
                if (!TextUtils.isEmpty(originMD5)) {
                    String localMD5 = MD5.getFileMD5(downloadFilePath);
                    if (!TextUtils.isEmpty(localMD5)) {
                        String originFlag = originMD5.toLowerCase();
                        String localFlag = localMD5.toLowerCase();
                        if (!TextUtils.equals(originFlag, localFlag)) {
                            NCGLog.d(TAG + " FAILED REASON MD5 NOT MATCH origin:" + originFlag
                                    + ", local:" + localFlag);
                            // On mismatch the temp file is deleted and failure is reported with
                            // retry allowed; the finally block still deletes the meta file, so a
                            // retry starts fresh.
                            FileUtils.deleteFile(downloadFilePath);
                            mListener.onFail(mDownloadInfo, new IllegalStateException("md5 check error"), true);
                            return;
                        }
                    }
                }
                NCGLog.d("check md5 success");
                // The temp file is renamed to the name part of the target path; a cancel during
                // the check suppresses the success callback.
                FileUtils.rename(downloadFilePath, new File(mDownloadInfo.getDownloadTargetPath()).getName());
                if (!isDownloadCanceled) {
                    mListener.onSuccess(mDownloadInfo, true);
                }
            } finally {
                FileUtils.deleteFile(metaFile.getPath());
            }
        } else {
            // Not every segment succeeded, e.g. a worker gave up after its retries or lost the
            // network, so the download is reported as paused and can be resumed from the meta
            // file.
            mListener.onPause(mDownloadInfo);
        }
        terminateTask();
    }


    /**
     * Shuts down the pool without waiting for running workers and clears the field, so later calls
     * do nothing.
     */
    private synchronized void terminateTask() {
        if (mExecutor != null) {
            mExecutor.shutdown();
        }
        mExecutor = null;
    }
}
