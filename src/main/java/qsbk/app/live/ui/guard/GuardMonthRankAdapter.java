/*
 * Binds each GuardRankData of the monthly guard ranking to a row: the avatar from a (already
 * expanded by GuardMonthRankActivity), the name, the guard count text from ig, the formatted iy
 * value and a rank cell. A tap opens the entry's user page unless nj is 1.
 */
package qsbk.app.live.ui.guard;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.FormatUtils;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;

public class GuardMonthRankAdapter extends BaseRecyclerViewAdapter<GuardRankData> {

    public GuardMonthRankAdapter(Context context, List<GuardRankData> mItems) {
        super(context, mItems);
    }

    @Override
    protected int getLayoutId(int i) {
        return R.layout.live_guard_month_rank_item;
    }

    @Override
    protected void updateData(int i, ViewHolder holder, int i1, final GuardRankData data) {
        // A null entry leaves the recycled row showing whatever it held before.
        if (data != null) {
            SimpleDraweeView avatarView = holder.getView(R.id.avatar);
            avatarView.setImageURI(data.a);
            holder.setText(R.id.tv_name, data.n);
            holder.setText(R.id.guard_count, mContext.getString(R.string.live_guard_count_rank, data.ig));
            holder.setText(R.id.intimacy_value, FormatUtils.formatGuardNum(data.iy));

            TextView rankView = holder.getView(R.id.tv_rank);
            // Text and background are both reset on every bind because rows are recycled. Ranks 1
            // to 3 show only their drawable, while other ranks, for example r = 12, show "12" with
            // no background.
            rankView.setText("");
            switch (data.r) {
                case 1:
                    rankView.setBackgroundResource(R.drawable.live_guard_month_rank_1);
                    break;
                case 2:
                    rankView.setBackgroundResource(R.drawable.live_guard_month_rank_2);
                    break;
                case 3:
                    rankView.setBackgroundResource(R.drawable.live_guard_month_rank_3);
                    break;
                default:
                    rankView.setBackgroundResource(0);
                    rankView.setText(String.valueOf(data.r));
                    break;
            }
            // Width and margins follow r: above 99 the cell is 48dp with no margins, otherwise
            // 28dp plus 10dp on each side, so it is 48dp overall either way.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rankView.getLayoutParams();
            if (data.r > 99) {
                params.width = WindowUtils.dp2Px(48);
                params.rightMargin = 0;
                params.leftMargin = 0;
            } else {
                params.width = WindowUtils.dp2Px(28);
                params.leftMargin = params.rightMargin = WindowUtils.dp2Px(10);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    // nj equal to 1 makes the row ignore taps; the cast to Activity needs mContext
                    // to be one.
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
