package qsbk.app.live.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import qsbk.app.core.model.GiftSendCount;
import qsbk.app.core.utils.WindowUtils;

/**
 * The gift count choices in the popup list: the count and its description.
 */
public class GiftSendCountAdapter extends RecyclerView.Adapter<GiftSendCountAdapter.ViewHolder> {
    private final Context mContext;
    private final List<GiftSendCount> mItems;
    private AdapterView.OnItemClickListener mListener;

    public GiftSendCountAdapter(Context context, List<GiftSendCount> items) {
        mContext = context;
        mItems = items;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(mContext);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WindowUtils.dp2Px(36)));
        row.setPadding(WindowUtils.dp2Px(12), 0, WindowUtils.dp2Px(12), 0);
        row.setGravity(android.view.Gravity.CENTER_VERTICAL);
        TextView count = new TextView(mContext);
        count.setTextColor(Color.WHITE);
        count.setMinWidth(WindowUtils.dp2Px(48));
        row.addView(count);
        TextView desc = new TextView(mContext);
        desc.setTextColor(0xFFAAAAAA);
        row.addView(desc);
        return new ViewHolder(row, count, desc);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        GiftSendCount item = mItems.get(position);
        holder.count.setText(item.count);
        holder.desc.setText(item.desc);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (mListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    mListener.onItemClick(null, v, adapterPosition, adapterPosition);
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView count;
        final TextView desc;

        ViewHolder(View itemView, TextView count, TextView desc) {
            super(itemView);
            this.count = count;
            this.desc = desc;
        }
    }
}
