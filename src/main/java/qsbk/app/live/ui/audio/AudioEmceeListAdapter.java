/*
 * Shows the room's emcee list inside AudioEmceeListDialog and lets the user remove an entry after
 * confirming. Each row's cancel control opens a confirmation dialog. Confirming removes the item
 * from the list it shares with the dialog and refreshes the dialog's title and empty view. When
 * hosted by AudioRoomActivity, it also passes a User with emcee set to 0 to that activity's
 * onRequestEmceeMic.
 */
package qsbk.app.live.ui.audio;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.core.model.User;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.SimpleDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveAdmin;
import qsbk.app.live.ui.helper.LevelHelper;

public class AudioEmceeListAdapter extends RecyclerView.Adapter<AudioEmceeListAdapter.ViewHolder> {
    private AudioEmceeListDialog mAudioEmceeListDialog;
    /**
     * This is the same list object the dialog owns and refills, so changes made by either side are
     * seen by both. It may be null, which getItemCount treats as an empty list.
     */
    private List<LiveAdmin> mItems;
    private Context mContext;

    /**
     * The dialog passed here should be the one that owns items, because a removal calls back into
     * it to redraw the title and the empty state.
     */
    public AudioEmceeListAdapter(AudioEmceeListDialog dialog, Activity context, List<LiveAdmin> items) {
        this.mAudioEmceeListDialog = dialog;
        this.mContext = context;
        this.mItems = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.audio_emcee_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final LiveAdmin item = mItems.get(position);

        holder.ivAvatar.setImageURI(item.a);
        holder.tvName.setText(item.n);
        LevelHelper.setAnchorLevelText(holder.tvLv, item.la);
        // The listener captures the item bound to this row at bind time, so the confirmation acts
        // on that object rather than re-reading the position when clicked.
        holder.tvCancelAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
                    @Override
                    public void onPositiveActionClicked(DialogFragment fragment) {
                        super.onPositiveActionClicked(fragment);
                        requestAddOrCancelAdmin(item);
                    }

                    @Override
                    public void onNegativeActionClicked(DialogFragment fragment) {
                        super.onNegativeActionClicked(fragment);
                    }
                };

                builder.message(mContext.getString(R.string.emcee_cancel_hint))
                        .positiveAction(mContext.getString(R.string.setting_confirm))
                        .negativeAction(mContext.getString(R.string.setting_cancel));

                // This cast requires the context to be a BaseActivity. Only the positive action
                // performs the removal; the negative action just closes the dialog.
                AppUtils.showDialogFragment((BaseActivity) mContext, builder);
            }
        });
    }

    /**
     * The local list is updated before anything else, so the dialog's title and empty view reflect
     * the removal at once, since refreshTitle reads size() from the same shared list. For example,
     * with 3 emcees and a maximum of 10, confirming one leaves the title formatted with 2 and 10.
     * Outside AudioRoomActivity, only the local list and views change.
     */
    private void requestAddOrCancelAdmin(final LiveAdmin admin) {
        ToastUtil.Short(mContext.getString(R.string.audio_room_emcee_canceled, admin.n));
        mItems.remove(admin);
        notifyDataSetChanged();
        mAudioEmceeListDialog.refreshTitle();
        mAudioEmceeListDialog.refreshEmptyView();

        if (mContext instanceof AudioRoomActivity) {
            User user = new User();
            user.origin = admin.s;
            user.origin_id = admin.s_id;
            user.emcee = 0;
            ((AudioRoomActivity) mContext).onRequestEmceeMic(user);
        }
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView ivAvatar;
        public TextView tvName, tvLv, tvCancelAdmin;

        public ViewHolder(View itemview) {
            super(itemview);
            ivAvatar = itemview.findViewById(R.id.avatar);
            tvName = itemview.findViewById(R.id.tv_name);
            tvLv = itemview.findViewById(R.id.tv_lv);
            tvCancelAdmin = itemview.findViewById(R.id.tv_cancel_admin);
        }
    }
}
