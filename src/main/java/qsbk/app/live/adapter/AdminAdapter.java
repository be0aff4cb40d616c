/*
 * Lists a live room's admins in a dialog, each row with avatar, name and a revoke button. A revoke
 * sends a live message through the hosting LiveBaseActivity, removes the entry from the list in
 * place and asks the dialog to update its title and empty view. The list passed in is changed
 * directly, so any other holder of it sees each removal.
 */
package qsbk.app.live.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveAdmin;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.widget.live.AdminListDialog;

/**
 * The room's admins; the anchor can revoke one, which tells the room and updates the list.
 */
public class AdminAdapter extends RecyclerView.Adapter<AdminAdapter.ViewHolder> {
    private final AdminListDialog mDialog;
    private final BaseActivity mActivity;
    private final List<LiveAdmin> mItems;

    public AdminAdapter(AdminListDialog dialog, BaseActivity activity, List<LiveAdmin> items, long roomId) {
        mDialog = dialog;
        mActivity = activity;
        mItems = items;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_live_admin, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final LiveAdmin admin = mItems.get(position);
        AppUtils.getInstance().getImageProvider().loadAvatar(holder.avatar, admin.a);
        holder.name.setText(admin.n);
        holder.revoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, because
                // earlier removals shift the rows; NO_POSITION means the row is no longer bound,
                // and the click is dropped.
                int adapterPosition = holder.getAdapterPosition();
                // Sending the message needs a LiveBaseActivity; with any other activity the click
                // does nothing.
                if (adapterPosition == RecyclerView.NO_POSITION || !(mActivity instanceof LiveBaseActivity)) {
                    return;
                }
                LiveBaseActivity activity = (LiveBaseActivity) mActivity;
                // The message carries the anchor's origin id and the admin's s_id and s, with
                // createAdminMessage's flag set to false, and is sent before the row is removed.
                activity.sendLiveMessageAndRefreshUI(LiveMessage.createAdminMessage(activity.mUser.getOriginId(), admin.s_id, admin.s, false));
                // Removal and notifyItemRemoved use the same index so the adapter stays in step
                // with the list; the dialog refreshes afterwards so its title and empty view see
                // the new size.
                mItems.remove(adapterPosition);
                notifyItemRemoved(adapterPosition);
                mDialog.refreshTitle();
                mDialog.refreshEmptyView();
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView avatar;
        final TextView name;
        final TextView revoke;

        ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_avatar);
            name = itemView.findViewById(R.id.tv_name);
            revoke = itemView.findViewById(R.id.btn_revoke);
        }
    }
}
