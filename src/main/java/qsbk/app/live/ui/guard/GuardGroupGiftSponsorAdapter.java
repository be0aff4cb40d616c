/*
 * RecyclerView adapter for a list of sponsor users that uses one row layout and shows only each
 * user's avatar. The base adapter holds the list and calls updateData for each row.
 */
package qsbk.app.live.ui.guard;

import android.content.Context;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.model.User;
import qsbk.app.live.R;

public class GuardGroupGiftSponsorAdapter extends BaseRecyclerViewAdapter<User> {

    public GuardGroupGiftSponsorAdapter(Context context, List<User> data) {
        super(context, data);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.live_guard_group_gift_sponsor_item;
    }

    /**
     * Binds the avatar of the user at this position into the row's image view; no other user field
     * is shown.
     */
    @Override
    protected void updateData(int viewType, ViewHolder holder, int position, User item) {
        ((SimpleDraweeView)holder.getView(R.id.iv_image)).setImageURI(item.getAvatar());
    }

}
