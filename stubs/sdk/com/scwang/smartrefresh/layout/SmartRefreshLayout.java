// Stand-in for SmartRefreshLayout v1: wraps one content view and loads more when it is pulled up at its end.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = true;
    private boolean mEnableAutoLoadMore = true;
    private boolean mEnableOverScrollBounce = true;
    private boolean mEnableOverScrollDrag = true;
    private boolean mNoMoreData;
    private boolean mLoading;
    private int[] mPrimaryColorIds;

    private OnLoadMoreListener mLoadMoreListener;
    private ClassicsFooter mFooter;

    private final int mTouchSlop;
    private float mDownY;
    private float mOffset;
    private boolean mDragging;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * This flag is only stored, because the stub has no pull-down refresh, unlike
     * SmartRefreshLayout, where a pull at the top starts a refresh.
     */
    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    /**
     * The auto, bounce and drag flags are only stored. Loading starts only after a manual pull
     * past the footer height, whereas the library with auto load-more enabled starts loading once
     * the list reaches its end.
     */
    public SmartRefreshLayout setEnableAutoLoadMore(boolean enabled) {
        mEnableAutoLoadMore = enabled;
        return this;
    }

    public SmartRefreshLayout setEnableOverScrollBounce(boolean enabled) {
        mEnableOverScrollBounce = enabled;
        return this;
    }

    public SmartRefreshLayout setEnableOverScrollDrag(boolean enabled) {
        mEnableOverScrollDrag = enabled;
        return this;
    }

    public SmartRefreshLayout setPrimaryColorsId(int... colorIds) {
        mPrimaryColorIds = colorIds;
        if (mFooter != null && colorIds.length > 0) {
            mFooter.setPrimaryColor(getResources().getColor(colorIds[0]));
        }
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    public SmartRefreshLayout setRefreshFooter(ClassicsFooter footer) {
        if (mFooter != null) {
            removeView(mFooter);
        }
        mFooter = footer;
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        footer.setVisibility(GONE);
        footer.setState(false, mNoMoreData);
        return this;
    }

    @Override
    public SmartRefreshLayout setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        if (mFooter != null) {
            mFooter.setState(mLoading, noMoreData);
        }
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore() {
        return finishLoadMore(0, true, false);
    }

    @Override
    public SmartRefreshLayout finishLoadMore(boolean success) {
        return finishLoadMore(0, success, false);
    }

    /**
     * The success flag is ignored, so a failed load looks the same as a good one, unlike the
     * library's footer, which shows a failed state. noMoreData always replaces the earlier
     * setting, even when false.
     */
    public SmartRefreshLayout finishLoadMore(int delayed, boolean success, final boolean noMoreData) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mLoading = false;
                setNoMoreData(noMoreData);
                setOffset(0);
            }
        }, Math.max(0, delayed));
        return this;
    }

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mFooter) {
                return child;
            }
        }
        return null;
    }

    private boolean canPullUp() {
        View content = getContent();
        return mEnableLoadMore && !mLoading && !mNoMoreData && mLoadMoreListener != null
                && content != null && !content.canScrollVertically(1);
    }

    private void setOffset(float offset) {
        mOffset = offset;
        View content = getContent();
        if (content != null) {
            content.setTranslationY(-offset);
        }
        if (mFooter != null) {
            mFooter.setVisibility(offset > 0 || mLoading ? VISIBLE : GONE);
            mFooter.setTranslationY(mFooter.getHeight() - offset);
        }
    }

    private int footerHeight() {
        return mFooter != null && mFooter.getHeight() > 0 ? mFooter.getHeight() : mFooter != null ? mFooter.getMinimumHeight() : 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDownY - ev.getY() > mTouchSlop && canPullUp()) {
                    mDragging = true;
                    mDownY = ev.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setOffset(Math.max(0, (mDownY - ev.getY()) / 2));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (mOffset >= footerHeight() && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startLoadMore();
                } else {
                    setOffset(0);
                }
                return true;
            default:
                return true;
        }
    }

    private void startLoadMore() {
        mLoading = true;
        if (mFooter != null) {
            mFooter.setState(true, false);
        }
        setOffset(footerHeight());
        mLoadMoreListener.onLoadMore(this);
    }
}
