/*
 * Lists red envelope records, one row per record with the coin amount, the user's name and avatar.
 * getLayoutId returns the same layout for every view type, and updateData casts the bound object
 * to LiveRedEnvelopesRecord and fills the row, loading the avatar through the app's image
 * provider.
 */
package qsbk.app.live.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveRedEnvelopesRecord;

public class RedEnvelopesRecordAdapter extends BaseRecyclerViewAdapter {

    public RedEnvelopesRecordAdapter(Context context, List<LiveRedEnvelopesRecord> items) {
        super(context, items);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.live_red_envelopes_record_item;
    }

    @Override
    protected void updateData(int viewType, ViewHolder vh, int position, Object object) {
        // Any other object type throws ClassCastException here, and a record with a null user
        // fails when its name is read.
        LiveRedEnvelopesRecord item = (LiveRedEnvelopesRecord) object;
        TextView tv_diamond = vh.getView(R.id.tv_diamond);
        tv_diamond.setText(String.valueOf(item.coin));
        TextView tv_name = vh.getView(R.id.tv_name);
        tv_name.setText(item.user.name);
        ImageView iv_avatar = vh.getView(R.id.iv_avatar);
        AppUtils.getInstance().getImageProvider().loadAvatar(iv_avatar, item.user.avatar);
    }
}
