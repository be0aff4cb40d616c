/*
 * Requests go into a blocking queue, and WORKER_COUNT RequestWorker threads named after the tag
 * take them from it. Nothing runs until start is called; calling start again calls quit on the old
 * workers first. mRequests records each request added, so cancelAll can reach it whether it is
 * still queued or already taken. Finished requests are pruned from that set on every add.
 */
package qsbk.app.business.loader;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A download queue served by a few RequestWorker threads. Requests can be cancelled by a filter,
 * whether they are still waiting or already running.
 */
public class RequestManager {

    public interface RequestFilter {
        boolean apply(Request request);
    }

    private static final int WORKER_COUNT = 3;

    private final String mTag;
    private final LinkedBlockingQueue<Request> mQueue = new LinkedBlockingQueue<>();
    /**
     * This is a synchronized, insertion-ordered set. Iterating it must hold its lock, as add and
     * cancelAll do.
     */
    private final Set<Request> mRequests = Collections.synchronizedSet(new LinkedHashSet<Request>());
    private RequestWorker[] mWorkers;

    public RequestManager(String tag) {
        mTag = tag;
    }

    public synchronized void start() {
        stop();
        mWorkers = new RequestWorker[WORKER_COUNT];
        for (int i = 0; i < WORKER_COUNT; i++) {
            mWorkers[i] = new RequestWorker(mQueue);
            mWorkers[i].setName(mTag + "-" + i);
            mWorkers[i].start();
        }
    }

    public synchronized void stop() {
        if (mWorkers != null) {
            for (RequestWorker worker : mWorkers) {
                worker.quit();
            }
            mWorkers = null;
        }
    }

    public void add(Request request) {
        synchronized (mRequests) {
            // Finished requests are dropped here so the set does not grow with every request ever
            // added.
            for (Iterator<Request> it = mRequests.iterator(); it.hasNext(); ) {
                if (it.next().isFinished()) {
                    it.remove();
                }
            }
            mRequests.add(request);
        }
        mQueue.add(request);
    }

    public void cancelAll(RequestFilter filter) {
        synchronized (mRequests) {
            for (Iterator<Request> it = mRequests.iterator(); it.hasNext(); ) {
                Request request = it.next();
                if (filter.apply(request)) {
                    request.cancel();
                    // Removing the request from the queue keeps workers from taking one that has
                    // not started. One already taken is reached only through cancel().
                    mQueue.remove(request);
                    it.remove();
                }
            }
        }
    }
}
