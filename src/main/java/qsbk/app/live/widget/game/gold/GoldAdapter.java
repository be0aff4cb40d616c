/*
 * Binds a list of GoldItems into rows showing the icon, title, total value, the user's join count,
 * the period and progress out of total. Each row's join button passes that row's item to
 * OnGoldJoinListener. The list is stored as given, so changes made by the caller show up only
 * after the usual RecyclerView notify calls.
 */
package qsbk.app.live.widget.game.gold;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.live.R;

public class GoldAdapter extends RecyclerView.Adapter<GoldAdapter.ViewHolder>{
    private Context mContext;
    private List<GoldItem> mItems;
    private OnGoldJoinListener mListener;

    public GoldAdapter(Context context, List<GoldItem> items, OnGoldJoinListener listener) {
        mContext = context;
        mItems = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.live_game_gold_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A position past the end of the list yields null: the views keep whatever a recycled
        // holder last showed, and the listener below receives null.
        GoldItem item = mItems != null && position < mItems.size() ? mItems.get(position) : null;
        if (item != null) {
            holder.ivImage.setImageURI(item.icon);
            holder.tvTitle.setText(item.title);
            holder.tvTotal.setText(String.valueOf(item.value));
            holder.tvJoinCount.setText(mContext.getString(R.string.game_gold_throw, item.join));
            // The join count line is hidden when the user has not joined, so no "0" entry appears.
            int visibility = item.join > 0 ? View.VISIBLE : View.GONE;
            holder.tvJoinCount.setVisibility(visibility);
            VdsAgent.onSetViewVisibility(holder.tvJoinCount, visibility);
            holder.tvPeriod.setText(mContext.getString(R.string.game_gold_issue_number, item.show_period));
            holder.progressBar.setMax(item.total);
            // For example, total 100 and getProgress() 30 fill the bar to 30% and show 30 and 100
            // in the tips text.
            holder.progressBar.setProgress(item.getProgress());
            holder.tvProgressTips.setText(mContext.getString(R.string.game_gold_progress, item.getProgress(), item.total));
            // When joining is closed, the button shows the "full" text, takes the selected style
            // and stops taking clicks.
            holder.btnJoin.setText(item.isJoinEnable() ? R.string.game_gold_participate : R.string.game_gold_full);
            holder.btnJoin.setSelected(!item.isJoinEnable());
            holder.btnJoin.setEnabled(item.isJoinEnable());
        }
        // A final local lets the anonymous listener capture this row's item. The listener is
        // replaced on every bind, so a recycled holder never reports an earlier item.
        final GoldItem finalItem = item;
        holder.btnJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (mListener != null) {
                    mListener.onGoldJoinRequest(finalItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    /**
     * Looks up each row's views once per inflated layout so binding does no repeated findViewById
     * calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView ivImage;
        public TextView tvTitle;
        public TextView tvTotal;
        public TextView tvJoinCount;
        public TextView tvPeriod;
        public ProgressBar progressBar;
        public TextView tvProgressTips;
        public TextView btnJoin;

        public ViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvTotal = itemView.findViewById(R.id.tv_total);
            tvJoinCount = itemView.findViewById(R.id.tv_join_count);
            tvPeriod = itemView.findViewById(R.id.tv_period);
            progressBar = itemView.findViewById(R.id.progress_bar);
            tvProgressTips = itemView.findViewById(R.id.tv_progress_tips);
            btnJoin = itemView.findViewById(R.id.btn_join);
        }
    }

    /**
     * Called with the tapped row's item, which can be null for an out-of-range position.
     */
    public interface OnGoldJoinListener {
        void onGoldJoinRequest(GoldItem item);
    }
}
