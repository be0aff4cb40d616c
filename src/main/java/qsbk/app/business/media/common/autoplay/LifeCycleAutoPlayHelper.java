/*
 * Tracks whether the owning Lifecycle is resumed, and re-runs the autoplay check on resume and on
 * pause, so subclasses can include isResume() in autoPlayEnable.
 */
package qsbk.app.business.media.common.autoplay;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

public abstract class LifeCycleAutoPlayHelper extends AutoPlayHelper implements LifecycleObserver {
    protected Lifecycle mLifeCycle;
    protected boolean mIsResume;

    public LifeCycleAutoPlayHelper(Lifecycle lifeCycle) {
        mLifeCycle = lifeCycle;
        mLifeCycle.addObserver(this);
    }

    public boolean isResume() {
        return mIsResume;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    protected void onResume() {
        // The flag is set before the check, so the check sees the resumed state.
        mIsResume = true;
        updateAutoPlayState();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    protected void onPause() {
        mIsResume = false;
        // Clearing the flag first makes autoPlayEnable false in the subclasses that use it, so the
        // check ends in stop.
        updateAutoPlayState();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    protected void onDestory() {
    }
}
