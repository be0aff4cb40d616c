/*
 * A scroll listener that calls onLoadMore during downward scrolls of a LinearLayoutManager list
 * once the last visible item is near the end.
 */
package qsbk.app.common.widget.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore while scrolling down when few items are left below the last visible one.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 2;

    public abstract void onLoadMore();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Upward or purely horizontal scrolls (dy <= 0) and other layout managers are ignored.
        if (dy <= 0 || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        // For example, with 20 items the last index is 19; if the last visible position is 17,
        // then 17 + 2 >= 19 and a load starts. The call repeats on every downward scroll event
        // while this holds, so onLoadMore must tolerate repeated calls.
        if (lm.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= lm.getItemCount() - 1) {
            onLoadMore();
        }
    }
}
