/*
 * mLeftTime holds the time remaining while the timer is stopped, and mStopAt holds the
 * elapsed-realtime deadline while it runs. mTick keeps rescheduling itself on a main-looper
 * handler until the deadline passes. Once the timer has finished, start does nothing.
 */
package qsbk.app.business.mission;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A count-down that can be paused and resumed: start() begins it, or goes on from where pause()
 * left it. Ticks and the finish come on the main thread.
 */
public abstract class PauseableCountDownTimer {

    private final long mInterval;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mLeftTime;
    private long mStopAt;
    private boolean mRunning;
    private boolean mPaused;
    public boolean isFinished;

    /**
     * Each tick works out the time left from the deadline instead of counting intervals, so late
     * handler delivery does not push the finish back.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long left = mStopAt - SystemClock.elapsedRealtime();
            if (left <= 0) {
                mRunning = false;
                mLeftTime = 0;
                isFinished = true;
                onFinish();
                return;
            }
            onTick(left);
            // The wait never exceeds the time left, so the finish comes on time. For example, with
            // an interval of 1000 and 300 ms left, the next run comes after 300 ms, finds nothing
            // left and finishes.
            mHandler.postDelayed(this, Math.min(mInterval, left));
        }
    };

    public PauseableCountDownTimer(long millisInFuture, long countDownInterval) {
        mLeftTime = millisInFuture;
        mInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public synchronized void start() {
        if (mRunning || isFinished) {
            return;
        }
        mRunning = true;
        mPaused = false;
        // elapsedRealtime is not changed by wall-clock adjustments and keeps counting during deep
        // sleep.
        mStopAt = SystemClock.elapsedRealtime() + mLeftTime;
        mHandler.post(mTick);
    }

    public synchronized void pause() {
        if (!mRunning) {
            return;
        }
        mHandler.removeCallbacks(mTick);
        // The value is clamped at zero. A pause right at the deadline leaves 0, so a later start
        // finishes on its first tick.
        mLeftTime = Math.max(0, mStopAt - SystemClock.elapsedRealtime());
        mRunning = false;
        mPaused = true;
    }

    /**
     * Unlike pause, cancel neither saves the time remaining nor sets paused. A later start counts
     * again from the last saved mLeftTime.
     */
    public synchronized void cancel() {
        mHandler.removeCallbacks(mTick);
        mRunning = false;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public boolean isFinished() {
        return isFinished;
    }
}
