/*
 * Lazily created singleton whose first getInstance call starts a background-priority
 * HandlerThread, builds a Handler on its looper and creates a SessionAnalyticsObj, all held in
 * static fields. ResumeRunnable carries a context, the previous end time and the new start time,
 * and its run reads the session period from that shared SessionAnalyticsObj.
 */
package com.cytatro.statsdk;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import java.lang.ref.WeakReference;

public class SessionAnalytics {
    private static final String TAG = "QsbkStatSDK";

    private static SessionAnalytics INSTANCE = null;

    private static HandlerThread THREAD;
    private static Handler HANDLER;

    private static SessionAnalyticsObj mSessionAnalyticsObj;

    /**
     * Runs only inside getInstance's class lock, so only one background thread and handler are
     * created.
     */
    private SessionAnalytics() {
        THREAD = new HandlerThread(SessionAnalytics.class.getSimpleName(), Process.THREAD_PRIORITY_BACKGROUND);
        THREAD.start();
        HANDLER = new Handler(THREAD.getLooper());

        mSessionAnalyticsObj = new SessionAnalyticsObj();
    }

    public static SessionAnalytics getInstance() {
        // Locking on the class makes the null check and the construction atomic, so concurrent
        // first calls still get a single instance.
        synchronized (SessionAnalytics.class) {
            if (INSTANCE == null) {
                INSTANCE = new SessionAnalytics();
            }
            return INSTANCE;
        }
    }

    public void onPause(final Context context, final long currentTimeMilliSecond) {
    }

    public void onResume(final Context context, final long currentTimeMilliSecond) {
    }

    private class ResumeRunnable implements Runnable {
        /**
         * Held weakly so that a queued runnable does not keep the Context from being garbage
         * collected.
         */
        WeakReference<Context> contextReference;
        long lastEndTime;
        long currentStartTime;

        public ResumeRunnable(Context context, long lastEndTime, long startTime) {
            contextReference = new WeakReference<Context>(context);
            this.lastEndTime = lastEndTime;
            this.currentStartTime = startTime;
        }

        @Override
        public void run() {
            long currentStartTime = this.currentStartTime;
            long lastEndTime = this.lastEndTime;
            mSessionAnalyticsObj.getSessionPeriod();
        }
    }

}
