/*
 * Adapts a list to a RecyclerView by having subclasses build a BaseRecyclerCell for each view type
 * in onCreateCell. Each cell is created with its parent, then hands back its holder, and the
 * holder is bound to the position and the list item there. The list is kept by reference, so its
 * size and contents when items are bound decide what is shown.
 */
package qsbk.app.common.widget.cell;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

import qsbk.app.common.widget.BaseRecyclerCell;

public abstract class CellAdapter extends RecyclerView.Adapter<BaseRecyclerCell.CellViewHoler> {
    List<?> mDataSource;
    public CellAdapter(List<?> data){
        mDataSource = data;
    }

    @Override
    public BaseRecyclerCell.CellViewHoler onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerCell cell = onCreateCell(parent,viewType);
        cell.performCreate(viewType,parent,null);
        return cell.getViewHoler();
    }

    @Override
    public void onBindViewHolder(BaseRecyclerCell.CellViewHoler holer, int position) {
        holer.bind(position,mDataSource.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // The default gives 0 for every position, so all cells share one view type unless a
        // subclass overrides this.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return mDataSource.size();
    }

    public abstract BaseRecyclerCell onCreateCell(ViewGroup parent, int viewType);
}
