/*
 * Shows a list of barrage entries as text rows, with a divider under every row except the last.
 * Binding sets the entry's text n and, when c is non-empty, parses c as the text color. Clicks go
 * to the optional listener with the row position. A null list counts as zero rows, and a null
 * entry only gets its divider updated.
 */
package qsbk.app.live.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.core.model.BarrageData;
import qsbk.app.live.R;

public class BarrageListAdapter extends RecyclerView.Adapter<BarrageListAdapter.ViewHolder> {

    private List<BarrageData> mItems;
    private Context mContext;
    private AdapterView.OnItemClickListener mListener;

    public BarrageListAdapter(Context context, List<BarrageData> items) {
        this.mContext = context;
        this.mItems = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.live_barrage_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final BarrageData item = mItems.get(position);

        if (item != null) {
            holder.tvBarrageText.setText(item.n);
            if (!TextUtils.isEmpty(item.c)) {
                // Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a color name,
                // and throws IllegalArgumentException for anything else. When c is empty, the
                // color is left unchanged.
                holder.tvBarrageText.setTextColor(Color.parseColor(item.c));
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    if (mListener != null) {
                        // There is no AdapterView here, so the parent is passed as null and the id
                        // as 0.
                        mListener.onItemClick(null, view, position, 0);
                    }
                }
            });
        }

        View divider = holder.divider;
        // Example: with 4 items, positions 0 to 2 show a divider and position 3 hides it.
        int visible = position < getItemCount()-1 ? View.VISIBLE : View.GONE;
        divider.setVisibility(visible);
        VdsAgent.onSetViewVisibility(divider, visible);
    }

    @Override
    public int getItemCount() {
        // A null list yields 0 rows instead of throwing.
        return mItems != null ? mItems.size() : 0;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.mListener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvBarrageText;
        public View divider;

        public ViewHolder(View itemView) {
            super(itemView);

            tvBarrageText = itemView.findViewById(R.id.barrage_text);
            divider = itemView.findViewById(R.id.divider);
        }
    }

}
