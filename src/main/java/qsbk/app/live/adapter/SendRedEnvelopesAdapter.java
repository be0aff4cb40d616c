/*
 * Lets the user pick one red envelope option from a list, each row showing its coin amount and
 * count. mSelectedItem holds the chosen position, starting at the first row; onBindViewHolder
 * shows one of two icons depending on whether the row is selected, and a tap stores that row's
 * position and redraws every row. Callers read the choice back through getSelectedItem.
 */
package qsbk.app.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.core.model.RedEnvelopes;
import qsbk.app.live.R;

public class SendRedEnvelopesAdapter extends RecyclerView.Adapter<SendRedEnvelopesAdapter.ViewHolder> {
    private Context mContext;
    private List<RedEnvelopes> mItems;
    /**
     * Index into mItems, not an item; 0 selects the first option before any tap.
     */
    private int mSelectedItem = 0;

    public SendRedEnvelopesAdapter(Context context, List<RedEnvelopes> items) {
        mContext = context;
        mItems = items;
    }

    public RedEnvelopes getSelectedItem() {
        // Returns null when the index is out of range, for example on an empty list, where index 0
        // fails the size check.
        if (mSelectedItem >= 0 && mSelectedItem < mItems.size()) {
            return mItems.get(mSelectedItem);
        }
        return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.live_red_envelopes_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        if (position >= 0 && position < mItems.size()) {
            RedEnvelopes item = mItems.get(position);
            holder.tv_diamond.setText(String.valueOf(item.coin));
            holder.tv_count.setText(String.valueOf(item.size));
        }

        // iv_icon_1 marks the selected row and iv_icon every other row; both are set on each bind
        // so a recycled holder never shows both.
        if (position == mSelectedItem) {
            holder.ivIcon.setVisibility(View.GONE);
            holder.ivIcon1.setVisibility(View.VISIBLE);
        } else {
            holder.ivIcon1.setVisibility(View.GONE);
            holder.ivIcon.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                mSelectedItem = position;
                // A full refresh is needed because the previously selected row must also switch
                // its icon back.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_diamond;
        public TextView tv_count;
        public ImageView ivIcon;
        public ImageView ivIcon1;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_diamond = itemView.findViewById(R.id.tv_diamond);
            tv_count = itemView.findViewById(R.id.tv_count);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            ivIcon1 = itemView.findViewById(R.id.iv_icon_1);
        }
    }
}
