/*
 * Shows family anchors as square avatar tiles, reusing the parent adapter's sizing, item layout
 * and view holder while binding a FamilyAnchorData list instead of member data. Empty slots show a
 * waiting picture and label; filled ones load the avatar, name and a formatted coupon count, and
 * open the user's page on tap.
 */
package qsbk.app.live.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.FormatUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.FamilyAnchorData;

public class FamilyAnchorAdapter extends FamilyEliteAdapter {
    /**
     * Hides the parent's mItems, so the parent's binding and count never see this list; both are
     * overridden here to read it instead.
     */
    protected List<FamilyAnchorData> mItems = new ArrayList<>();

    /**
     * Implicitly runs the parent's no-argument constructor, which computes the tile size. The
     * context is used for inflation and strings, and is cast to Activity on tap, so it must be an
     * Activity.
     */
    public FamilyAnchorAdapter(Context mContext, List<FamilyAnchorData> mItems) {
        this.mContext = mContext;
        this.mItems = mItems;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder realHolder = (ItemViewHolder) holder;
        if (position < 0 || position >= mItems.size()) return;

        final FamilyAnchorData user = mItems.get(position);
        if (user == null) return;

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) realHolder.ivAvatar.getLayoutParams();
        layoutParams.width = mItemWidth;
        layoutParams.height = mItemHeight;
        realHolder.ivAvatar.setLayoutParams(layoutParams);

        // an id of 0 marks an empty slot
        if (user.i == 0) {
            realHolder.ivAvatar.setImageResource(R.drawable.ic_family_wait);
            realHolder.tvName.setText(R.string.family_wait);
            realHolder.tvCredit.setText("");
            // Clears any listener a recycled holder kept from a filled slot, so tapping an empty
            // tile opens no one's page.
            realHolder.ivAvatar.setOnClickListener(null);
        } else {
            AppUtils.getInstance().getImageProvider().loadAvatar(realHolder.ivAvatar, user.a);
            realHolder.tvName.setText(user.n);
            realHolder.tvCredit.setText(mContext.getResources().getString(R.string.family_coupon, FormatUtils.formatCoupon(user.c) + ""));
            realHolder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    User userInfo = new User();
                    userInfo.origin = user.s;
                    userInfo.id = user.p;
                    userInfo.origin_id = user.i;
                    userInfo.name = user.n;
                    AppUtils.getInstance().getUserInfoProvider().toUserPage((Activity) mContext, userInfo);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
