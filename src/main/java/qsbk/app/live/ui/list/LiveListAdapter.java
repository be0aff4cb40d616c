/*
 * Binds a list of live or audio rooms to grid cards for a RecyclerView, with an optional header
 * view placed at adapter position 0. The header does not add to the count: getItemCount returns
 * only the list size, so the caller must reserve a placeholder item at index 0 whenever a header
 * is set. Each bound card sizes its own height, loads the cover and stream, shows decoration and
 * level badges, reports a show event, and forwards clicks to an AdapterView-style listener with
 * the bound position.
 */
package qsbk.app.live.ui.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;
import qsbk.app.live.ui.helper.LevelHelper;
import qsbk.app.live.widget.player.AutoPlayVideoView;

/**
 * Position 0 is a header only while mHeaderView is non-null; every other position, and position 0
 * without a header, is a room card.
 */
public class LiveListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_LIVE = 2;
    private Context mContext;
    private List<CommonVideo> mItems;
    private View mHeaderView = null;
    private AdapterView.OnItemClickListener mListener;
    /**
     * Card height is half the screen width less 32dp of margins, scaled by 196/172 in integer
     * steps. For example, at 1080px wide and 3x density it is (1080 - 96) / 2 = 492, then 492 *
     * 196 / 172 = 560.
     */
    private int mLiveItemHeight = (WindowUtils.getScreenWidth() - WindowUtils.dp2Px(32)) / 2 * 196 / 172;
    /**
     * Passed to the stat service with every show and click event.
     */
    private String discover_type;

    public LiveListAdapter(Context context, List<CommonVideo> mItems, String type) {
        this.mItems = mItems;
        this.mContext = context;
        this.discover_type = type;
    }

    /**
     * Takes effect through getItemViewType on the next layout or bind; null turns position 0 back
     * into a card.
     */
    public void addHeaderView(View headerView) {
        mHeaderView = headerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LIVE) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_live_video, parent, false);
            return new LiveViewHolder(itemView);
        } else if (viewType == TYPE_HEADER) {
            // ViewHolder is abstract, so an empty anonymous subclass wraps the header view as-is.
            return new RecyclerView.ViewHolder(mHeaderView) {};
        } else {
            // Only TYPE_LIVE and TYPE_HEADER can come from getItemViewType, so any other type is a
            // programming error.
            throw new RuntimeException("there is no type that matches the type: " + viewType);
        }
    }

    public class LiveViewHolder extends RecyclerView.ViewHolder {
        public AutoPlayVideoView mImage;
        public TextView mContent;
        public TextView mLocation;
        public TextView mNumTv;
        public SimpleDraweeView mDecView;
        public SimpleDraweeView mDecView1;
        public SimpleDraweeView mAvatar;
        public TextView mUserName;
        public TextView liveGiftAnchorLv;

        /**
         * Cover images are forced square and drawn without the play icon; playback itself is
         * driven from outside through the view with id iv_image.
         */
        public LiveViewHolder(View view) {
            super(view);
            mImage = view.findViewById(R.id.iv_image);
            mImage.setAspectRatio(1.0f);
            mImage.setHidePlayIcon(true);
            mLocation = view.findViewById(R.id.tv_location);

            mContent = view.findViewById(R.id.tv_content);
            mUserName = view.findViewById(R.id.tv_username);
            mNumTv = view.findViewById(R.id.tv_num);

            mDecView = view.findViewById(R.id.dec_view);
            mDecView1 = view.findViewById(R.id.dec_view_1);
            mAvatar = view.findViewById(R.id.sd_avatar);

            liveGiftAnchorLv = view.findViewById(R.id.live_gift_anchor_lv);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final int type = getItemViewType(position);
        // The header view is built and filled by its owner, so there is nothing to bind here.
        if (type == TYPE_HEADER) {

        } else if (type == TYPE_LIVE) {
            // The bounds check lets a stale or out-of-range position bind nothing instead of
            // throwing.
            final CommonVideo item = position >= 0 && position < mItems.size() ? mItems.get(position) : null;
            if (item == null) {
                return;
            }

            LiveViewHolder vh = (LiveViewHolder) holder;
            // Height is set on each bind so every card in the grid keeps the computed card height.
            vh.itemView.getLayoutParams().height = mLiveItemHeight;
            vh.mLocation.setText(item.location);
            vh.mNumTv.setText(item.getVisitorsCount());
            vh.mImage.loadCover(item.getThumbUrl());
            // Audio rooms get a null video path, so only live rooms have a stream to auto-play.
            vh.mImage.setVideoPath(item.isAudioRoom()?null:item.getLiveUrl());
            vh.mContent.setText(item.getContent());

            // Zero decoration URLs hides both views, one shows only the first, and two or more
            // show the first two; the rest are ignored.
            if (item.list_dec_url2 != null && item.list_dec_url2.length > 0) {
                vh.mDecView.setVisibility(View.VISIBLE);
                vh.mDecView.setImageURI(item.list_dec_url2[0]);
                if (item.list_dec_url2.length > 1) {
                    vh.mDecView1.setVisibility(View.VISIBLE);
                    vh.mDecView1.setImageURI(item.list_dec_url2[1]);
                } else {
                    vh.mDecView1.setVisibility(View.GONE);
                }
            } else {
                vh.mDecView.setVisibility(View.GONE);
                vh.mDecView1.setVisibility(View.GONE);
            }
            if (item.author != null) {
                vh.mUserName.setText(item.author.name);
            }

            // The anchor level badge shows only for non-audio rooms with a level above zero, and
            // each visibility change is also reported to VdsAgent.
            if (item.author != null && item.author.level_anchor > 0 && !item.isAudioRoom()) {
                LevelHelper.setAnchorLevelText(vh.liveGiftAnchorLv, item.author.level_anchor, true);
                vh.liveGiftAnchorLv.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(vh.liveGiftAnchorLv, View.VISIBLE);
            } else {
                vh.liveGiftAnchorLv.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(vh.liveGiftAnchorLv, View.GONE);
            }

            final CommonVideo video = item;
            // The click handler captures the position from bind time and passes it as the
            // AdapterView position, with a null parent and an id of 0.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    AppUtils.getInstance().getUserInfoProvider().getStatService().onUserClickEvent(video.author, discover_type);
                    if (mListener != null) {
                        mListener.onItemClick(null, v, position, 0);
                    }
                }
            });
            // A show event is sent on every bind, so a card scrolled back into view is reported
            // again.
            AppUtils.getInstance().getUserInfoProvider().getStatService().onUserShowEvent(item.author, discover_type);
        }
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return mHeaderView != null && position == 0 ? TYPE_HEADER : TYPE_LIVE;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }
}
