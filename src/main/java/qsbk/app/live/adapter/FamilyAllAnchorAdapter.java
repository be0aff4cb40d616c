/*
 * Shows every anchor of a family with avatar, name, living mark and formatted coupons. A row tap
 * opens the anchor's live room or user page, chosen by the same flag that shows the living mark.
 * Only the context and the list are kept.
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

import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.FormatUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.FamilyAnchorData;

/**
 * All anchors of a family: avatar, name, living mark and the coupons they earned for it.
 */
public class FamilyAllAnchorAdapter extends RecyclerView.Adapter<FamilyAllAnchorAdapter.ViewHolder> {
    private final Context mContext;
    private final List<FamilyAnchorData> mItems;

    public FamilyAllAnchorAdapter(Context context, List<FamilyAnchorData> items, long familyId) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_family_all_anchor, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final FamilyAnchorData anchor = mItems.get(position);
        AppUtils.getInstance().getImageProvider().loadAvatar(holder.avatar, anchor.a);
        holder.name.setText(anchor.n);
        // The l flag both shows the living view here and chooses the tap target below, so for each
        // row the mark and the action agree.
        holder.living.setVisibility(anchor.l ? View.VISIBLE : View.GONE);
        // Coupons are formatted by FormatUtils.formatCoupon and inserted into the family_coupon
        // string.
        holder.coupon.setText(mContext.getString(R.string.family_coupon, FormatUtils.formatCoupon(anchor.c)));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both targets need an Activity, so with any other context the row does nothing
                // when tapped.
                if (!(mContext instanceof Activity)) {
                    return;
                }
                if (anchor.l) {
                    // The live room is opened with the i field as text and the s field.
                    AppUtils.getInstance().getUserInfoProvider().toLive((Activity) mContext, String.valueOf(anchor.i), anchor.s);
                } else {
                    // Otherwise a User is assembled from the row alone, with id from p, origin
                    // from s, origin_id from i, plus name and head URL, just to open the user
                    // page.
                    User user = new User();
                    user.id = anchor.p;
                    user.origin = anchor.s;
                    user.origin_id = anchor.i;
                    user.name = anchor.n;
                    user.headurl = anchor.a;
                    AppUtils.getInstance().getUserInfoProvider().toUserPage((Activity) mContext, user);
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView avatar;
        final TextView name;
        final View living;
        final TextView coupon;

        ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_avatar);
            name = itemView.findViewById(R.id.tv_name);
            living = itemView.findViewById(R.id.iv_living);
            coupon = itemView.findViewById(R.id.tv_coupon);
        }
    }
}
