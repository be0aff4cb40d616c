/*
 * Collects play counts per post in a map keyed by article id. Once ten distinct posts are held,
 * flushIfFull sends a copy of the map as request parameters to mUrl on the thread pool and clears
 * the map. Subclasses reuse the map and the flush through the protected members.
 */
package qsbk.app.business.media.video;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.Constants;
import qsbk.app.common.http.HttpTask;
import qsbk.app.core.AsyncTask;

/**
 * How many times each post's video was played through, sent to the server in batches of ten
 * posts.
 */
public class VideoLoopStatistics {

    private static final int BATCH_SIZE = 10;
    private static VideoLoopStatistics sInstance;

    protected final String mUrl;
    protected final Map<String, Object> mLoops = new HashMap<>();

    protected VideoLoopStatistics(String url) {
        mUrl = url;
    }

    public static synchronized VideoLoopStatistics getInstance() {
        if (sInstance == null) {
            sInstance = new VideoLoopStatistics(Constants.VIDEO_LOOP_STAT);
        }
        return sInstance;
    }

    /**
     * A repeated article id overwrites its earlier count instead of adding a new entry. The method
     * is synchronized so that a put and a flush never interleave.
     */
    public synchronized void loopBatch(String articleId, int loopCount) {
        mLoops.put(articleId, loopCount);
        flushIfFull();
    }

    protected void flushIfFull() {
        if (mLoops.size() < BATCH_SIZE) {
            return;
        }
        HttpTask task = new HttpTask(mUrl, null);
        // A copy is sent because the map is cleared right after, while the task may still be
        // running.
        task.setMapParams(new HashMap<>(mLoops));
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        mLoops.clear();
    }
}
