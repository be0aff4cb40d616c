/*
 * Lists a game's MVP ranking rows, showing each entry's rank, name and formatted amount, with the
 * row layout chosen by game id when holders are created.
 */
package qsbk.app.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import qsbk.app.core.utils.FormatUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveGameMVPData;

public class GameMVPAdapter extends RecyclerView.Adapter<GameMVPAdapter.ViewHolder> {

    private Context mContext;
    private List<LiveGameMVPData> mDatas;
    /**
     * Set once in the constructor; decides which row layout every holder uses.
     */
    private long mGameId;

    public GameMVPAdapter(Context context, List<LiveGameMVPData> data, long gameId) {
        mContext = context;
        mDatas = data;
        mGameId = gameId;
    }

    private boolean isHLNB() {
        return mGameId == 1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The id must be 2, 3, 4 or 7; each maps to its own row layout, and no other case assigns
        // one.
        int itemLayout = 0;
        switch ((int) mGameId) {
            case 2:
                itemLayout = R.layout.live_game_mvp_item_ypdx;
                break;

            case 3:
                itemLayout = R.layout.live_game_mvp_item_catanddog;
                break;

            case 4:
                itemLayout = R.layout.live_game_mvp_item_fanfanle;
                break;

            case 7:
                itemLayout = R.layout.live_game_mvp_item_rolltable;
                break;
        }
        View inflate = LayoutInflater.from(mContext).inflate(itemLayout, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Positions come from getItemCount, which treats a null list as empty, so get is only
        // reached with a non-null list.
        final LiveGameMVPData data = mDatas.get(position);
        if (data == null) return;
        // Appending an empty string makes the value a String, so setText shows it as text.
        holder.tvRank.setText(data.r + "");
        holder.tvName.setText(data.n);
        holder.tvLove.setText(FormatUtils.formatCoupon(data.p));
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    /**
     * Every layout chosen above must contain tv_rank, tv_name and tv_love, or the matching field
     * is null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvRank;
        public TextView tvName;
        public TextView tvLove;

        public ViewHolder(View itemView) {
            super(itemView);
            tvRank = itemView.findViewById(R.id.tv_rank);
            tvName = itemView.findViewById(R.id.tv_name);
            tvLove = itemView.findViewById(R.id.tv_love);
        }
    }
}
