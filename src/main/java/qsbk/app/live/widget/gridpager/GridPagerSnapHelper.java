/*
 * Turns paging on a GridPagerLayoutManager into RecyclerView snapping. A fling picks the first
 * item of the next or previous page by its direction. The settle view is the child at the start of
 * the nearest page, and the distance comes from that view's page start. Any other layout manager
 * gets a zero distance, no view or NO_POSITION.
 */
package qsbk.app.live.widget.gridpager;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.View;

/**
 * Snaps a GridPagerLayoutManager list to whole pages; a fling moves one page.
 */
public class GridPagerSnapHelper extends SnapHelper {

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        if (!(layoutManager instanceof GridPagerLayoutManager)) {
            return new int[2];
        }
        GridPagerLayoutManager manager = (GridPagerLayoutManager) layoutManager;
        // Any view snaps to the start of the page it belongs to, so the chosen view does not have
        // to be the page's first item.
        int page = manager.getPosition(targetView) / manager.getOnePageSize();
        return manager.getSnapDistanceForPage(page);
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof GridPagerLayoutManager)) {
            return null;
        }
        GridPagerLayoutManager manager = (GridPagerLayoutManager) layoutManager;
        // getCurrentPageIndex rounds the offset, so this targets the nearest page. If that page's
        // first item is not attached, the first child is used instead.
        int firstOfPage = manager.getCurrentPageIndex() * manager.getOnePageSize();
        for (int i = 0; i < manager.getChildCount(); i++) {
            View child = manager.getChildAt(i);
            if (child != null && manager.getPosition(child) == firstOfPage) {
                return child;
            }
        }
        return manager.getChildCount() > 0 ? manager.getChildAt(0) : null;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof GridPagerLayoutManager)) {
            return RecyclerView.NO_POSITION;
        }
        GridPagerLayoutManager manager = (GridPagerLayoutManager) layoutManager;
        int velocity = manager.canScrollHorizontally() ? velocityX : velocityY;
        int page = manager.getCurrentPageIndex();
        // Positive velocity moves one page forward, capped at the last page. Negative moves back,
        // floored at 0. Zero keeps the rounded current page.
        if (velocity > 0) {
            page = Math.min(manager.getTotalPageCount() - 1, page + 1);
        } else if (velocity < 0) {
            page = Math.max(0, page - 1);
        }
        // Returns the first position of the chosen page: page 2 at 8 per page gives 16.
        return page * manager.getOnePageSize();
    }
}
