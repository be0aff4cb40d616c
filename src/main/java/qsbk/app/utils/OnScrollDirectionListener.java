/*
 * Turns raw scroll callbacks into direction-change events. It compares each call with the previous
 * first visible position and that item's top offset. The first call only records a baseline. A
 * repeated direction fires nothing, and a call without movement keeps the last direction.
 */
package qsbk.app.utils;

import android.view.View;
import android.widget.AbsListView;

/**
 * Reports whether a list moves its content up (finger up) or down, once per change of direction.
 */
public abstract class OnScrollDirectionListener implements AbsListView.OnScrollListener {

    private int mLastFirstItem = -1;
    private int mLastTop;
    /**
     * 0 means no direction reported yet, 1 means up and 2 means down.
     */
    private int mLastDirection;

    public abstract void onScrollUp();

    public abstract void onScrollDown();

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View first = view.getChildAt(0);
        int top = first == null ? 0 : first.getTop();
        if (mLastFirstItem >= 0) {
            int direction = 0;
            // Example: with the same first item, a top moving from -10 to -40 means the content
            // moved up. A larger first position also counts as up.
            if (firstVisibleItem > mLastFirstItem || (firstVisibleItem == mLastFirstItem && top < mLastTop)) {
                direction = 1;
            } else if (firstVisibleItem < mLastFirstItem || (firstVisibleItem == mLastFirstItem && top > mLastTop)) {
                direction = 2;
            }
            if (direction != 0 && direction != mLastDirection) {
                mLastDirection = direction;
                if (direction == 1) {
                    onScrollUp();
                } else {
                    onScrollDown();
                }
            }
        }
        mLastFirstItem = firstVisibleItem;
        mLastTop = top;
    }
}
