/*
 * Shows each privilege as an icon and a label in the grid that GuardPayFragment builds. Tapping an
 * item opens a GuardPrivilegeDialog for the frame stored under key 1L in the privilege's frame
 * map. Nothing opens when the map is absent or has no entry for that key. The data parameter is
 * final so that the click listener created during binding refers to the privilege of the row being
 * bound.
 */
package qsbk.app.live.ui.guard;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.model.NoblePrivilege;
import qsbk.app.core.model.NoblePrivilegeFrame;
import qsbk.app.live.R;

public class GuardPrivilegeAdapter extends BaseRecyclerViewAdapter<NoblePrivilege> {

    public GuardPrivilegeAdapter(Context context, List<NoblePrivilege> list) {
        super(context, list);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.live_guard_privilege_item;
    }

    @Override
    protected void updateData(int viewType, ViewHolder holder, int position, final NoblePrivilege data) {
        ((SimpleDraweeView) holder.getView(R.id.iv_image)).setImageURI(data.icon);
        holder.setText(R.id.tv_title, data.label);

        holder.itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (data.frame != null) {
                    NoblePrivilegeFrame frame = data.frame.get(1L);
                    if (frame != null) {
                        GuardPrivilegeDialog dialog = new GuardPrivilegeDialog(mContext, frame);
                        dialog.show();
                        VdsAgent.showDialog(dialog);
                    }
                }
            }
        });
    }
}
