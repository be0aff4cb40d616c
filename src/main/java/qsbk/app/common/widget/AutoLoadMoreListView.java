/*
 * Calls a load-more listener when a scroll shows the last item, and fans scroll events out to any
 * number of scroll listeners. The view registers itself as its own platform scroll listener, so
 * setOnScrollListener feeds its list instead of replacing it. A loading flag set on each load-more
 * call blocks further calls until setLoadMoreFinished clears it.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView that asks for the next page when its last item comes into view.
 */
public class AutoLoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    private final List<OnScrollListener> mScrollListeners = new ArrayList<>();
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean mLoadMoreEnable = true;
    /**
     * Stays true after each onLoadMore until setLoadMoreFinished is called; until then no further
     * page is requested.
     */
    private boolean mLoading;

    public AutoLoadMoreListView(Context context) {
        this(context, null);
    }

    public AutoLoadMoreListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public AutoLoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This goes through super because the overridden setOnScrollListener would put this view
        // into its own listener list, making it dispatch to itself.
        super.setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void setLoadMoreEnable(boolean enable) {
        mLoadMoreEnable = enable;
    }

    public void setLoadMoreFinished() {
        mLoading = false;
    }

    /** Shows the list adapter that a header/footer wrapper made for this list stands for. */
    public void setAdapter(qsbk.app.adapter.base.HeadAndFootAdapterWapper<?> wrapper) {
        // Only that one wrapper type yields an adapter; any other wrapper, or null, sets a null
        // adapter.
        setAdapter(wrapper instanceof qsbk.app.adapter.base.HeadAndroiFootListViewAdapterWapper
                ? ((qsbk.app.adapter.base.HeadAndroiFootListViewAdapterWapper<?>) wrapper).getRealAdapter() : null);
    }

    public void addOnScrollListener(OnScrollListener listener) {
        if (listener != null && !mScrollListeners.contains(listener)) {
            mScrollListeners.add(listener);
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Drops every listener, including ones from addOnScrollListener; a null argument just
        // clears the list.
        mScrollListeners.clear();
        addOnScrollListener(listener);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A copy is iterated so a listener may change the listener list during the callback.
        for (OnScrollListener l : new ArrayList<>(mScrollListeners)) {
            l.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        for (OnScrollListener l : new ArrayList<>(mScrollListeners)) {
            l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // This fires when the visible range reaches the end, for example first item 20 plus 5
        // visible with 25 items. An empty list never fires.
        if (mLoadMoreEnable && !mLoading && mOnLoadMoreListener != null && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            mLoading = true;
            mOnLoadMoreListener.onLoadMore(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
