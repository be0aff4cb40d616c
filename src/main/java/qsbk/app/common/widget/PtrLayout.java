/*
 * Wraps a pull-to-refresh frame from the in.srain.cube ptr library around one list. Refresh is
 * offered only when enabled and the content is scrolled to its top; PtrListener.onRefresh starts
 * it and refreshDone ends it. Load-more fires from scroll callbacks near the end of the list and
 * is blocked while a load or a refresh is running until loadMoreDone clears mLoadingMore. For a
 * ListView a PtrFooter shows the load-more state; for a RecyclerView footer state calls do
 * nothing.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * Pull-to-refresh around a ListView or RecyclerView, with load-more when the list is scrolled near
 * its end. A ListView also gets a PtrFooter row that shows the load-more state.
 */
public class PtrLayout extends PtrFrameLayout {

    public interface PtrListener {
        void onRefresh();

        void onLoadMore();
    }

    private PtrListener mPtrListener;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore;
    private boolean mLoadingMore;
    private int mLeftItemWhenTrickLoadMore = 1;
    private PtrFooter mFooter;
    private final List<AbsListView.OnScrollListener> mScrollListeners = new ArrayList<>();

    public PtrLayout(Context context) {
        this(context, null);
    }

    public PtrLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The header is both the header view and a UI handler, so it follows the pull progress.
        PtrHeader header = new PtrHeader(context);
        setHeaderView(header);
        addPtrUIHandler(header);
        setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Being unable to scroll up means the content is at its top, which is when a pull
                // may start refreshing.
                return mEnableRefresh && content != null && !content.canScrollVertically(-1);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (mPtrListener != null) {
                    mPtrListener.onRefresh();
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content view exists only once inflation is done, so the scroll hooks are set up here
        // rather than in the constructor.
        View content = getContentView();
        if (content instanceof AbsListView) {
            // The footer exists only for a ListView and starts in state 0, hidden.
            if (content instanceof ListView) {
                mFooter = new PtrFooter();
                mFooter.onInit((ListView) content);
                mFooter.onStateChange(0, null);
            }
            ((AbsListView) content).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Setting the list's one scroll listener replaces any other, so callers
                    // register through this class and are fanned out here; iterating a copy lets a
                    // listener add or remove listeners during dispatch.
                    for (AbsListView.OnScrollListener l : new ArrayList<>(mScrollListeners)) {
                        l.onScrollStateChanged(view, scrollState);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    for (AbsListView.OnScrollListener l : new ArrayList<>(mScrollListeners)) {
                        l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                    // With 20 items, 15 first visible, 4 visible and a threshold of 1, 19 >= 19
                    // starts a load. An empty list never triggers.
                    if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - mLeftItemWhenTrickLoadMore
                            && couldLoadMore()) {
                        loadMore();
                    }
                }
            });
        } else if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // A RecyclerView loads only on a downward scroll that reaches the bottom; the
                    // left-item threshold is not used here.
                    if (dy > 0 && !recyclerView.canScrollVertically(1) && couldLoadMore()) {
                        loadMore();
                    }
                }
            });
        }
    }

    public void setPtrListener(PtrListener listener) {
        mPtrListener = listener;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        // Replaces every registered listener; passing null just clears them.
        mScrollListeners.clear();
        addOnScrollListener(listener);
    }

    public void addOnScrollListener(AbsListView.OnScrollListener listener) {
        if (listener != null && !mScrollListeners.contains(listener)) {
            mScrollListeners.add(listener);
        }
    }

    public void setRefreshEnable(boolean enable) {
        mEnableRefresh = enable;
    }

    public boolean isEnableRefresh() {
        return mEnableRefresh;
    }

    public void setLoadMoreEnable(boolean enable) {
        mEnableLoadMore = enable;
        // Disabling also drops a load in progress, so a later enable can start a new one.
        if (!enable) {
            mLoadingMore = false;
        }
        setLoadMoreState(enable ? 1 : 0, null);
    }

    public boolean isEnableLoadMore() {
        return mEnableLoadMore;
    }

    /** How many items may still be below the last visible one when load-more starts. */
    public void setLeftItemWhenTrickLoadMore(int count) {
        mLeftItemWhenTrickLoadMore = count;
    }

    /** 0 hides the footer, 1 shows it loading, other states show the text. */
    public void setLoadMoreState(int state, String text) {
        if (mFooter != null) {
            mFooter.onStateChange(state, text);
        }
    }

    public boolean couldLoadMore() {
        // Blocks repeated triggers while scrolling during a load and keeps load-more and refresh
        // from running together.
        return mEnableLoadMore && !mLoadingMore && !isRefreshing();
    }

    public void loadMore() {
        // The flag is set before the listener is called so a scroll event raised inside onLoadMore
        // cannot start a second load.
        mLoadingMore = true;
        setLoadMoreState(1, null);
        if (mPtrListener != null) {
            mPtrListener.onLoadMore();
        }
    }

    public void loadMoreDone(boolean success) {
        mLoadingMore = false;
        // With load-more still enabled the footer keeps its last state; the caller sets the next
        // one through setLoadMoreState.
        if (!mEnableLoadMore) {
            setLoadMoreState(0, null);
        }
    }

    public boolean isLoadingMore() {
        return mLoadingMore;
    }

    public void refresh() {
        autoRefresh();
    }

    public void refreshDone() {
        // Only a running refresh is completed, so extra calls are harmless.
        if (isRefreshing()) {
            refreshComplete();
        }
    }
}
