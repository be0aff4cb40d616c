/*
 * Binds a list of GiftData express items to grid cells that show an image, a name and a download
 * spinner. Each bind checks whether the item's frame animation resources are already downloaded
 * and hides the spinner only then, so rebinding after downloads finish updates the spinners. The
 * item id is stored as the cell tag. Every cell shares one click listener supplied by the owner,
 * which reads that tag to know which item was chosen.
 */
package qsbk.app.live.ui.audio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;
import java.util.Map;

import qsbk.app.core.model.FrameAnimationData;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.GiftResSync;
import qsbk.app.live.R;

/**
 * Description: qsbk.app.live.ui.audio.AudioRoomEmojjAdapter <br>
 * <p>
 */

public class AudioRoomEmojjAdapter extends RecyclerView.Adapter<AudioRoomEmojjAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * Kept by reference, not copied: the owning dialog fills this same list and then calls
     * notifyDataSetChanged.
     */
    private final List<GiftData> mItems;
    private final View.OnClickListener mListener;

    public AudioRoomEmojjAdapter(Context context, List<GiftData> items, View.OnClickListener listener) {
        this.mContext = context;
        this.mItems = items;
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.live_audio_room_emojj_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final GiftData gift = mItems.get(position);
        holder.image.setImageURI(gift.ig);
        holder.name.setText(gift.gn);

        // The spinner shows whenever resources are missing or their state is unknown, because
        // isExpressDownloaded returns false in those cases.
        int visibility = isExpressDownloaded(gift.gd) ? View.GONE : View.VISIBLE;
        holder.progressBar.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(holder.progressBar, visibility);

        // The id is autoboxed to Long, and the click listener checks for that type with instanceof
        // before using it.
        holder.itemView.setTag(gift.gd);
        holder.itemView.setOnClickListener(mListener);
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private boolean isExpressDownloaded(long id) {
        Map<Long, FrameAnimationData> expressAnimations = ConfigInfoUtil.instance().getExpressAnimations();
        if(expressAnimations != null && expressAnimations.containsKey(id)) {
            FrameAnimationData data = expressAnimations.get(id);
            if(data != null) {
                return !GiftResSync.isGiftResNotDownload("express_", String.valueOf(id), data.m, -1);
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero items instead of throwing.
        return mItems != null ? mItems.size() : 0;
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public class ViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView image;
        public ProgressBar progressBar;
        public TextView name;

        public ViewHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.iv_image);
            this.progressBar = view.findViewById(R.id.progress_bar);
            this.name = view.findViewById(R.id.tv_name);
        }
    }

}
