/*
 * Shows a list of recommended live anchors in a RecyclerView, each row with avatar, location, name
 * and online visitor count. onCreateViewHolder inflates the row layout, the ViewHolder looks up
 * its four views once, and onBindViewHolder fills them from the CommonVideo at that position.
 * Tapping a row asks the user info provider to open that live stream, then closes the current
 * screen: through toCloseLive when the host is a LivePullActivity, otherwise by finishing the
 * activity.
 */
package qsbk.app.live.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.live.R;
import qsbk.app.live.ui.LivePullActivity;

public class RecommendAnchorAdapter extends RecyclerView.Adapter<RecommendAnchorAdapter.ViewHolder> {
    private Context mContext;
    private List<CommonVideo> mItems;

    /**
     * The context is taken as an Activity because the click handler casts it back to Activity both
     * to start the live screen and to finish it.
     */
    public RecommendAnchorAdapter(Activity context, List<CommonVideo> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recommend_anchor_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CommonVideo video = mItems.get(position);
        // Rows whose video has no author are left unbound, so a recycled holder keeps whatever the
        // previous item put into it.
        if (video.author == null) return;
        //头像
        if (!TextUtils.isEmpty(video.author.headurl)) {
            // An empty head URL leaves the avatar image as it was.
            holder.ivAvatar.setImageURI(Uri.parse(video.author.headurl));
        }
        if (!TextUtils.isEmpty(video.location)) {
            holder.loc.setText(video.author.location);
            holder.loc.setVisibility(View.VISIBLE);
            // Each visibility change is also reported to VdsAgent, the growingio SDK hook, right
            // after the real setVisibility call.
            VdsAgent.onSetViewVisibility(holder.loc, View.VISIBLE);
        } else {
            holder.loc.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.loc, View.GONE);
        }
        // Name and online count use INVISIBLE rather than GONE, so they keep their space in the
        // row while the location collapses.
        if (!TextUtils.isEmpty(video.author.name)) {
            holder.name.setText(video.author.name);
            holder.name.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.name, View.VISIBLE);
        } else {
            holder.name.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(holder.name, View.INVISIBLE);
        }
        if (video.visitors_count > 0) {
            holder.onlineNum.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.onlineNum, View.VISIBLE);
            // For example 12 visitors shows "12" followed directly by the user_info_online string.
            holder.onlineNum.setText(video.visitors_count + mContext.getString(R.string.user_info_online));
        } else {
            holder.onlineNum.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(holder.onlineNum, View.INVISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                //点击观看视频
                AppUtils.getInstance().getUserInfoProvider().toLive((Activity) mContext, video);
                // The current screen is closed only after toLive has been called, so the new live
                // screen is requested first.
                if (mContext instanceof LivePullActivity) {
                    ((LivePullActivity) mContext).toCloseLive();
                } else {
                    ((Activity) mContext).finish();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mItems != null ? mItems.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView ivAvatar;
        public TextView loc;
        public TextView name;
        public TextView onlineNum;

        public ViewHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.avatar);
            loc = itemView.findViewById(R.id.location);
            name = itemView.findViewById(R.id.name);
            onlineNum = itemView.findViewById(R.id.num);
        }
    }
}
