/*
 * Shows one gift leaderboard in a pull-to-refresh list. newInstance packs type, user, anchor flag,
 * period and the pinned entry into the arguments. initData reads them back, fills or hides the
 * pinned line, and gives RefreshRecyclerView a listener that builds the request, pulls the "ranks"
 * array out of each response and wraps it in RankAdapter; it then forces the first load. Tapping a
 * row opens that person's user page through the app's user-info provider. getRequestParams reads
 * the fields that initData sets, so initData must run before any refresh.
 */
package qsbk.app.live.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.FormatUtils;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.live.R;
import qsbk.app.live.model.GiftRankData;
import qsbk.app.live.ui.helper.LevelHelper;

/**
 * A gift rank: type 1 who sent the most, type 2 who received the most; with a user, the rank of
 * that user's senders. Period 1 day, 2 week, 3 all time. The anchor's own entry, when given, is
 * pinned above the list.
 */
public class GiftRankFragment extends BaseFragment {
    private int mType;
    private User mUser;
    private boolean mIsAnchor;
    private int mPeriod;
    private GiftRankData mAnchorRank;
    private RefreshRecyclerView mRefreshRecyclerView;

    /**
     * Arguments go through a Bundle rather than the constructor so the system can rebuild the
     * fragment with them; user and anchorRank travel as Serializable and may be null.
     */
    public static Fragment newInstance(int type, User user, boolean isAnchor, int period, GiftRankData anchorRank) {
        GiftRankFragment fragment = new GiftRankFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putSerializable("user", user);
        args.putBoolean("isAnchor", isAnchor);
        args.putInt("period", period);
        args.putSerializable("anchorRank", anchorRank);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_gift_rank_fragment;
    }

    @Override
    protected void initView() {
        mRefreshRecyclerView = $(R.id.refresher);
    }

    @Override
    protected void initData() {
        Bundle args = getArguments();
        if (args != null) {
            // The defaults of type 1 and period 2 apply only when a key is absent. With no
            // arguments at all the fields keep 0 and null, so the request then sends type=0 and
            // period=0.
            mType = args.getInt("type", 1);
            mUser = (User) args.getSerializable("user");
            mIsAnchor = args.getBoolean("isAnchor");
            mPeriod = args.getInt("period", 2);
            mAnchorRank = (GiftRankData) args.getSerializable("anchorRank");
        }
        TextView anchorView = $(R.id.tv_anchor_rank);
        // A null pinned entry sets the line to GONE, so it takes no space above the list.
        if (mAnchorRank != null) {
            anchorView.setVisibility(View.VISIBLE);
            anchorView.setText(getString(R.string.live_gift_rank_mine, mAnchorRank.r, FormatUtils.formatCoupon(mAnchorRank.c)));
        } else {
            anchorView.setVisibility(View.GONE);
        }
        // The tag depends only on type, e.g. type 2 gives "gift_rank_2", so lists with the same
        // type but different periods share it.
        mRefreshRecyclerView.setRefreshTag("gift_rank_" + mType);
        mRefreshRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RefreshLogicListener<GiftRankData>() {
            @Override
            public void onSolutionClick() {
            }

            @Override
            public String getRequestUrl() {
                return UrlConstants.LIVE_GIFT_RANK;
            }

            @Override
            public Map<String, String> getRequestParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", String.valueOf(mType));
                params.put("period", String.valueOf(mPeriod));
                // Without a user only type and period are sent. With one, the user's origin id and
                // source are added, and is_anchor is sent as "1" or "0".
                if (mUser != null) {
                    params.put("user_id", String.valueOf(mUser.getOriginId()));
                    params.put("user_source", String.valueOf(mUser.getOrigin()));
                    params.put("is_anchor", mIsAnchor ? "1" : "0");
                }
                return params;
            }

            @Override
            public List<GiftRankData> onSuccess(BaseResponse response) {
                // Parses the response's "ranks" array into GiftRankData; the anonymous TypeToken
                // subclass carries the generic list type to Gson at runtime.
                return response.getListResponse("ranks", new TypeToken<List<GiftRankData>>() {
                });
            }

            @Override
            public RecyclerView.Adapter getAdapter(List<GiftRankData> items) {
                // A new adapter is built around the list the refresh logic supplies; RankAdapter
                // keeps that reference rather than copying it.
                return new RankAdapter(items);
            }
        });
        mRefreshRecyclerView.forceRefresh();
    }

    private class RankAdapter extends RecyclerView.Adapter<RankAdapter.ViewHolder> {
        private final List<GiftRankData> mItems;

        RankAdapter(List<GiftRankData> items) {
            mItems = items;
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift_rank, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final GiftRankData data = mItems.get(position);
            // A positive r is shown as given, otherwise the 1-based row position is used: r 0 at
            // position 4 shows "5".
            holder.rank.setText(String.valueOf(data.r > 0 ? data.r : position + 1));
            AppUtils.getInstance().getImageProvider().loadAvatar(holder.avatar, data.a);
            holder.name.setText(data.n);
            // hideIfZero is true, so rows with level 0 or less show no level badge.
            LevelHelper.setLevelText(holder.level, data.l, true);
            holder.count.setText(FormatUtils.formatCoupon(data.c));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click can arrive after the fragment has detached, when getActivity
                    // returns null; the click is then dropped.
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    // Only the fields the row carries are filled in, and toUserPage receives this
                    // partial User.
                    User user = new User();
                    user.origin_id = data.u;
                    user.id = data.p;
                    user.name = data.n;
                    user.headurl = data.a;
                    AppUtils.getInstance().getUserInfoProvider().toUserPage(activity, user);
                }
            });
        }

        /**
         * Holds the five views of one row so onBindViewHolder does not search the layout on each
         * bind.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView rank;
            final SimpleDraweeView avatar;
            final TextView name;
            final TextView level;
            final TextView count;

            ViewHolder(View itemView) {
                super(itemView);
                rank = itemView.findViewById(R.id.tv_rank);
                avatar = itemView.findViewById(R.id.iv_avatar);
                name = itemView.findViewById(R.id.tv_name);
                level = itemView.findViewById(R.id.tv_level);
                count = itemView.findViewById(R.id.tv_count);
            }
        }
    }
}
