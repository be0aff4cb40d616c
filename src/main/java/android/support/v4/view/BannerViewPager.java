/*
 * Moves a ViewPager forward one page every INTERVAL (4000 ms) while looping is on, by reposting
 * one Runnable on the view's own message queue. Enabling, attaching, detaching and touch handling
 * each remove any pending post before scheduling again, so only one advance is queued at a time. A
 * touch down pauses the turning, and an up or cancel restarts the full interval.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that, with looping on, moves to the next page every few seconds (an endless banner
 * whose adapter maps positions onto its items). Touching it pauses the turning.
 */
public class BannerViewPager extends ViewPager {

    private static final long INTERVAL = 4000;

    private boolean mLoopEnable;

    private final Runnable mNextPage = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // The chain stops when looping was turned off, the adapter is gone, or there are fewer
            // than two pages; with 0 or 1 pages nothing further is posted.
            if (mLoopEnable && adapter != null && adapter.getCount() > 1) {
                setCurrentItem(getCurrentItem() + 1, true);
                postDelayed(this, INTERVAL);
            }
        }
    };

    public BannerViewPager(Context context) {
        super(context);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoopEnable(boolean enable) {
        mLoopEnable = enable;
        removeCallbacks(mNextPage);
        if (enable && isAttachedToWindow()) {
            postDelayed(mNextPage, INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setLoopEnable(mLoopEnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mNextPage);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(mNextPage);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setLoopEnable(mLoopEnable);
        }
        return super.dispatchTouchEvent(ev);
    }
}
