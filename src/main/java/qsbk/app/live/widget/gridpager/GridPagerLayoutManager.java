/*
 * Places each adapter position in a fixed cell of a rows-by-columns page, with pages laid end to
 * end along the scroll axis. It tracks scrolling as one pixel offset per axis rather than reading
 * child positions. onLayoutChildren sizes the cells from the padded box and clamps the offset.
 * fill then rebuilds the children visible at that offset, and the scroll callbacks move the
 * offset, refill and notify the listener. GridPagerSnapHelper uses getOnePageSize and
 * getSnapDistanceForPage to stop on page starts.
 */
package qsbk.app.live.widget.gridpager;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Lays items out in pages of rows x columns, pages side by side; with GridPagerSnapHelper the list
 * scrolls a page at a time. Orientation 1 is horizontal paging, 0 vertical.
 */
public class GridPagerLayoutManager extends RecyclerView.LayoutManager implements RecyclerView.SmoothScroller.ScrollVectorProvider {
    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    /**
     * Rows and columns are forced to at least 1, so the divisions by mColumns, mRows and
     * mOnePageSize never divide by zero.
     */
    private final int mRows;
    private final int mColumns;
    private final int mOrientation;
    /**
     * Items per page. With 2 rows and 4 columns it is 8, so position 13 falls on page 1 at index
     * 5.
     */
    private final int mOnePageSize;
    /**
     * Pixel distance from the start of page 0. Only the offset on the paging axis is ever set by
     * scrolling or scrollToPosition.
     */
    private int mOffsetX;
    private int mOffsetY;
    /**
     * Set only in onLayoutChildren as the page size divided by columns or rows. Any remainder
     * pixels stay empty at the far edge of each page.
     */
    private int mItemWidth;
    private int mItemHeight;
    /**
     * Last values sent to the listener. Starting at -1 makes the first notifyPages report both,
     * even when there are 0 pages.
     */
    private int mLastPageCount = -1;
    private int mLastPageIndex = -1;
    private OnPageChangeListener mPageListener;

    public GridPagerLayoutManager(int rows, int columns, int orientation) {
        mRows = Math.max(1, rows);
        mColumns = Math.max(1, columns);
        mOrientation = orientation;
        mOnePageSize = mRows * mColumns;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mPageListener = listener;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    private int getPageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getPageHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    public int getTotalPageCount() {
        int count = getItemCount();
        // Ceiling division: 9 items at 8 per page gives (9 + 7) / 8 = 2 pages.
        return count <= 0 ? 0 : (count + mOnePageSize - 1) / mOnePageSize;
    }

    public int getCurrentPageIndex() {
        if (mOrientation == HORIZONTAL) {
            // Rounds to the nearest page, so a drag past halfway already counts as the next page.
            // Offset 540 with page width 1000 gives 0.54, which rounds to page 1.
            return getPageWidth() > 0 ? Math.round(mOffsetX / (float) getPageWidth()) : 0;
        }
        return getPageHeight() > 0 ? Math.round(mOffsetY / (float) getPageHeight()) : 0;
    }

    /**
     * Returns the cell in content coordinates, before the offset is subtracted and padding added.
     * With 2x4 cells of 250 px on 1000 px pages, position 13 is page 1, row 1, column 1, so left
     * is 250 + 1000 = 1250.
     */
    private Rect getItemRect(int position) {
        int page = position / mOnePageSize;
        int indexInPage = position % mOnePageSize;
        int row = indexInPage / mColumns;
        int column = indexInPage % mColumns;
        int left = column * mItemWidth;
        int top = row * mItemHeight;
        if (mOrientation == HORIZONTAL) {
            left += page * getPageWidth();
        } else {
            top += page * getPageHeight();
        }
        return new Rect(left, top, left + mItemWidth, top + mItemHeight);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // With no items, every view is recycled and the listener hears a page count of 0.
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            notifyPages();
            return;
        }
        // The pre-layout pass returns without touching children. Cells and offsets are only
        // updated in the real pass.
        if (state.isPreLayout()) {
            return;
        }
        mItemWidth = getPageWidth() / mColumns;
        mItemHeight = getPageHeight() / mRows;
        // The offset limit is the start of the last page: 3 pages of 1000 px give 2000. Clamping
        // keeps the offset valid after items are removed.
        int maxOffsetX = mOrientation == HORIZONTAL ? Math.max(0, (getTotalPageCount() - 1) * getPageWidth()) : 0;
        int maxOffsetY = mOrientation == VERTICAL ? Math.max(0, (getTotalPageCount() - 1) * getPageHeight()) : 0;
        mOffsetX = Math.min(mOffsetX, maxOffsetX);
        mOffsetY = Math.min(mOffsetY, maxOffsetY);
        fill(recycler, state);
        notifyPages();
    }

