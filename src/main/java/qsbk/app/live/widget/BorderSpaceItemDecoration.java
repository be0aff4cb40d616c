/*
 * Adds outer spacing to items of a `RecyclerView` laid out by a `GridLayoutManager`. Only cells in
 * the first and last columns get side space. When edges are enabled, cells in the first and last
 * rows also get top and bottom space. Cells spanning more than one column get no offset.
 */
package qsbk.app.live.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BorderSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int mSpace;
    private boolean mIncludeEdge;

    public BorderSpaceItemDecoration(int space) {
        mSpace = space;
    }

    public BorderSpaceItemDecoration(int space,boolean includeEdge) {
        this(space);
        mIncludeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int pos = parent.getChildAdapterPosition(view);
        // The cast requires a `GridLayoutManager`; any other manager throws here.
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        if (layoutManager == null) return;
        GridLayoutManager.SpanSizeLookup lookup = layoutManager.getSpanSizeLookup();
        int spanSize = lookup.getSpanSize(pos);
        // Any span size other than 1 counts as a full-width row and gets no space.
        boolean isFullSpan = spanSize != 1;
        if (isFullSpan) {
            //全范围
            outRect.set(0, 0, 0, 0);
        } else {
            if (parent.getAdapter() == null) return;
            int itemCount = parent.getAdapter().getItemCount();
            if (itemCount == 0) {
                outRect.set(0, 0, 0, 0);
            } else {
                int spanCount = layoutManager.getSpanCount();
                int spanIndex = lookup.getSpanIndex(pos, spanCount);
                // With 3 columns, index 0 gets left space, index 2 gets right space and index 1
                // gets none.
                int left = spanIndex == 0 ? mSpace : 0;
                int right = spanIndex == spanCount - 1 ? mSpace : 0;

                int top=0;
                int bottom=0;

                if (mIncludeEdge){
                    if (pos<spanCount){
                        //是否第一行
                        top=mSpace;
                    }
                    // Checks whether the row's last slot reaches past the final item. With 7 items
                    // in 3 columns, position 6 at index 0 gives 6+3−0=9≥7, so it gets bottom
                    // space. Position 3 gives 6<7, so it does not.
                    if (pos+spanCount-spanIndex>=itemCount){
                        //是否最后一行
                        bottom=mSpace;
                    }
                }
                outRect.set(left, top, right, bottom);
            }
        }
    }
}
