/*
 * Wraps one content view and detects a vertical drag that starts with the content at its top or
 * its bottom edge. onInterceptTouchEvent decides whether the gesture belongs to the layout, and
 * records which edge it started from. onTouchEvent fires the listener when the finger lifts far
 * enough away. The refreshing flag blocks further gestures and shows that edge's spinner until the
 * caller clears it with setRefreshing(false).
 */
package qsbk.app.core.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import qsbk.app.core.utils.WindowUtils;

/**
 * A layout that refreshes on a pull down at the top of its content and loads more on a pull up at
 * its bottom, showing a spinner at that edge meanwhile.
 */
public class SwipeRefreshLayoutBoth extends FrameLayout {

    public enum SwipeRefreshLayoutDirection {
        TOP, BOTTOM, BOTH
    }

    public interface OnRefreshListener {
        void onRefresh(SwipeRefreshLayoutDirection direction);
    }

    private final int mTouchSlop;
    /**
     * 64dp of finger travel between down and up is needed to start a refresh.
     */
    private final int mTriggerDistance;
    private final ProgressBar mTopProgress;
    private final ProgressBar mBottomProgress;
    private OnRefreshListener mListener;
    /**
     * Edges on which a pull may start; set through setDirection.
     */
    private SwipeRefreshLayoutDirection mAllowedDirection = SwipeRefreshLayoutDirection.BOTH;
    /**
     * Edge of the current or last pull; it decides which spinner setRefreshing shows, so the top
     * spinner is shown if refreshing starts before any pull.
     */
    private SwipeRefreshLayoutDirection mDirection = SwipeRefreshLayoutDirection.TOP;
    private boolean mRefreshing;
    private float mDownY;
    private boolean mDragging;

    public SwipeRefreshLayoutBoth(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayoutBoth(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = WindowUtils.dp2Px(64);
        int size = WindowUtils.dp2Px(36);
        mTopProgress = new ProgressBar(context);
        mTopProgress.setVisibility(GONE);
        mBottomProgress = new ProgressBar(context);
        mBottomProgress.setVisibility(GONE);
        LayoutParams top = new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        top.topMargin = WindowUtils.dp2Px(8);
        LayoutParams bottom = new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        bottom.bottomMargin = WindowUtils.dp2Px(8);
        // The spinners are added through super so the overridden addView does not move them; they
        // stay the last two children and draw above the content.
        super.addView(mTopProgress, -1, top);
        super.addView(mBottomProgress, -1, bottom);
    }

    /**
     * Inserts content before the two spinners: with only the spinners present an appended child
     * lands at index 0.
     */
    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        // content goes under the spinners
        super.addView(child, index < 0 ? getChildCount() - 2 : index, params);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setDirection(SwipeRefreshLayoutDirection direction) {
        mAllowedDirection = direction;
    }

    /**
     * The edge of the refresh running or last run.
     */
    public SwipeRefreshLayoutDirection getDirection() {
        return mDirection;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        mTopProgress.setVisibility(refreshing && mDirection == SwipeRefreshLayoutDirection.TOP ? VISIBLE : GONE);
        mBottomProgress.setVisibility(refreshing && mDirection == SwipeRefreshLayoutDirection.BOTTOM ? VISIBLE : GONE);
    }

    /**
     * The first visible child that is not a spinner; its scroll ability decides whether a pull may
     * start.
     */
    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mTopProgress && child != mBottomProgress && child.getVisibility() == VISIBLE) {
                return child;
            }
        }
        return null;
    }

    private boolean allows(SwipeRefreshLayoutDirection direction) {
        return mAllowedDirection == SwipeRefreshLayoutDirection.BOTH || mAllowedDirection == direction;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled, refreshing or without a listener every touch goes straight to the
        // children.
        if (!isEnabled() || mRefreshing || mListener == null) {
            return false;
        }
        View target = getTarget();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                // A pull down counts once it passes the touch slop and the content can no longer
                // scroll up, or there is no content at all.
                if (dy > mTouchSlop && allows(SwipeRefreshLayoutDirection.TOP) && (target == null || !target.canScrollVertically(-1))) {
                    mDirection = SwipeRefreshLayoutDirection.TOP;
                    mDragging = true;
                } else if (dy < -mTouchSlop && allows(SwipeRefreshLayoutDirection.BOTTOM) && target != null && !target.canScrollVertically(1)) {
                    mDirection = SwipeRefreshLayoutDirection.BOTTOM;
                    mDragging = true;
                }
                break;
            default:
                // Up, cancel and pointer events end any pull, so a new one needs a fresh down.
                mDragging = false;
                break;
        }
        // Once true, the rest of the gesture is delivered to onTouchEvent here.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            mDragging = false;
            // Distance is from the down point in either direction: with a 128px trigger, down at
            // 100 and up at 240 travels 140 and refreshes.
            if (Math.abs(ev.getY() - mDownY) >= mTriggerDistance) {
                // The spinner is shown before the listener runs, so the listener may clear it at
                // once if it finishes synchronously.
                setRefreshing(true);
                mListener.onRefresh(mDirection);
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            mDragging = false;
        }
        return true;
    }
}
