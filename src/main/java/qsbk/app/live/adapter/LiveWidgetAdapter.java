package qsbk.app.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.model.LiveWidgetData;
import qsbk.app.live.R;
import qsbk.app.live.ui.fragment.LiveWidgetFragment;

/**
 * The room decoration widgets to pick from; the selected one is outlined.
 */
public class LiveWidgetAdapter extends RecyclerView.Adapter<LiveWidgetAdapter.ViewHolder> {
    private final Context mContext;
    private final List<LiveWidgetData> mItems;
    private final LiveWidgetFragment.OnWidgetSelectedListener mListener;
    private final int mType;

    public LiveWidgetAdapter(Context context, List<LiveWidgetData> items, LiveWidgetFragment.OnWidgetSelectedListener listener, int type) {
        mContext = context;
        mItems = items;
        mListener = listener;
        mType = type;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_live_widget, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final LiveWidgetData data = mItems.get(position);
        holder.image.setImageURI(data.url);
        holder.text.setVisibility(mType == LiveWidgetFragment.TYPE_TEXT ? View.VISIBLE : View.GONE);
        holder.text.setText(data.t);
        holder.itemView.setSelected(data.selected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                for (LiveWidgetData item : mItems) {
                    item.selected = item == data;
                }
                notifyDataSetChanged();
                if (mListener != null) {
                    mListener.onWidgetSelected(data, adapterPosition);
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView image;
        final TextView text;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            text = itemView.findViewById(R.id.text);
        }
    }
}
