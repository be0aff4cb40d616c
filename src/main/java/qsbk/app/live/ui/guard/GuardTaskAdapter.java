/*
 * Lists guard tasks with an image, a title and reward text, and lets the user act on unfinished
 * ones. Tasks with status 2 or -1 show a "+count" intimacy label instead of the action button. The
 * button starts the task through UserTaskHandler only when the hosting GuardActivity holds a
 * response whose own guard status is valid; otherwise a task-expired toast appears.
 */
package qsbk.app.live.ui.guard;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.live.R;
import qsbk.app.live.model.UserTask;
import qsbk.app.live.ui.task.UserTaskHandler;

public class GuardTaskAdapter extends BaseRecyclerViewAdapter<UserTask> {

    public GuardTaskAdapter(Context context, List<UserTask> list) {
        super(context, list);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.live_guard_task_item;
    }

    @Override
    protected void updateData(int viewType, ViewHolder holder, int position, final UserTask data) {
        ((SimpleDraweeView) holder.getView(R.id.iv_image)).setImageURI(data.pic);
        holder.setText(R.id.tv_title, data.title);
        holder.setText(R.id.tv_reward, data.desc);

        holder.setText(R.id.tv_intimacy, String.format("+%s", data.count));
        // The same condition, negated, controls both views, so each row shows exactly one of the
        // label and the button.
        holder.setVisible(R.id.tv_intimacy, data.status == 2 || data.status == -1);
        holder.setVisible(R.id.btn_action, !(data.status == 2 || data.status == -1));

        holder.getView(R.id.btn_action).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The context must be the GuardActivity itself; from any other context a tap does
                // nothing.
                if (mContext instanceof GuardActivity) {
                    GuardResponse response = ((GuardActivity) mContext).mGuardResponse;
                    if (response != null && response.self != null && response.self.valid) {
                        UserTaskHandler.toCompleteUserTask((Activity) mContext, data);
                    } else {
                        ToastUtil.Short(R.string.live_guard_task_expired);
                    }
                }
            }
        });
    }
}
