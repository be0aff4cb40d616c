/*
 * Binds a round's winners to rows showing rank, avatar, name and winnings, and opens a winner's
 * user page when the avatar is tapped. Only the game id changes how winnings are worded; nothing
 * else in a row depends on it.
 */
package qsbk.app.live.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.BestBetResult;

/**
 * The biggest winners of a game round: rank, avatar, name and what they won.
 */
public class BestBetAdapter extends RecyclerView.Adapter<BestBetAdapter.ViewHolder> {
    private final Context mContext;
    private final List<BestBetResult> mItems;
    /**
     * Chooses the winnings wording; game id 7 uses the coin string, and every other id uses the
     * plain one.
     */
    private final int mGameId;

    public BestBetAdapter(Context context, List<BestBetResult> items, int gameId) {
        mContext = context;
        mItems = items;
        mGameId = gameId;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_best_bet, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final, so the click listener set during this bind opens the user for this row; a later
        // rebind replaces the listener.
        final BestBetResult result = mItems.get(position);
        holder.rank.setText(String.valueOf(result.getRank()));
        AppUtils.getInstance().getImageProvider().loadAvatar(holder.avatar, result.getAvatar());
        holder.name.setText(result.getName());
        // Example: with gameId 7 and a win number of 500, the coin string is formatted with 500;
        // any other game id formats the plain win string with the same number.
        holder.win.setText(mContext.getString(mGameId == 7 ? R.string.live_game_best_bet_win_coin : R.string.live_game_best_bet_win, result.getWinNum()));
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user page needs an Activity; with any other context, such as the application
                // context, the tap does nothing.
                if (mContext instanceof Activity) {
                    AppUtils.getInstance().getUserInfoProvider().toUserPage((Activity) mContext, result.getUser());
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView rank;
        final SimpleDraweeView avatar;
        final TextView name;
        final TextView win;

        ViewHolder(View itemView) {
            super(itemView);
            rank = itemView.findViewById(R.id.tv_rank);
            avatar = itemView.findViewById(R.id.iv_avatar);
            name = itemView.findViewById(R.id.tv_name);
            win = itemView.findViewById(R.id.tv_win);
        }
    }
}
