/*
 * Binds a list of GiftRankData rows to the live_noble_list_item layout, one ViewHolder per row.
 * Each bind looks up the row's noble data through NobleUtil to choose the medal and avatar border,
 * sets the level and family badges, and installs a click handler that opens a user page through
 * the app's user info provider. The constructor keeps the caller's list reference rather than a
 * copy, so the owner changes that list and then calls notifyDataSetChanged.
 */
package qsbk.app.live.ui.noble;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.core.model.NobleData;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.NobleUtil;
import qsbk.app.live.R;
import qsbk.app.live.model.GiftRankData;
import qsbk.app.live.ui.helper.LevelHelper;
import qsbk.app.live.widget.family.FamilyLevelView;

public class NobleListAdapter extends RecyclerView.Adapter<NobleListAdapter.ViewHolder> {

    private List<GiftRankData> mItems;
    /**
     * Stored as a Context but cast back to Activity in the click handler, which is why the
     * constructor takes an Activity.
     */
    private Context mContext;

    public NobleListAdapter(Activity context, List<GiftRankData> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public NobleListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.live_noble_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final GiftRankData item = mItems.get(position);
        holder.ivAvatar.setImageURI(item.a);
        holder.tvName.setText(item.n);
        // When getNobleData returns null for nl, the medal is removed from the layout (GONE) but
        // the border only turns INVISIBLE, so the avatar frame keeps its space.
        NobleData data = NobleUtil.instance().getNobleData(item.nl);
        if (data != null) {
            holder.ivNl.setImageURI(data.medal);
            holder.ivNl.setVisibility(View.VISIBLE);
            // A noble entry without a border image still shows its medal; only the border view is
            // hidden.
            if (!TextUtils.isEmpty(data.avatar_border)) {
                holder.ivAvatarBorder.setImageURI(data.avatar_border);
                holder.ivAvatarBorder.setVisibility(View.VISIBLE);
            } else {
                holder.ivAvatarBorder.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.ivNl.setVisibility(View.GONE);
            holder.ivAvatarBorder.setVisibility(View.INVISIBLE);
        }
        LevelHelper.setLevelText(holder.tvLv, item.l);
        // Rows whose nj equals 1 hide the level text, and VdsAgent is told of each visibility
        // change so its tracking matches the view.
        int lvVisibility = item.nj != 1 ? View.VISIBLE : View.GONE;
        holder.tvLv.setVisibility(lvVisibility);
        VdsAgent.onSetViewVisibility(holder.tvLv, lvVisibility);
        // The family badge shows only when this is not the special app, d is non-empty and nj is
        // not 1; only then is setLevelAndName called with fl and d.
        if(AppUtils.getInstance().isSpecialApp() || TextUtils.isEmpty(item.d) || item.nj == 1) {
            holder.tvFl.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.tvFl, View.GONE);
        } else {
            holder.tvFl.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.tvFl, View.VISIBLE);
            holder.tvFl.setLevelAndName(item.fl, item.d);
        }
        // A new listener is set on every bind so a recycled view always acts on its current item;
        // rows with nj equal to 1 ignore clicks.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                if (item.nj == 1) {
                    return;
                }
                // The target user is built from p, s and b alone, which is all toUserPage
                // receives.
                User user = new User();
                user.id = item.p;
                user.origin = item.s;
                user.origin_id = item.b;
                AppUtils.getInstance().getUserInfoProvider().toUserPage((Activity) mContext, user);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing.
        return mItems != null ? mItems.size() : 0;
    }

    /**
     * Caches the view lookups once per inflated row so binding does no findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView ivAvatar, ivNl, ivAvatarBorder;
        public FamilyLevelView tvFl;
        public TextView tvName, tvLv;

        public ViewHolder(View view) {
            super(view);
            ivAvatar = view.findViewById(R.id.avatar);
            ivAvatarBorder = view.findViewById(R.id.avatar_border);
            tvName = view.findViewById(R.id.tv_name);
            ivNl = view.findViewById(R.id.iv_noble_medal);
            tvLv = view.findViewById(R.id.tv_lv);
            tvFl = view.findViewById(R.id.tv_fl);
        }
    }
}
