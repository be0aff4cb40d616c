/*
 * Adapter that feeds the horizontal host avatar row inside AudioRoomCardDialog. An item with s_id
 * of 0 or below shows a default placeholder and gets no click listener. Any other item shows its
 * avatar a. Tapping it closes the dialog and passes a User built from s and s_id to
 * AudioRoomActivity.onUserNameClicked.
 */
package qsbk.app.live.ui.audio;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.core.model.User;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveAdmin;

public class AudioRoomCardAdapter extends RecyclerView.Adapter<AudioRoomCardAdapter.ViewHolder> {

    private Context mContext;
    private List<LiveAdmin> mItems;
    private AudioRoomCardDialog mAudioRoomCardDialog;

    public AudioRoomCardAdapter(AudioRoomCardDialog dialog, Activity context, List<LiveAdmin> items) {
        mAudioRoomCardDialog = dialog;
        mContext = context;
        mItems = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.audio_room_card_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final LiveAdmin item = mItems.get(position);


        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.ivAvatar.getLayoutParams();
        // Only the first item gets a 15 dp left margin, giving the row its leading inset. Every
        // other position is set back to 0, so a recycled holder does not keep the margin.
        layoutParams.leftMargin = position == 0 ? WindowUtils.dp2Px(15) : 0;

        if (item.s_id <= 0) {
            // When the server returns no hosts, the dialog inserts a single empty LiveAdmin, and
            // that item is drawn here.
            holder.ivAvatar.setImageURI("res:///" + R.drawable.audio_emcee_list_default);
        } else {
            holder.ivAvatar.setImageURI(item.a);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Outside AudioRoomActivity the tap does nothing, and the dialog also stays
                    // open.
                    if (mContext instanceof AudioRoomActivity) {
                        mAudioRoomCardDialog.dismiss();
                        User user = new User();
                        user.origin = item.s;
                        user.origin_id = item.s_id;
                        user.emcee = 0;
                        ((AudioRoomActivity) mContext).onUserNameClicked(user);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mItems != null ? mItems.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView ivAvatar;

        public ViewHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.avatar);
        }
    }

}
