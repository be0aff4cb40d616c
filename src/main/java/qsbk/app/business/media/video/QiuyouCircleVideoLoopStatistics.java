/*
 * Batches like VideoLoopStatistics, but sends to the circle address and stores each post's value
 * as a "loads:loops" string. For example, 3 loads and 2 play-throughs are sent as "3:2". A single
 * lazily created instance is shared.
 */
package qsbk.app.business.media.video;

import qsbk.app.Constants;

/**
 * Loads and play-throughs of circle post videos, sent in batches like the post videos'.
 */
public class QiuyouCircleVideoLoopStatistics extends VideoLoopStatistics {

    private static QiuyouCircleVideoLoopStatistics sInstance;

    private QiuyouCircleVideoLoopStatistics() {
        super(Constants.CIRCLE_VIDEO_LOOP_STAT);
    }

    public static synchronized QiuyouCircleVideoLoopStatistics getInstance() {
        if (sInstance == null) {
            sInstance = new QiuyouCircleVideoLoopStatistics();
        }
        return sInstance;
    }

    public synchronized void loopBatch(String articleId, int loadCount, int loopCount) {
        // A later call for the same post replaces its earlier value, so that post still counts
        // once toward the batch of ten.
        mLoops.put(articleId, loadCount + ":" + loopCount);
        flushIfFull();
    }
}
