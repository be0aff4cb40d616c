/*
 * Binds one GuardRankData to each row of the guard member list built by GuardMemberRankActivity,
 * which has already expanded each entry's avatar through the "t" template before passing the list
 * here. Each row shows the avatar, name, level badges and the formatted iy value, and a tap opens
 * the entry's user page unless nj is 1.
 */
package qsbk.app.live.ui.guard;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.FormatUtils;
import qsbk.app.live.R;
import qsbk.app.live.ui.helper.LevelHelper;

public class GuardMemberRankAdapter extends BaseRecyclerViewAdapter<GuardRankData> {

    public GuardMemberRankAdapter(Context context, List<GuardRankData> mItems) {
        super(context, mItems);
    }

    @Override
    protected int getLayoutId(int i) {
        return R.layout.live_guard_member_rank_item;
    }

    @Override
    protected void updateData(int i, ViewHolder holder, int i1, final GuardRankData data) {
        if (data != null) {
            SimpleDraweeView avatarView = holder.getView(R.id.avatar);
            avatarView.setImageURI(data.a);
            holder.setText(R.id.tv_name, data.n);
            final TextView guardLevelView = holder.getView(R.id.guard_level);
            final TextView userLevelView = holder.getView(R.id.user_level);
            // Visibility is set in both branches because rows are recycled: a row that hid its
            // badges for one entry must show them again for the next entry whose nj is 0.
            if (data.nj == 0) {
                LevelHelper.setGuardLevelText(guardLevelView, data.il);
                LevelHelper.setLevelText(userLevelView, data.l, true);
                guardLevelView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(guardLevelView, View.VISIBLE);
                userLevelView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(userLevelView, View.VISIBLE);
            } else {
                guardLevelView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(guardLevelView, View.GONE);
                userLevelView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(userLevelView, View.GONE);
            }
            // iy goes through FormatUtils.formatGuardNum before display, the same as in the
            // activity's bottom row.
            holder.setText(R.id.intimacy_value, FormatUtils.formatGuardNum(data.iy));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    // Same rule as the bottom row: nj equal to 1 makes the row ignore taps. The
                    // cast below needs mContext to be an Activity.
                    if (data.nj == 1) {
                        return;
                    }
                    User user = new User();
                    user.id = data.p;
                    user.origin_id = data.b;
                    user.origin = data.s;
                    AppUtils.getInstance().getUserInfoProvider().toUserPage((Activity) mContext, user);
                }
            });
        }
    }
}
