/*
 * A cell base that pairs each cell with a RecyclerView view holder. onCreate inflates the subclass
 * layout when its id is non-zero, and setCellView wraps the view in a holder and tags the view
 * with the cell. The holder later forwards bind, attach and detach calls to the cell.
 */
package qsbk.app.common.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseRecyclerCell<K> extends BaseCell {
    CellViewHoler<? extends BaseRecyclerCell, K> mViewHoler;

    @Override
    public void setCellView(View contentView) {
        super.setCellView(contentView);
        mViewHoler = new CellViewHoler<>(this, getCellView());
        // The tag lets code that holds only the item view get back to its cell.
        getCellView().setTag(this);
    }

    public CellViewHoler getViewHoler() {
        return mViewHoler;
    }

    @Override
    public void onCreate() {
        if (getLayoutId() != 0) {
            setCellView(getLayoutId());
        }
    }

    public abstract int getLayoutId();

    @Override
    public void onAttachToWindow() {

    }

    @Override
    public void onDetachToWindow() {

    }

    public static class CellViewHoler<N extends BaseRecyclerCell, K> extends RecyclerView.ViewHolder {
        public BaseRecyclerCell cell;

        public CellViewHoler(N cell, View itemView) {
            super(itemView);
            this.cell = cell;
        }

        public void bind(int position, K dataProvider) {
            if (cell != null) {
                // The cell view's current parent is passed as the container, which is null while
                // the view has no parent.
                cell.performUpdate(position, (ViewGroup) cell.getCellView().getParent(), dataProvider);
            }
        }

        public void onAttachToWindow() {
            if (cell != null) {
                cell.onAttachToWindow();
            }
        }

        public void onDetachToWindow() {
            if (cell != null) {
                cell.onDetachToWindow();
            }
        }

    }
}
