package qsbk.app.live.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import qsbk.app.core.utils.WindowUtils;

/**
 * Quick reply labels above the comment box; tapping one sends it as a comment.
 */
public class LiveChatLabelAdapter extends RecyclerView.Adapter<LiveChatLabelAdapter.ViewHolder> {
    private final Context mContext;
    private final List<String> mItems;
    private OnChatLabelClickListener mListener;

    public LiveChatLabelAdapter(Context context, List<String> items) {
        mContext = context;
        mItems = items;
    }

    public void setOnItemClickListener(OnChatLabelClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView label = new TextView(mContext);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = WindowUtils.dp2Px(8);
        label.setLayoutParams(params);
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(0x66000000);
        label.setPadding(WindowUtils.dp2Px(10), WindowUtils.dp2Px(4), WindowUtils.dp2Px(10), WindowUtils.dp2Px(4));
        return new ViewHolder(label);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String label = mItems.get(position);
        holder.label.setText(label);
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onChatLabelClick(label);
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView label;

        ViewHolder(TextView itemView) {
            super(itemView);
            label = itemView;
        }
    }

    public interface OnChatLabelClickListener {
        void onChatLabelClick(String label);
    }
}
