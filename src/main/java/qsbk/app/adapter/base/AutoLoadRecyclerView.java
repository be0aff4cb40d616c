/*
 * A RecyclerView that asks its listener for more data once scrolling brings the last visible item
 * within the last few adapter positions. onScrolled reads the last visible position from the
 * layout manager and hands it to onLoadMore, which compares it with the adapter's item count. On a
 * hit, onLoadMore sets the loading flag and calls the listener. The flag blocks further triggers
 * until the caller calls setLoadMoreFinished or setLoadingMore(false). onLoadMore calls the
 * listener directly, so a listener must be set before load-more can trigger.
 */
package qsbk.app.adapter.base;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

import java.util.concurrent.atomic.AtomicBoolean;

public class AutoLoadRecyclerView extends RecyclerView {

    private boolean                    mLoadMoreEnable = true;
    /**
     * True from a trigger until the caller reports the load finished. While it is true, onScrolled
     * does nothing, so one scroll gesture cannot start several loads.
     */
    private AtomicBoolean              mOnLoadingMore  = new AtomicBoolean(false);

    private boolean lock = false;

    private int                        mTheLastButXItem = 3;           //滑到倒数第3个item,触发加载更多(就是刚看到这个item的时候)

    public AutoLoadRecyclerView(Context context) {
        super(context);
    }

    public AutoLoadRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLoadRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLoadingMore(boolean loading){
        mOnLoadingMore.set(loading);
    }
    public void setLoadMoreFinished(){
        mOnLoadingMore.set(false);
    }


    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // While lock is true, scroll events never trigger loading, whatever the other flags say.
        if (lock) return;
        if (mLoadMoreEnable && !mOnLoadingMore.get() && getAdapter() != null) {
            if (getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                onLoadMore(lastVisibleItem);
            }else if (getLayoutManager() instanceof GridLayoutManager){
                GridLayoutManager layoutManager = (GridLayoutManager) getLayoutManager();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                onLoadMore(lastVisibleItem);
            }else if(getLayoutManager() instanceof StaggeredGridLayoutManager){
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) getLayoutManager();
                // A staggered grid reports one last-visible position per span, so the array is
                // sized to the span count and the last entry is used.
                int[] lastPos = new int[layoutManager.getSpanCount()];
                int[] lastPositions = layoutManager.findLastVisibleItemPositions(lastPos);
                if (lastPositions.length > 0){
                    onLoadMore(lastPositions[lastPositions.length - 1]);
                }
            }
        }
    }

    private void onLoadMore(int position) {
        // Example with 20 items and mTheLastButXItem at 3: the call fires once the last visible
        // position reaches 17, which is the third item from the end (17, 18, 19).
        if (getAdapter() != null && position >= getAdapter().getItemCount() - mTheLastButXItem) {
            setLoadingMore(true);
            mOnLoadMoreListener.onLoadMore();
        }
    }

    public void setLoadMoreEnable(boolean isEnable) {
        this.mLoadMoreEnable = isEnable;
    }

    private OnLoadMoreListener mOnLoadMoreListener = null;

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.mOnLoadMoreListener = listener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