    private void fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every child goes to scrap first. Positions still visible are re-fetched from scrap in
        // the loop, and whatever is left afterwards is recycled.
        detachAndScrapAttachedViews(recycler);
        // The visible window is exactly one page at the current offset, in the same coordinates as
        // getItemRect.
        Rect visible = new Rect(mOffsetX, mOffsetY, mOffsetX + getPageWidth(), mOffsetY + getPageHeight());
        // Every position is tested, so the cost of each fill grows with the item count, not with
        // the page size.
        for (int i = 0; i < state.getItemCount(); i++) {
            Rect rect = getItemRect(i);
            if (!Rect.intersects(visible, rect)) {
                continue;
            }
            View child = recycler.getViewForPosition(i);
            addView(child);
            // The used-space arguments are the page size minus one cell, so each child is measured
            // against exactly one cell.
            measureChildWithMargins(child, getPageWidth() - mItemWidth, getPageHeight() - mItemHeight);
            // Converts from content coordinates to view coordinates by subtracting the offset and
            // adding padding.
            layoutDecorated(child, rect.left - mOffsetX + getPaddingLeft(), rect.top - mOffsetY + getPaddingTop(),
                    rect.right - mOffsetX + getPaddingLeft(), rect.bottom - mOffsetY + getPaddingTop());
        }
        // The scrap list is copied to an array first, because recycling a scrapped view also takes
        // it off that list.
        for (RecyclerView.ViewHolder holder : recycler.getScrapList().toArray(new RecyclerView.ViewHolder[0])) {
            recycler.recycleView(holder.itemView);
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return mOrientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return mOrientation == VERTICAL;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Clamps the target to between 0 and the last page start, and returns only the distance
        // actually moved. From offset 1900 with a max of 2000 and dx 300, the target is 2000 and
        // 100 is consumed.
        int max = Math.max(0, (getTotalPageCount() - 1) * getPageWidth());
        int target = Math.max(0, Math.min(max, mOffsetX + dx));
        int consumed = target - mOffsetX;
        mOffsetX = target;
        fill(recycler, state);
        notifyPages();
        return consumed;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Same clamping as the horizontal case, using page height.
        int max = Math.max(0, (getTotalPageCount() - 1) * getPageHeight());
        int target = Math.max(0, Math.min(max, mOffsetY + dy));
        int consumed = target - mOffsetY;
        mOffsetY = target;
        fill(recycler, state);
        notifyPages();
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        // Jumps to the start of the page that holds the position, not to the item itself.
        // onLayoutChildren then clamps the offset and refills.
        int page = position / mOnePageSize;
        if (mOrientation == HORIZONTAL) {
            mOffsetX = page * getPageWidth();
        } else {
            mOffsetY = page * getPageHeight();
        }
        requestLayout();
    }

    @Override
    public android.graphics.PointF computeScrollVectorForPosition(int targetPosition) {
        // Only the sign of the remaining distance is used: a page before the current offset gives
        // -1, a later page gives 1, and the current page start gives 0.
        int[] distance = getSnapDistanceForPage(targetPosition / mOnePageSize);
        return new android.graphics.PointF(Math.signum(distance[0]), Math.signum(distance[1]));
    }

    /**
     * Distance still to scroll to bring the given page to the start.
     */
    int[] getSnapDistanceForPage(int page) {
        if (mOrientation == HORIZONTAL) {
            // Page 2 with width 1000 at offset 1300 leaves 700 px to scroll. A negative result
            // means scrolling back.
            return new int[]{page * getPageWidth() - mOffsetX, 0};
        }
        return new int[]{0, page * getPageHeight() - mOffsetY};
    }

    int getOnePageSize() {
        return mOnePageSize;
    }

    /**
     * Each callback fires only when its value differs from the last one sent, so repeated fills
     * during a drag do not repeat events.
     */
    private void notifyPages() {
        if (mPageListener == null) {
            return;
        }
        int pageCount = getTotalPageCount();
        if (pageCount != mLastPageCount) {
            mLastPageCount = pageCount;
            mPageListener.onPageSizeChanged(pageCount);
        }
        int pageIndex = getCurrentPageIndex();
        if (pageIndex != mLastPageIndex) {
            mLastPageIndex = pageIndex;
            mPageListener.onPageSelect(pageIndex);
        }
    }

    public interface OnPageChangeListener {
        void onPageSizeChanged(int pageSize);

        void onPageSelect(int pageIndex);
    }
}
