/*
 * Makes a vertical layout whose header scrolls away first, so a drag moves the whole layout until
 * the header is hidden and then moves the list inside the current ViewPager page. onMeasure
 * stretches the pager and bottom view so that, with the header gone, nav plus pager fill the area
 * below the action bar. dispatchTouchEvent, onInterceptTouchEvent and onTouchEvent share mLastY,
 * mDragging, isInControl and the header flags to decide who scrolls and to hand a gesture back and
 * forth. scrollTo clamps the offset and is the only place the header flags change. computeScroll
 * runs flings, and onScrollChanged reports progress to the listener.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.OverScroller;
import android.widget.ScrollView;

import qsbk.app.R;
import qsbk.app.core.utils.WindowUtils;

public class UserHomeNavLayout extends LinearLayout {

    private static final String TAG = UserHomeNavLayout.class.getSimpleName();

    private View mTop;
    private View mNav;
    private View mBottom;
    private ViewPager mViewPager;
    private int mTouchSlop;
    private int mMaximumVelocity;
    private int mMinimumVelocity;
    /**
     * Stays 0 unless setmActionBarHeight is called; it shortens the header scroll range and the
     * pager and bottom heights.
     */
    private int mActionBarHeight = 0;
    /**
     * Added to both the pager and bottom heights in onMeasure when non-zero.
     */
    private int extraHeight;
    /**
     * Becomes true once a move passes the touch slop and false again on up or cancel.
     */
    private boolean mDragging;

    private VelocityTracker mVelocityTracker;
    private OverScroller mScroller;
    /**
     * Y of the last handled event, written by the dispatch, intercept and touch paths alike, so
     * each move delta is measured from the previous event.
     */
    private float mLastY;

    /**
     * Looked up again on every move from the current pager page; it stays null, or keeps its old
     * value, if the lookup finds nothing.
     */
    private ViewGroup mInnerScrollView;

    /**
     * Both flags are recomputed only in scrollTo: hidden means scrollY equals getTopViewHeight(),
     * see-all means scrollY is 0.
     */
    private boolean isTopHidden = false;
    private boolean isTopSeeAll = true;

    private OnScrollHeaderListener onScrollHeaderListener;
    /**
     * Set when dispatchTouchEvent hands a gesture back to this layout, so that happens once;
     * cleared when onTouchEvent passes the gesture back to the inner list.
     */
    private boolean isInControl = false;

    public UserHomeNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        mScroller = new OverScroller(context);
        // Slop and fling limits come from ViewConfiguration, already scaled for screen density.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMaximumVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        mMinimumVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void setExtraHeight(int extraHeight) {
        this.extraHeight = extraHeight;
    }

    public UserHomeNavLayout.OnScrollHeaderListener getOnScrollHeaderListener() {
        return onScrollHeaderListener;
    }

    public void setOnScrollHeaderListener(UserHomeNavLayout.OnScrollHeaderListener onScrollHeaderListener) {
        this.onScrollHeaderListener = onScrollHeaderListener;
    }

    public int getmActionBarHeight() {
        return mActionBarHeight;
    }

    public void setmActionBarHeight(int mActionBarHeight) {
        this.mActionBarHeight = mActionBarHeight;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The onMeasure and touch code use these views without null checks, so the inflated layout
        // must contain all four ids.
        mTop = findViewById(R.id.user_home_top_view);
        mNav = findViewById(R.id.user_home_indicator);
        mBottom = findViewById(R.id.user_home_bottom);
        View viewPager = findViewById(R.id.user_home_viewpager);
        if (viewPager instanceof ViewPager) {
            mViewPager = (ViewPager) viewPager;
        } else {
            throw new RuntimeException(
                    "id_stickynavlayout_viewpager show used by ViewPager !");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
        ViewGroup.LayoutParams paramsBottom = mBottom.getLayoutParams();
        // Example: measured height 1920, nav 120, action bar 150 gives a pager of 1650 and a
        // bottom view of 1770.
        params.height = getMeasuredHeight() - mNav.getMeasuredHeight() - mActionBarHeight;
        paramsBottom.height = getMeasuredHeight() - mActionBarHeight;
        if (extraHeight != 0) {
            params.height += extraHeight;
            paramsBottom.height += extraHeight;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Maximum scrollY, so an action-bar-high strip of the header stays on screen; a 600 header
     * with a 150 action bar gives 450.
     */
    public int getTopViewHeight() {
        return mTop.getMeasuredHeight() - mActionBarHeight;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // The raw action is not masked, so multi-touch actions carry pointer bits, match no case
        // and take the default path.
        int action = event.getAction();
        final float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Recorded here, before any child sees the down, so move deltas stay correct even
                // when a child consumes the gesture.
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = y - mLastY;
                getCurrentScrollView();

                if (mInnerScrollView instanceof ScrollView) {
                    // When the inner list is at its top, the header is hidden and the finger moves
                    // down, the current event is sent as CANCEL to end the child's gesture. A copy
                    // is then sent as DOWN to restart the gesture, so onInterceptTouchEvent can
                    // claim it and pull the header back.
                    if (((ScrollView) mInnerScrollView).getScrollY() == 0 && isTopHidden && dy > 0 && !isInControl) {
                        isInControl = true;
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        MotionEvent ev = MotionEvent.obtain(event);
                        dispatchTouchEvent(event);
                        ev.setAction(MotionEvent.ACTION_DOWN);
                        return dispatchTouchEvent(ev);
                    }

                } else if (mInnerScrollView instanceof ListView) {
                    ListView lv = (ListView) mInnerScrollView;
                    // A first child whose top is at 0 is taken to mean the list is at its top.
                    View c = lv.getChildAt(lv.getFirstVisiblePosition());
                    if (!isInControl && c != null && c.getTop() == 0 && isTopHidden && dy > 0) {
                        isInControl = true;
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        MotionEvent ev = MotionEvent.obtain(event);
                        dispatchTouchEvent(event);
                        ev.setAction(MotionEvent.ACTION_DOWN);
                        return dispatchTouchEvent(ev);
                    }
                } else if (mInnerScrollView instanceof RecyclerView) {
                    RecyclerView lv = (RecyclerView) mInnerScrollView;
                    // This branch fires when the RecyclerView cannot scroll up any further, like
                    // the ScrollView and ListView branches.
                    if (!isInControl && !ViewCompat.canScrollVertically(lv, -1) && isTopHidden && dy > 0) {
                        isInControl = true;
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        MotionEvent ev = MotionEvent.obtain(event);
                        dispatchTouchEvent(event);
                        ev.setAction(MotionEvent.ACTION_DOWN);
                        try {
                            return dispatchTouchEvent(ev);
                        }finally {
                        }
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }



    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        final float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = y - mLastY;
                getCurrentScrollView();
                // Nothing is intercepted until the move passes the touch slop.
                if (Math.abs(dy) > mTouchSlop) {
                    mDragging = true;

                    if (mInnerScrollView instanceof ScrollView) {
                        // The empty branch falls through to intercept in three cases: the header
                        // is showing and the list is at its top, the header is showing and the
                        // finger moves up, or the header is hidden and the list at its top is
                        // dragged down. Otherwise the parent's default applies.
                        if ((!isTopHidden && ((ScrollView) mInnerScrollView).getScrollY() == 0) || (!isTopHidden && dy < 0)
                                || (((ScrollView) mInnerScrollView).getScrollY() == 0 && isTopHidden && dy > 0)) {
                        } else {
                            return super.onInterceptTouchEvent(event);
                        }
                    } else if (mInnerScrollView instanceof ListView) {
                        ListView lv = (ListView) mInnerScrollView;
                        View c = lv.getChildAt(lv.getFirstVisiblePosition());
                        // With the header fully shown and the finger moving down, a ListView page
                        // is never intercepted, whatever its first child's position.
                        if (!isTopHidden && isTopSeeAll && dy > 0 && (c == null || c != null && c.getTop() != 0)) {
                            return false;
                        } else if (!isTopHidden && isTopSeeAll && dy > 0 && c != null && c.getTop() == 0) {
                            return false;
                        } else if (isTopHidden && c != null && c.getTop() == 0 && isTopHidden && dy > 0 || !isTopHidden) {
                        } else {
                            return super.onInterceptTouchEvent(event);
                        }
                    } else if (mInnerScrollView instanceof RecyclerView) {
                        RecyclerView lv = (RecyclerView) mInnerScrollView;
                        // Intercepts whenever the header is not hidden, or when the list can't
                        // scroll up and the drag is downward.
                        if (!isTopHidden || (!ViewCompat.canScrollVertically(lv, -1) && isTopHidden && dy > 0)) {
                        } else {
                            return super.onInterceptTouchEvent(event);
                        }
                    }

                    // Seeds the tracker with the move that starts this layout's drag, and resets
                    // mLastY so onTouchEvent's first delta starts here; a page with no recognised
                    // list is intercepted for any move past the slop.
                    initVelocityTrackerIfNotExists();
                    mVelocityTracker.addMovement(event);
                    mLastY = y;
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mDragging = false;
                recycleVelocityTracker();
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * 根据当前的ViewPager的children获取当前的ListView
     */
    private void getCurrentScrollView() {
        int currentItem = mViewPager.getCurrentItem();
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter instanceof FragmentPagerAdapter) {
            FragmentPagerAdapter fadapter = (FragmentPagerAdapter) adapter;
            // Gets the current page's fragment through the adapter and reads its view by id
            // without null checks; other adapter types leave mInnerScrollView unchanged.
            Fragment item = (Fragment) fadapter.instantiateItem(mViewPager, currentItem);
            View view = item.getView();
            mInnerScrollView = view.findViewById(R.id.frag_feedlist_listview);
        } else if (adapter instanceof FragmentStatePagerAdapter) {
            FragmentStatePagerAdapter fadapter = (FragmentStatePagerAdapter) adapter;
            Fragment item = (Fragment) fadapter.instantiateItem(mViewPager, currentItem);
            View view = item.getView();
            mInnerScrollView = view.findViewById(R.id.frag_feedlist_listview);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event, including the down, feeds the tracker so the release velocity covers the
        // whole drag.
        initVelocityTrackerIfNotExists();

        mVelocityTracker.addMovement(event);

        int action = event.getAction();
        final float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a running fling so the finger catches the header where it is.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastY = y;
                // Returning true on down makes this layout receive the rest of the gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = y - mLastY;
                if (!mDragging && Math.abs(dy) > mTouchSlop) {
                    mDragging = true;
                }

                if (mDragging) {
                    // Scrolls opposite to the finger, so an upward drag (negative dy) raises the
                    // header; scrollTo clamps the result.
                    scrollBy(0, (int) (-dy));
                    // 顶部已完全隐藏且继续上滑时，把事件交还给内部列表
                    if (getScrollY() == getTopViewHeight() && dy < 0) {
                        // Rewriting the event to DOWN and dispatching it lets the inner list start
                        // a fresh gesture from the current finger position; clearing isInControl
                        // allows a later downward hand-back.
                        event.setAction(MotionEvent.ACTION_DOWN);
                        dispatchTouchEvent(event);
                        isInControl = false;
                    }
                }
                mLastY = y;
                break;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                recycleVelocityTracker();
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_UP:
                mDragging = false;
                // Velocity is in pixels per second, capped at the maximum; a release at -3000
                // (upward) calls fling(3000), moving the header toward hidden.
                mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                int velocityY = (int) mVelocityTracker.getYVelocity();
                if (Math.abs(velocityY) > mMinimumVelocity) {
                    fling(-velocityY);
                }
                recycleVelocityTracker();
                break;
        }

        return super.onTouchEvent(event);
    }

    public void fling(int velocityY) {
        // The y bounds are 0 and getTopViewHeight(); invalidate triggers computeScroll, which
        // moves the layout frame by frame.
        mScroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, getTopViewHeight());

        invalidate();
    }

    @Override
    public void scrollTo(int x, int y) {
        // With a range of 450, y = 500 becomes 450 and y = -20 becomes 0.
        if (y < 0) {
            y = 0;
        }
        if (y > getTopViewHeight()) {
            y = getTopViewHeight();
        }
        // Skips no-op scrolls, but the flags below are still recomputed.
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }

        isTopHidden = getScrollY() == getTopViewHeight();
        isTopSeeAll = getScrollY() == 0;
    }

    @Override
    public void computeScroll() {
        // While the fling is running, each frame moves to the scroller's position and requests
        // another frame.
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            invalidate();
        }
    }

    private void initVelocityTrackerIfNotExists() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * Recycling returns the tracker to its pool; nulling it makes the next touch obtain a fresh
     * one.
     */
    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Fires on every scroll change, not only when the threshold is crossed; for example, range
        // 450, nav 120 and status bar 60 call scrollHeader for t >= 270 and scrollHeaderChange
        // below that.
        if (t >= getTopViewHeight() - mNav.getMeasuredHeight() - WindowUtils.getStatusBarHeight()) {
            if (onScrollHeaderListener != null) {
                onScrollHeaderListener.scrollHeader();
            }
        } else {
            if (onScrollHeaderListener != null) {
                onScrollHeaderListener.scrollHeaderChange();
            }
        }
    }

    public interface OnScrollHeaderListener {
        void scrollHeader();

        void scrollHeaderChange();
    }
}
