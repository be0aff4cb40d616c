/*
 * Binds family members into a RecyclerView of square avatar tiles inflated from one item layout,
 * and acts as the base for the anchor adapter, which shares the size fields, context and
 * ItemViewHolder. Tile size is computed once at construction from the screen width. Each bind
 * applies that size to the avatar, then fills either an empty-slot placeholder or the member's
 * avatar, name and formatted fame, and tapping a filled avatar opens that user's page.
 */
package qsbk.app.live.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.FormatUtils;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.FamilyMemberData;

public class FamilyEliteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Defaults to an empty list, so getItemCount returns 0 when the no-argument constructor is
     * used.
     */
    protected List<FamilyMemberData> mItems = new ArrayList<>();
    protected Context mContext;
    /**
     * Screen width minus three 46dp gaps, divided by 3.5. For a 1080px screen where 46dp is 138px:
     * (1080 - 414) / 3.5 = 190.28, truncated to 190; the height copies it, so tiles are square.
     */
    protected final int mItemWidth;
    protected final int mItemHeight;

    public FamilyEliteAdapter() {
        mItemWidth = (int) ((WindowUtils.getScreenWidth() - WindowUtils.dp2Px(46) * 3) / 3.5F);
        mItemHeight = mItemWidth;
    }

    public FamilyEliteAdapter(Context mContext, List<FamilyMemberData> mItems) {
        this.mContext = mContext;
        this.mItems = mItems;
        mItemWidth = (int) ((WindowUtils.getScreenWidth() - WindowUtils.dp2Px(46) * 3) / 3.5F);
        mItemHeight = mItemWidth;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_family_elite, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder realHolder = (ItemViewHolder) holder;
        // Out-of-range positions and null entries return early, leaving the holder showing
        // whatever it was last bound to.
        if (position < 0 || position >= mItems.size()) return;

        final FamilyMemberData user = mItems.get(position);
        if (user == null) return;

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) realHolder.ivAvatar.getLayoutParams();
        layoutParams.width = mItemWidth;
        layoutParams.height = mItemHeight;
        realHolder.ivAvatar.setLayoutParams(layoutParams);

        // an id of 0 marks an empty slot
        if (user.u == 0) {
            realHolder.ivAvatar.setImageResource(R.drawable.ic_family_wait);
            realHolder.tvName.setText(R.string.family_wait);
            // Holders are reused across both kinds of slot, so the credit view hidden here is
            // shown again by the filled branch.
            realHolder.tvCredit.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(realHolder.tvCredit, View.GONE);
            // Stops taps from reaching a listener left by an earlier bind; setOnClickListener in
            // the filled branch makes the avatar clickable again.
            realHolder.ivAvatar.setClickable(false);
        } else {
            AppUtils.getInstance().getImageProvider().loadAvatar(realHolder.ivAvatar, user.a, true);
            realHolder.tvName.setText(user.n);

            realHolder.tvCredit.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(realHolder.tvCredit, View.VISIBLE);
            realHolder.tvCredit.setText(mContext.getString(R.string.family_fame, FormatUtils.formatCoupon(user.f) + ""));
            realHolder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    // Copies the member's fields into a fresh User that the user-info provider
                    // uses to open the profile page.
                    User userInfo = new User();
                    userInfo.origin = user.s;
                    userInfo.id = user.p;
                    userInfo.name = user.n;
                    userInfo.origin_id = user.u;
                    AppUtils.getInstance().getUserInfoProvider().toUserPage((Activity) mContext, userInfo);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivAvatar;
        public TextView tvName;
        public TextView tvCredit;

        public ItemViewHolder(View view) {
            super(view);
            ivAvatar = view.findViewById(R.id.iv_avatar);
            tvName = view.findViewById(R.id.tv_name);
            tvCredit = view.findViewById(R.id.tv_credit);
        }
    }
}
