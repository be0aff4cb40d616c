/*
 * Gives each single-span grid cell shared horizontal gaps, a top gap, and a bottom gap only on the
 * final row. Cells spanning more than one column get no offsets, and so does an empty list.
 */
package qsbk.app.core.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 用于给RecyclerView的子View添加padding与居中margin问题
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int mSpace;
    public SpaceItemDecoration(int space) {
        this.mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int pos=parent.getChildAdapterPosition(view);
        // The parent must use a GridLayoutManager, or this cast throws.
        GridLayoutManager lm= (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.SpanSizeLookup look=lm.getSpanSizeLookup();
        boolean shouldRemoveMargin=look.getSpanSize(pos)!=1;//非普通样式
        if(shouldRemoveMargin||parent.getAdapter().getItemCount()==0) {//为空时或非普通样式不设间距
            outRect.set(0,0,0,0);
        }else{//普通样式按列分配间距
            int column=lm.getSpanCount();
            int j=look.getSpanIndex(pos,column);//j为所在列的下标
            // The item sharing its row group with the final adapter item means no row follows
            // this one.
            boolean isLast=look.getSpanGroupIndex(pos,column)==look.getSpanGroupIndex(parent.getAdapter().getItemCount()-1,column);//最后一行才有底部间距
            int bottom=isLast?mSpace:0;
            // With 3 columns and mSpace 30, columns 0, 1 and 2 get left/right offsets of 30/10,
            // 20/20 and 10/30, so every inner gap sums to 30.
            outRect.set((column-j)*mSpace/column,mSpace,(j+1)*mSpace/column,bottom);
        }
    }
}
