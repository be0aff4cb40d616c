/*
 * Feeds items from an IAdapter source into a RecyclerView and uses each item's type to choose one
 * of three cells. The type is compared against layout ids: the shared FootCell and EmptyFollowCell
 * get their own cells, and any other value gets a contact row. Each cell is created against the
 * parent and its holder is returned; binding then passes the holder its position and item.
 */
package qsbk.app.me.userhome.contact;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import qsbk.app.common.widget.BaseRecyclerCell;
import qsbk.app.common.widget.FootCell;
import qsbk.app.core.IAdapter;

public class ManageContactAdapter  extends RecyclerView.Adapter<BaseRecyclerCell.CellViewHoler> {
    IAdapter mData;
    private boolean showComeFrom;
    /**
     * This flag is read only when a contact row is created, so set it before rows are built; rows
     * that already exist keep the old value.
     */
    public void setNeedShowComeFrom(boolean showComeFrom){
        this.showComeFrom = showComeFrom;
    }

    public ManageContactAdapter(IAdapter data){
        this.mData = data;
    }

    @Override
    public int getItemCount() {
        return  mData.getCount();
    }

    @Override
    public int getItemViewType(int position)
    {
        return mData.getType(position);
    }

    @Override
    public BaseRecyclerCell.CellViewHoler onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if(viewType == qsbk.app.common.widget.FootCell.LAYOUT_TYPE){
            FootCell footCell = new FootCell();
            footCell.performCreate(0,parent,null);
            return footCell.getViewHoler();
        }else if(viewType == EmptyFollowCell.LAYOUT_TYPE){
            EmptyFollowCell emptyFollowCell = new EmptyFollowCell();
            emptyFollowCell.performCreate(0,parent,null);
            return emptyFollowCell.getViewHoler();
        }else {

            ManageContactCell cell = new ManageContactCell(showComeFrom,false,false);
            cell.performCreate(0,parent,null);
            return cell.getViewHoler();
        }
    }

    @Override
    public void onBindViewHolder(BaseRecyclerCell.CellViewHoler holder, int position)
    {
        holder.bind(position,mData.getItem(position));
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }
}
