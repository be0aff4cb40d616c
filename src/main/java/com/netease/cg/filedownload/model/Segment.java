/*
 * Represents one byte range of a download and its entry in the metadata file. It reads or writes
 * the 28-byte entry: an index int, then start, end and downloaded longs. New bytes are counted in
 * memory through increase; only save copies that count into the persisted length and rewrites this
 * segment's slot in the file. A small state machine marks it pending, working, succeeded or
 * failed, and isWorkDone lets DownloadMeta drop it.
 */
package com.netease.cg.filedownload.model;

import com.netease.cg.center.sdk.utils.CloseUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class Segment {
    protected static final int SEGMENT_LENGTH = 28;
    private static final int INDEX_LENGTH = 4;
    private static final int START_POS_LENGTH = 8;
    private static final int END_POS_LENGTH = 8;
    private static final int DOWNLOADED_LENGTH_LENGTH = 8;

    //metadata
    private int index;
    private long startPos;
    private long endPos;
    private long downloadedLength;


    private boolean lastOne;//辅助字段
    private State state;//辅助字段


    /**
     * Each segment opens its own handle on the metadata file in "rws" mode, so each write is
     * synced to storage. recycle closes the handle, and it stays null if the file cannot be
     * opened.
     */
    private RandomAccessFile metaFile;
    /**
     * In-memory byte count raised by increase; it becomes downloadedLength only in save().
     */
    private long tempDownloadedLength;


    public Segment(File metaFile, int index, long start, long end, long downloaded, boolean lastOne) {
        this.index = index;
        this.startPos = start;
        this.endPos = end;
        this.downloadedLength = downloaded;
        this.tempDownloadedLength = downloaded;


        this.lastOne = lastOne;

        try {
            this.metaFile = new RandomAccessFile(metaFile, "rws");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // A segment loaded already complete starts as SUCCESS; every other segment starts as
        // PENDING.
        state = isSuccess() ? State.SUCCESS : State.PENDING;
    }


    public Segment(File metaFile, int index, long start, long end, boolean lastOne) {
        this(metaFile, index, start, end, 0, lastOne);//downloaded = 0
    }

    public Segment(File metaFile, ByteBuffer byteBuffer, boolean lastOne) {
        // Java evaluates arguments left to right, so the read order matches save(ByteBuffer):
        // index, start, end, downloaded.
        this(metaFile, byteBuffer.getInt(), byteBuffer.getLong(), byteBuffer.getLong(), byteBuffer.getLong(), lastOne);
    }


    public int getIndex() {
        return index;
    }

    public long getEndPos() {
        return endPos;
    }

    /**
     * Resume position based on the last saved length, not on tempDownloadedLength. For example,
     * start 100 with 40 saved bytes gives 140.
     */
    public long getOffset() {
        return startPos + downloadedLength;
    }

    public long getDownloadedLength() {
        return downloadedLength;
    }

    public State getState() {
        return state;
    }

    public void working() {
        this.state = State.WORKING;
    }

    public void success() {
        this.state = State.SUCCESS;
    }

    public void failed() {
        this.state = State.FAILED;
    }

    /**
     * FAILED counts as done, just like SUCCESS.
     */
    public boolean isWorkDone() {
        return state != State.PENDING && state != State.WORKING;
    }

    public boolean isSuccess() {
        // The last segment's end equals the file size, an exclusive bound, while other segments
        // end on an inclusive byte. So a 0..49 segment is complete at 50 bytes, and a last
        // 100..130 segment at 30.
        return lastOne ? ((endPos - startPos) == downloadedLength) :
                ((endPos - startPos + 1) == downloadedLength);
    }


    public void increase(long length) {
        tempDownloadedLength += length;
    }

    protected void save(ByteBuffer byteBuffer) {
        byteBuffer.putInt(index);
        byteBuffer.putLong(startPos);
        byteBuffer.putLong(endPos);
        byteBuffer.putLong(downloadedLength);
    }

    public void save() {
        try {
            // Skips the 16-byte header to this index's slot; for example, index 2 writes at 16 +
            // 2*28 = 72. The stored index is used, so slots stay fixed even though complete
            // segments are left out of DownloadMeta's list.
            metaFile.seek(DownloadMeta.SUMMARY_CONTENT_LENGTH + index * SEGMENT_LENGTH);
            ByteBuffer byteBuffer = ByteBuffer.allocate(SEGMENT_LENGTH);
            downloadedLength = tempDownloadedLength;
            save(byteBuffer);
            metaFile.write(byteBuffer.array());
            ((Buffer) byteBuffer).clear();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void recycle(){
        CloseUtils.closeIO(metaFile);
    }

    @Override
    public String toString() {
        return "Segment{" +
                "index=" + index +
                ", startPos=" + startPos +
                ", endPos=" + endPos +
                ", downloadedLength=" + downloadedLength +
                ", state=" + state +
                '}';
    }

    enum State {
        PENDING, WORKING, SUCCESS, FAILED
    }
}
