/*
 * Moves a ViewPager forward on a fixed period and holds off while the user touches it. A single
 * runnable is posted on a Handler and re-posts itself after each period while the lifecycle flag
 * is RESUME; startTimer and shutdownTimer post or remove it as the view is attached, gains window
 * focus or becomes visible. Touch handling records when the user last touched, switches an
 * optional bound refresh view off during sideways drags, hands vertical drags to the parent, and
 * re-posts the runnable once the finger lifts.
 */
package qsbk.app.core.widget.carousel;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.ScheduledExecutorService;

import qsbk.app.core.utils.LogUtils;

/**
 * 轮播图 ViewPager，会定时自动滚动到下一页
 */
public class CarouselViewPager extends ViewPager {

    private ScheduledExecutorService mCarouselTimer;

    @Retention(RetentionPolicy.SOURCE)
    public @interface LifeCycle {};
    /**
     * Values passed to setLifeCycle and read by the runnable on each tick.
     */
    public static final int RESUME = 0x0;
    public static final int PAUSE = 0x1;
    public static final int DESTROY = 0x2;
    private int mLifeCycle = RESUME;
    private boolean mIsTouching = false;
    /**
     * Time of the last DOWN or MOVE seen in onInterceptTouchEvent; a tick does not page until
     * mScheduledTime has passed since then.
     */
    private long mTouchingTime = 0;
    public long mScheduledTime = 4000;

    /**
     * When false, the parent is never asked to change its intercept setting.
     */
    private boolean needIntecepter = true;

    private float xDown;
    private float yDown;
    private float xDiff;
    private float yDiff;
    private boolean isAttachToWindow = false;

    Handler handler;
    public CarouselViewPager(Context context) {
        super(context);
        // The no-argument Handler binds to the looper of the thread that builds the view, so ticks
        // and setCurrentItem run on that thread.
        handler = new Handler();
    }

    public CarouselViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler();
    }

    public long getScheduledTime() {
        return mScheduledTime;
    }

    public void setScheduledTime(long time) {
        mScheduledTime = time;
    }


    public void setNeedIntecepter(boolean needIntecepter) {
        this.needIntecepter = needIntecepter;
    }


    public void setLifeCycle(int lifeCycle) {
        mLifeCycle = lifeCycle;
    }

    private View mRefreshView;

    public void bindRefreshView(View refreshView) {
        mRefreshView = refreshView;
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            switch (mLifeCycle) {
                case RESUME:
                    // Returning here does not re-post, so ticking stops until a touch release or
                    // startTimer posts again; an adapter with zero or one page never pages.
                    if (mIsTouching || (getAdapter() == null) || (getAdapter().getCount() <= 1)) {
                        return;
                    }
                    // With a 4000 ms period, a tick about 2000 ms after a release that came right
                    // after the last move finds under 4000 ms elapsed, skips paging and re-posts;
                    // the next tick, about 6000 ms after release, pages. No wrap is done here, so
                    // what current+1 reaches depends on the adapter.
                    if (System.currentTimeMillis() - mTouchingTime > mScheduledTime) {
                        setCurrentItem(getCurrentItem() + 1);
                    }

                    handler.postDelayed(this, mScheduledTime);
                    break;
                // PAUSE ends the chain without removing anything, and setting RESUME again does
                // not by itself restart it.
                case PAUSE:
                    break;
                case DESTROY:
                    shutdownTimer();
                    break;
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        LogUtils.d("banner", "onTouchEvent:" + ev.getAction());
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsTouching = false;
                if (mRefreshView != null) {
                    mRefreshView.setEnabled(true);
                }
                // A release seen here re-posts after a full period, while the intercept path uses
                // 2000 ms; neither removes an earlier post first.
                handler.postDelayed(runnable, mScheduledTime);
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        LogUtils.d("banner", "onInterceptTouchEvent:" + ev.getAction());
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Removes the pending tick right away so the page does not change under the
                // finger.
                shutdownTimer();
                if (mRefreshView != null) {
                    mRefreshView.setEnabled(false);
                }
                xDown = ev.getX();
                yDown = ev.getY();
            // ACTION_DOWN has no break and runs on into this case, so it also marks touching,
            // stamps the time and stores zero diffs.
            case MotionEvent.ACTION_MOVE:
                mIsTouching = true;
                mTouchingTime = System.currentTimeMillis();
                // A drag of 30 px down and 10 px sideways gives yDiff 30, above 10 and above 2*10,
                // so it counts as vertical: the refresh view is re-enabled and the parent may
                // intercept; any other movement keeps the gesture for the pager.
                xDiff = Math.abs(ev.getX() - xDown);
                yDiff = Math.abs(ev.getY() - yDown);
                // 上下滑动刷新
                if ((yDiff > 10) && (yDiff > (xDiff * 2))) {
                    if (mRefreshView != null) {
                        mRefreshView.setEnabled(true);
                    }
                    if (needIntecepter) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                } else {
                    if (needIntecepter) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsTouching = false;
                if (mRefreshView != null) {
                    mRefreshView.setEnabled(true);
                }
                handler.postDelayed(runnable, 2000);
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attach, focus and visibility changes all go through startTimer or shutdownTimer, so
        // whichever of these events came last decides whether a tick is pending.
        isAttachToWindow = true;
        startTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttachToWindow = false;
        shutdownTimer();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            startTimer();
        } else {
            shutdownTimer();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            startTimer();
        } else {
            shutdownTimer();
        }
    }

    private void startTimer() {
        // Removing first keeps at most one post from startTimer pending.
        shutdownTimer();
        handler.postDelayed(runnable, mScheduledTime);
    }

    private void shutdownTimer() {
        handler.removeCallbacks(runnable);
    }

    public boolean isAttachToWindow() {
        return isAttachToWindow;
    }
}
