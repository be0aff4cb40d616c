/*
 * Lets the user drag its content down and let go to leave. Interception starts a drag only for a
 * downward, mostly vertical, single-finger move that the IFingerView child (if any) allows.
 * onTouchEvent then moves every child by the finger's offset from where the drag began and reports
 * a fading alpha and the offset to the listener. On release, a drag past a threshold reports exit
 * and leaves the content where it is; a shorter one animates back to 0 through the same onMove
 * path and reports reset. mDownY, mDragging and mTranslationY carry the gesture between these
 * methods.
 */
package qsbk.app.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds a full-screen image or video that can be dragged down to leave: the content follows the
 * finger and the background fades; released far enough it exits, otherwise it springs back.
 */
public class FingerPanGroup extends FrameLayout {

    /** The content view, when it says whether a vertical drag may start. */
    public interface IFingerView {
        boolean isScale();

        boolean otherCondition();

        int getViewHeight();

        int getTouchCount();
    }

    public interface onAlphaChangedListener {
        void onAlphaChanged(float alpha);

        void onTranslationYChanged(float translationY);

        void actionUpAndReset();

        void actionUpAndExit();
    }

    /**
     * Used halved and scaled by density in onRelease, so the exit distance is 150dp.
     */
    private static final int MAX_EXIT_Y = 300;

    private onAlphaChangedListener mListener;
    private final int mTouchSlop;
    private float mDownY;
    private float mDownX;
    private boolean mDragging;
    private float mTranslationY;

    public FingerPanGroup(Context context) {
        this(context, null);
    }

    public FingerPanGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FingerPanGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Minimum movement in pixels before a move counts as a drag rather than a tap.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnAlphaChangeListener(onAlphaChangedListener listener) {
        mListener = listener;
    }

    /**
     * Returns the first child implementing IFingerView, or null when no child does.
     */
    private IFingerView getFingerView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof IFingerView) {
                return (IFingerView) child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used so that the children's own translation doesn't
                // shift the measured offset.
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Multi-touch moves are left to the children, for example for pinch zoom.
                if (ev.getPointerCount() > 1) {
                    return false;
                }
                float dy = ev.getRawY() - mDownY;
                float dx = ev.getRawX() - mDownX;
                IFingerView fingerView = getFingerView();
                // With no IFingerView child a drag is always allowed; otherwise its isScale() must
                // be false, otherContidion-style check otherCondition() true and getTouchCount()
                // at most 1.
                boolean allowed = fingerView == null
                        || (!fingerView.isScale() && fingerView.otherCondition() && fingerView.getTouchCount() <= 1);
                // Only downward moves count: dy must exceed the slop and outweigh dx, so an upward
                // or sideways swipe stays with the children.
                if (allowed && dy > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                    mDragging = true;
                    // Restarting the origin here makes the drag begin at offset 0 instead of
                    // jumping by the slop distance.
                    mDownY = ev.getRawY();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on DOWN keeps later events of the gesture coming to this view
                // when no child takes them.
                mDownY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves only translate the content after interception set mDragging.
                if (mDragging) {
                    onMove(event.getRawY() - mDownY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    onRelease();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void onMove(float translationY) {
        mTranslationY = translationY;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(translationY);
        }
        // Alpha falls linearly with distance and stops at 0; with height 1000 and offset 250 it is
        // 0.75. A zero height is replaced by 1 to avoid dividing by zero.
        float alpha = 1 - Math.min(1f, Math.abs(translationY) / (getHeight() > 0 ? getHeight() : 1));
        if (mListener != null) {
            mListener.onAlphaChanged(alpha);
            mListener.onTranslationYChanged(translationY);
        }
    }

    private void onRelease() {
        // At density 2 this is 300 * 2 / 2 = 300px; only the absolute offset is compared.
        float exitY = MAX_EXIT_Y * getResources().getDisplayMetrics().density / 2;
        if (Math.abs(mTranslationY) > exitY) {
            if (mListener != null) {
                mListener.actionUpAndExit();
            }
            return;
        }
        // Animating through onMove restores the children and sends the listener alpha values back
        // up to 1 over 200ms.
        ValueAnimator animator = ValueAnimator.ofFloat(mTranslationY, 0);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                onMove((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
        // Reset is reported right after the animation starts, not when it ends.
        if (mListener != null) {
            mListener.actionUpAndReset();
        }
    }
}
