/*
 * Binds each UserTask to a row with its image, title, "(count/needCount)" progress, desc and a dot
 * for status 2. It also sets an action button whose states and text come from status. A click
 * hands the task to UserTaskHandler together with a callback that refreshes the host
 * UserTaskActivity.
 */
package qsbk.app.live.ui.task;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.live.R;
import qsbk.app.live.model.UserTask;

/**
 * 用户任务子项的adapter
 */

public class UserTaskAdapter extends BaseRecyclerViewAdapter<UserTask> {
	public UserTaskAdapter(Context context, List<UserTask> data) {
		super(context, data);
	}

	@Override
	protected int getLayoutId(int viewType) {
		return R.layout.live_user_task_item;
	}

	@Override
	protected void updateData(int position, final ViewHolder holder, int viewType, final UserTask data) {
		((SimpleDraweeView) holder.getView(R.id.iv_image)).setImageURI(data.pic);
		holder.setText(R.id.tv_title, data.title);
		// For example, count 3 and needCount 5 show "(3/5)".
		holder.setText(R.id.tv_progress, String.format("(%s/%s)", data.count, data.needCount));
		holder.setText(R.id.tv_reward, data.desc);
		holder.setVisible(R.id.dot, data.status == 2);

		TextView btnAction = holder.getView(R.id.btn_action);
		// Status -1 disables the button, status 1 or 2 selects it, and only status 2 activates it.
		btnAction.setEnabled(data.status != -1);
		btnAction.setSelected(data.status == 1 || data.status == 2);
		btnAction.setActivated(data.status == 2);
		btnAction.setText(UserTask.Status.convert(data.status));

		btnAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mContext is cast to Activity, so the adapter must be built with an Activity; the
				// refresh runs only when that Activity is a UserTaskActivity.
				UserTaskHandler.handle((Activity) mContext, data, new Runnable() {
					@Override
					public void run() {
						if (mContext instanceof UserTaskActivity) {
							((UserTaskActivity) mContext).forceRefresh();
						}
					}
				});
			}
		});
	}
}
