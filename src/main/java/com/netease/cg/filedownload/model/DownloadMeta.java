/*
 * Keeps the on-disk record of a segmented download: a 16-byte header (version int, total size
 * long, segment count int) followed by one 28-byte entry per segment. On construction it either
 * creates the file and splits the size into segments, or reads the header and entries back.
 * Segments already complete when loaded are folded into a finished-byte total instead of the live
 * list. getFileDownloadedLength keeps moving finished or failed segments out of that list as it
 * sums progress, and each Segment later rewrites its own entry in the file.
 */
package com.netease.cg.filedownload.model;

import com.netease.cg.center.sdk.utils.NCGLog;
import com.netease.cg.filedownload.download.MultiSegmentsDownloadTask;
import com.netease.cg.filedownload.utils.FileIOUtil;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * download record file .
 */

public class DownloadMeta {
    public static final String TAG = "DownloadMeta";

    /**
     * Header size in bytes: 4 for the version, 8 for the total size and 4 for the segment count.
     */
    public static final int SUMMARY_CONTENT_LENGTH = 16;

    //辅助字段
    private File metaFile;
    private long size;
    /**
     * Bytes of segments no longer in the live list, whether they succeeded or failed.
     */
    private long finishedLength = 0;

    private int metaVersion;
    private int segmentSize;

    private List<Segment> segments;

    private static final int DOWNLOAD_SEGMENT_SIZE_LENGTH = 4;
    private static final int DOWNLOAD_FILE_SIZE_LENGTH = 8;
    private static final int META_VERSION_LENGTH = 4;
    private static final int META_VERSION = 1;

    /**
     * fileSize is the size used to split a new file; when an existing file is read successfully,
     * it is replaced by the size stored in the header.
     */
    public DownloadMeta(File metaFile, long fileSize) {
        this.metaFile = metaFile;
        this.size = fileSize;
        segments = new ArrayList<>(segmentSize);
        if (!metaFile.exists()) {
            create();//创建文件
        } else {
            readFromFile();//读取文件
        }
    }

    private void create() {
        NCGLog.d("create meta file");

        //创建文件
        try {
            metaFile.getParentFile().mkdirs();
            metaFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //计算的时候存入metafile
        metaVersion = META_VERSION;


        //1.计算初始分段大小
        long segmentEachSize = (1024 * 1024 * 50);

        // A file smaller than TASK_COUNT segments of 50 MB is split into TASK_COUNT equal parts
        // instead.
        if (size < (MultiSegmentsDownloadTask.TASK_COUNT * (1024 * 1024 * 50L))) {
            segmentEachSize = size / MultiSegmentsDownloadTask.TASK_COUNT;
        }

        //2.计算总分段总个数
        segmentSize = (int) (size / segmentEachSize);

        // A remainder of at least a quarter segment gets its own segment; a smaller remainder is
        // absorbed by the last one. With 50 MB segments, 130 MB gives 2 full segments plus 30 MB,
        // which is at least 12.5 MB, so there are 3 segments and the last runs from 100 MB to 130
        // MB. 110 MB gives 2 segments, the last covering 50 MB to 110 MB.
        if (size % segmentEachSize >= (segmentEachSize / 4)) {
            segmentSize = segmentSize + 1;
        }


        //3.存入segment files
        for (int i = 0; i < segmentSize; i++) {
            long start = i * segmentEachSize;
            // Non-last segments end on the inclusive byte (i+1)*segmentEachSize-1, while the last
            // ends at size itself. Segment.isSuccess matches this by not adding 1 for the last
            // segment.
            long end = i == segmentSize - 1 ? size : (i + 1) * segmentEachSize - 1;
            addSegment(new Segment(metaFile, i, start, end, i == segmentSize - 1));
        }

        saveToFile();
    }


    private int contentSize() {
        return SUMMARY_CONTENT_LENGTH + segmentSize * Segment.SEGMENT_LENGTH;
    }

    private void saveToFile() {
        // The header is written first, then each segment in the list writes its entry in list
        // order.
        ByteBuffer byteBuffer = ByteBuffer.allocate(contentSize());
        byteBuffer.putInt(metaVersion);
        byteBuffer.putLong(size);
        byteBuffer.putInt(segmentSize);

        for (Segment segment : segments) {
            segment.save(byteBuffer);
        }
        FileIOUtil.writeFileFromBytesByStream(metaFile, byteBuffer.array(), true);
        ((Buffer) byteBuffer).clear();
    }

    private void readFromFile() {
        NCGLog.d("read meta file");
        byte[] bytes = FileIOUtil.readFile2BytesByChannel(metaFile);

        // An empty or unreadable file leaves no segments and a count of zero. In that case
        // isAllSegmentDone is true, while isAllSegmentSuccess is false for a positive size.
        if (bytes == null || bytes.length <= 0) {
            NCGLog.d("read meta file failed");
            return;
        }

        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        metaVersion = byteBuffer.getInt();
        size = byteBuffer.getLong();
        segmentSize = byteBuffer.getInt();


        for (int i = 0; i < segmentSize; i++) {
            // Entries are read in stored order, and only the final entry is treated as the last
            // segment, matching how the ranges were created.
            boolean lastOne = (i == segmentSize - 1);
            addSegment(new Segment(metaFile, byteBuffer, lastOne));
        }
        ((Buffer) byteBuffer).clear();
    }

    /**
     * Complete segments are never kept in the list; only their downloaded bytes are added to
     * finishedLength.
     */
    private void addSegment(Segment segment) {
        if (segment.isSuccess()) {
            finishedLength = finishedLength + segment.getDownloadedLength();
        } else {
            segments.add(segment);
        }
    }

    public List<Segment> getSegments() {
        return segments;
    }

    public File getFile() {
        return metaFile;
    }

    /**
     * Adds every live segment's saved length to the finished total, then moves SUCCESS or FAILED
     * segments into finishedLength and drops them from the list. A failed segment's partial bytes
     * therefore count as finished. Lengths come from Segment.getDownloadedLength, which only
     * changes in Segment.save.
     */
    public long getFileDownloadedLength() {
        long downloadLength = finishedLength;
        Iterator<Segment> iterator = segments.iterator();
        while (iterator.hasNext()) {
            Segment segment = iterator.next();
            downloadLength += segment.getDownloadedLength();
            if (segment.isWorkDone()) {
                finishedLength += segment.getDownloadedLength();
                iterator.remove();
            }
        }
        NCGLog.d("arrange end:" + Thread.currentThread().getId() + "finishedLength:" + finishedLength + ", segments:" + segments.size());
        return downloadLength;
    }


    public boolean isAllSegmentDone() {
        return segments.size() == 0;
    }


    /**
     * The segment ranges add up exactly to size, so any removed failed segment leaves
     * finishedLength short of size.
     */
    public boolean isAllSegmentSuccess() {
        return finishedLength == size;
    }


    @Override
    public String toString() {
        return "DownloadMeta{" +
                "size=" + size +
                ", segmentSize=" + segmentSize +
                ", segments=" + segments +
                '}';
    }
}
