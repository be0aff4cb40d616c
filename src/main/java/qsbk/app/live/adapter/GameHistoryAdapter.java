package qsbk.app.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import qsbk.app.live.R;
import qsbk.app.live.model.LiveGameHistoryData;

/**
 * Recent results of a game: for the roll table game the winning numbers, otherwise the winning
 * role of each round with its hand.
 */
public class GameHistoryAdapter extends RecyclerView.Adapter<GameHistoryAdapter.ViewHolder> {
    private final Context mContext;
    private final List<LiveGameHistoryData> mItems;
    private final List<Integer> mRollTableData;
    private final long mGameId;

    public GameHistoryAdapter(Context context, List<LiveGameHistoryData> items, List<Integer> rollTableData, long gameId) {
        mContext = context;
        mItems = items;
        mRollTableData = rollTableData;
        mGameId = gameId;
    }

    private boolean isRollTable() {
        return mGameId == 7;
    }

    @Override
    public int getItemCount() {
        return isRollTable() ? mRollTableData.size() : mItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_game_history, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.round.setText(mContext.getString(R.string.live_game_history_round, position + 1));
        if (isRollTable()) {
            holder.result.setText(String.valueOf(mRollTableData.get(position)));
            return;
        }
        LiveGameHistoryData data = mItems.get(position);
        StringBuilder text = new StringBuilder(mContext.getString(R.string.live_game_history_winner, data.w));
        if (data.h != null && !data.h.isEmpty()) {
            text.append("  ").append(data.h.toString());
        }
        holder.result.setText(text);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView round;
        final TextView result;

        ViewHolder(View itemView) {
            super(itemView);
            round = itemView.findViewById(R.id.tv_round);
            result = itemView.findViewById(R.id.tv_result);
        }
    }
}
