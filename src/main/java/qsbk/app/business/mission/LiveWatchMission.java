/*
 * Measures watch time in the live player with one pausable countdown: it starts when
 * LivePullActivity starts, pauses when that screen stops, and calls onWatchDone when the total
 * time elapses. mLeftTime follows the remaining ms from each tick. MissionManager's constructor
 * adds only the two read missions, not this one.
 */
package qsbk.app.business.mission;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import qsbk.app.live.ui.LivePullActivity;

public class LiveWatchMission implements Application.ActivityLifecycleCallbacks, IMission {

    /**
     * In seconds; the no-arg constructor turns it into 10000 ms with a 1000 ms tick.
     */
    public static final long DEFAULT_MISSION_TIME = 10L;

    public long mMissionTime;
    /**
     * Starts equal to the total and is updated on each tick.
     */
    public long mLeftTime;
    public PauseableCountDownTimer mCountDownTimer;

    public LiveWatchMission() {
        this(DEFAULT_MISSION_TIME * 1000, 1000);
    }

    public LiveWatchMission(long totalTime, long interval) {
        mMissionTime = totalTime;
        mLeftTime = mMissionTime;
        // One timer per instance, reused across every start and pause.
        mCountDownTimer = new PauseableCountDownTimer(mMissionTime, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                mLeftTime = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                onWatchDone();
            }
        };
    }

    public void onWatchStart() {
        mCountDownTimer.start();
    }

    public void onWatchStop() {
        // Pauses only when not already paused, so repeated stops do not pause twice.
        if (!mCountDownTimer.isPaused()) {
            mCountDownTimer.pause();
        }
    }

    public void onWatchDone() {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the live player screen counts toward watch time.
        if (activity instanceof LivePullActivity) {
            onWatchStart();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity instanceof LivePullActivity) {
            onWatchStop();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
