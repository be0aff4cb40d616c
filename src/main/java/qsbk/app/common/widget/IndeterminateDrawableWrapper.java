/*
 * Wraps another drawable and keeps it animating as an indeterminate progress indicator. If the
 * wrapped drawable is Animatable, start, stop and the running check go straight to it. Otherwise
 * the wrapper animates it itself: draw maps elapsed time over mDuration to a level from 0 to
 * MAX_LEVEL, and run reschedules itself about mFramePerSecond times a second to trigger redraws.
 * Size, padding, alpha, color filter and opacity are read from or passed to the wrapped drawable,
 * and its invalidation and scheduling requests travel up through this wrapper's own callback.
 */
package qsbk.app.common.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.AnimationUtils;

public class IndeterminateDrawableWrapper extends Drawable implements Drawable.Callback, Runnable, Animatable {
    private int MAX_LEVEL = 10000;
    /**
     * Start of the current loop in animation-clock milliseconds, moved forward by whole durations
     * as loops complete.
     */
    private long mStartTicks;
    private boolean mIsRunning;
    private int mFramePerSecond = 30;
    private int mDuration = 1500;
    private Drawable mIndeterminateDrawable;

    public IndeterminateDrawableWrapper(Drawable drawable) {
        setIndeterminateDrawable(drawable);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if (mIndeterminateDrawable != null) {
            mIndeterminateDrawable.setBounds(bounds);
        }
    }

    @Override
    public boolean getPadding(Rect padding) {
        boolean super_result = super.getPadding(padding);
        if (mIndeterminateDrawable != null) {
            return mIndeterminateDrawable.getPadding(padding);
        }
        return super_result;
    }

    @Override
    public int getIntrinsicHeight() {
        int h = super.getIntrinsicHeight();
        if (mIndeterminateDrawable != null) {
            return mIndeterminateDrawable.getIntrinsicHeight();
        }
        return h;
    }

    @Override
    public int getIntrinsicWidth() {
        int h = super.getIntrinsicWidth();
        if (mIndeterminateDrawable != null) {
            return mIndeterminateDrawable.getIntrinsicWidth();
        }
        return h;
    }


    @Override
    protected boolean onLevelChange(int level) {
        super.onLevelChange(level);
        // A level below MAX_LEVEL starts the animation if it is not already running; MAX_LEVEL or
        // more stops it and reports no visual change.
        if (level < MAX_LEVEL && !isRunning()) {
            start();
        } else if (level >= MAX_LEVEL) {
            stop();
            return false;
        }
        return true;
    }


    @Override
    public void start() {
        if (!isRunning())
            startAnimation();
    }

    @Override
    public void stop() {
        stopAnimation();
    }

    @Override
    public boolean isRunning() {
        if (!mIsRunning)
            if (mIndeterminateDrawable instanceof Animatable)
                return ((Animatable) mIndeterminateDrawable).isRunning();
            else
                return false;
        else
            return true;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mIndeterminateDrawable != null) {
            // Only a non-Animatable drawable gets its level driven here; for example with
            // mDuration 1500, 200 ms into a loop gives 0.1333 and a level of 1333.
            if (!(mIndeterminateDrawable instanceof Animatable)) {
                float percent = calculateCurrentLoopPercent();
                int level = (int) (percent * ((float) MAX_LEVEL));
                mIndeterminateDrawable.setLevel(level);
            }
            mIndeterminateDrawable.draw(canvas);
            // Drawing restarts the loop whenever it is found stopped, so a visible wrapper keeps
            // animating once it has been drawn.
            if (!isRunning())
                startAnimation();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (mIndeterminateDrawable != null)
            mIndeterminateDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (mIndeterminateDrawable != null)
            mIndeterminateDrawable.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        if (mIndeterminateDrawable != null)
            return mIndeterminateDrawable.getOpacity();
        return 0;
    }

    /**
     * The old drawable's callback is cleared so it no longer reaches this wrapper; the new one is
     * dereferenced here, so it must not be null.
     */
    public void setIndeterminateDrawable(Drawable drawable) {
        if (mIndeterminateDrawable != null) {
            mIndeterminateDrawable.setCallback(null);
        }
        mIndeterminateDrawable = drawable;
        mIndeterminateDrawable.setCallback(this);
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setFPS(int fps) {
        mFramePerSecond = fps;
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean visibilityChanged = super.setVisible(visible, restart);
        if (!visible) {
            stop();
        } else {
            start();
        }
        return visibilityChanged;
    }

    void stopAnimation() {
        if (mIndeterminateDrawable instanceof Animatable) {
            ((Animatable) mIndeterminateDrawable).stop();
        } else {
            // Clearing the flag and removing the pending run callback ends the self-driven redraw
            // loop.
            mIsRunning = false;
            unscheduleSelf(this);
        }
        invalidateSelf();
    }

    void startAnimation() {
        if (!isVisible()) {
            return;
        }
        if (mIndeterminateDrawable instanceof Animatable) {
            ((Animatable) mIndeterminateDrawable).start();
        } else {
            mStartTicks = AnimationUtils.currentAnimationTimeMillis();
            mIsRunning = true;
            run();
        }
        invalidateSelf();
    }


    /**
     * These three callbacks pass the wrapped drawable's requests up to this wrapper's own
     * callback, which is how its redraws and timers reach the host view.
     */
    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }

    @Override
    public void run() {
        invalidateSelf();
        // The delay uses integer division, so the default 30 fps gives 33 ms between frames.
        scheduleSelf(this,
                AnimationUtils.currentAnimationTimeMillis() + 1000 / mFramePerSecond);
    }


    private float calculateCurrentLoopPercent() {
        float percent;
        if (!isRunning()) {
            percent = 0.0f;
        } else {
            float duration = (float) mDuration;
            percent = ((float) (AnimationUtils.currentAnimationTimeMillis() - mStartTicks)) / duration;
            // Whole loops are removed and mStartTicks advanced to match: with 1500 ms and 3200 ms
            // elapsed, percent goes 2.133, 1.133, 0.133 and the start moves forward 3000 ms.
            // Exactly 1.0 is kept, giving a level of MAX_LEVEL.
            while (percent > 1.0f) {
                percent -= 1.0f;
                mStartTicks = (long) ((float) mStartTicks + duration);
            }
        }
        return percent;
    }
}
