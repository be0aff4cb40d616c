/*
 * Adds mSpace pixels of spacing around RecyclerView items. Non-grid layouts get the space on all
 * four sides. Grids get it on the left and bottom with no right space, and multi-column grids also
 * add top space, but only on even adapter positions.
 */
package qsbk.app.adapter.base;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class QBSpaceItemDecoration extends RecyclerView.ItemDecoration{
    int mSpace;
    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if (parent.getLayoutManager() instanceof GridLayoutManager){
            GridLayoutManager gridLayout = (GridLayoutManager) parent.getLayoutManager();

            outRect.left = mSpace;
            outRect.right = 0;
            outRect.bottom = mSpace;
            outRect.top = mSpace;

            if(gridLayout.getSpanCount() > 1){
                outRect.top = 0;
                //偶数
                if(parent.getChildAdapterPosition(view) % 2 == 0){
                    outRect.top = mSpace;
                }
            }

        }else {
            outRect.left = mSpace;
            outRect.right = mSpace;
            outRect.bottom = mSpace;
            outRect.top = mSpace;
        }

    }


    public QBSpaceItemDecoration (int space) {
        this.mSpace = space;
    }
}
