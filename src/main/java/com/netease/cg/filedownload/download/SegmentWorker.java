/*
 * Downloads one byte range of the URL into its place in the shared temp file, retrying the fetch
 * up to three times. Progress is synced to disk and saved in the segment about once a second, and
 * each save notifies the owning task with a null argument. When the worker ends, it marks the
 * segment succeeded or failed and notifies the task with the segment itself, unless the task was
 * canceled. Observers are then removed, so each worker reports at most one completion.
 */
package com.netease.cg.filedownload.download;

import com.netease.cg.center.sdk.GlobalInfo;
import com.netease.cg.center.sdk.utils.CloseUtils;
import com.netease.cg.center.sdk.utils.NCGLog;
import com.netease.cg.center.sdk.utils.NetworkUtil;
import com.netease.cg.filedownload.model.DownloadMeta;
import com.netease.cg.filedownload.model.Segment;
import com.netease.cg.filedownload.utils.ByteBufferPool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Observable;
import java.util.concurrent.Callable;

class SegmentWorker extends Observable implements Callable<Void> {

    private static final int MAX_DOWNLOAD_RETRY_COUNT = 3;
    private static final String TAG = "SegmentWorker";

    private final DownloadMeta meta;
    private long lastSave = 0;
    private Segment segment;
    private MultiSegmentsDownloadTask manager;
    private RandomAccessFile target;
    private RandomAccessFile metaFile;
    private File targetFile;
    private String url;

    public SegmentWorker(MultiSegmentsDownloadTask manager, String url, File target, DownloadMeta meta, Segment segment) {
        this.manager = manager;
        this.url = ensureHttpScheme(url);
        this.targetFile = target;
        this.meta = meta;
        this.segment = segment;
    }

    private String ensureHttpScheme(String url) {
        String HTTP_PREFIX = "http://";
        String HTTPS_PREFIX = "https://";
        if (!url.startsWith(HTTP_PREFIX) && !url.startsWith(HTTPS_PREFIX)) {
            return HTTP_PREFIX + url;
        }
        return url;
    }

    /**
     * 实际下载工作 因为是分段下载 所以对本内容偏移
     */
    @Override
    public Void call() throws Exception {
        try {
            target = new RandomAccessFile(targetFile, "rw");
            // The file pointer is set once here, and each write advances it.
            target.seek(segment.getOffset());
            // "rws" mode makes each write to the meta file reach the device synchronously, content
            // and metadata.
            metaFile = new RandomAccessFile(meta.getFile(), "rws");
            segment.working();
            for (int i = 0; i < MAX_DOWNLOAD_RETRY_COUNT; i++) {
                NCGLog.d("start scheduleDownloadTask segment:" + segment.toString() + " time " + i);
                // Losing the network ends the worker without further retries; the finally block
                // then marks the segment failed unless it already counts as successful.
                if (!NetworkUtil.isConnected(GlobalInfo.getApp())) {
                    return null;
                }
                if (fetchData()) {
                    break;
                } else {
                    NCGLog.d("segment " + segment.getIndex() + " failed and  retry " + i);
                }
            }
        } finally {
            // Runs on every exit, including early returns and exceptions, so the segment is always
            // recycled and completion is reported once.
            CloseUtils.closeIO(target);
            CloseUtils.closeIO(metaFile);
            segment.recycle();
            if (!manager.isCanceled()) {
                if (segment.isSuccess()) {
                    segment.success();
                } else {
                    segment.failed();
                }
                setChanged();
                notifyObservers(segment);
                NCGLog.d("segment FINISH " + segment.toString());
            } else {
                NCGLog.d("segment CANCEL " + segment.toString());
            }
            deleteObservers();
        }
        return null;
    }

    private boolean fetchData() {
        byte[] buffer = ByteBufferPool.obtain(1024 * 8);
        InputStream input = null;
        try {
            //构造http请求，指定分段下载信息
            long start = segment.getOffset();
            // The Range end is inclusive, e.g. offset 0 and end 1023 give "bytes=0-1023", which is
            // 1024 bytes.
            String range = String.format("bytes=%d-%d",segment.getOffset(), segment.getEndPos());
            NCGLog.d("segment " + segment.getIndex() + " range :" + range);
            URL u = new URL(url);
            HttpURLConnection httpURLConnection = (HttpURLConnection) u.openConnection();
            httpURLConnection.setConnectTimeout(30 * 1000);
            httpURLConnection.setReadTimeout(30 * 1000);
            httpURLConnection.addRequestProperty("Range", range);
            httpURLConnection.connect();
            int responseCode = httpURLConnection.getResponseCode();
            // Any status other than 200 or 206 ends this attempt as finished, so call does not
            // retry it.
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                input = httpURLConnection.getInputStream();
                long remaining = Long.MAX_VALUE;
                // On 200 the body is the whole file, so the worker skips to its offset and caps
                // the write at its length. On 206 remaining stays unbounded, and reading continues
                // until the stream ends.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // 服务器未按Range返回时，跳过本段之前的数据并只写入本段长度
                    if (!skipFully(input, start)) {
                        return false;
                    }
                    remaining = segment.getEndPos() - start + 1;
                }
                // Each read is capped at remaining. For a 200 response on range 0 to 9999, it
                // reads 8192 and then 1808 bytes, after which remaining is 0, read returns 0 and
                // the loop ends.
                for (int length = input.read(buffer, 0, (int) Math.min(buffer.length, remaining)); length > 0; length = input
                        .read(buffer, 0, (int) Math.min(buffer.length, remaining))) {
                    if (manager.isCanceled()) {
                        // Returning true on cancel stops retries; the finally block still syncs
                        // and saves progress.
                        return true;
                    }
                    target.write(buffer, 0, length);
                    remaining -= length;
                    segment.increase(length);
                    if (System.currentTimeMillis() - lastSave > 1000) {
                        update();
                    }
                }
                NCGLog.d("segment " + segment.getIndex() + " scheduleDownloadTask finish ");
            } else {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            NCGLog.e("segment " + segment.getIndex() + " worker error:", e);
            // False makes call try again, up to MAX_DOWNLOAD_RETRY_COUNT attempts in total.
            return false;
        } finally {
            try {
                // Progress is saved on every exit path, so bytes written before a failure are kept
                // for the next attempt or a resume.
                update();
            } catch (IOException e) {
                e.printStackTrace();
            }
            ByteBufferPool.recycle(buffer);
            CloseUtils.closeIO(input);
            NCGLog.d("SegmentWorker segment "+segment.getIndex()+" finally close END");
        }

        return true;
    }

    /**
     * skip may return 0 without reaching the end, so one byte is read to tell a stall from end of
     * stream. For example, a skip of 5000 that returns 0 reads one byte and continues with 4999.
     */
    private static boolean skipFully(InputStream input, long count) throws IOException {
        while (count > 0) {
            long skipped = input.skip(count);
            if (skipped <= 0) {
                if (input.read() < 0) {
                    return false;
                }
                skipped = 1;
            }
            count -= skipped;
        }
        return true;
    }

    private void update() throws IOException {
        lastSave = System.currentTimeMillis();
        // Syncing the data before segment.save keeps the saved progress from running ahead of the
        // bytes actually on disk.
        target.getFD().sync();
        segment.save();
        setChanged();
        // The null argument tells the task this is periodic progress, which it may throttle or
        // skip.
        notifyObservers();
    }
}
