/*
 * Shows one tab's task list. The type from the arguments picks mNewbieTasks or mDailyTasks on the
 * host UserTaskActivity, and the adapter wraps that same list object, so the host's in-place
 * refills show up here. When the host has a Slidr handle, which happens only in bottom-dialog
 * mode, slide-to-close is locked while the list is scrolled away from its top.
 */
package qsbk.app.live.ui.task;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;

import com.r0adkll.slidr.model.SlidrInterface;

import java.util.List;

import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.live.R;
import qsbk.app.live.model.UserTask;

public class UserTaskFragment extends BaseFragment {
	protected RecyclerView mRecyclerView;

	private int mTaskType;

	/**
	 * The type is kept in the arguments so it survives when the pager or the system recreates the
	 * fragment.
	 */
	public static Fragment newInstance(int type) {
		Bundle extras = new Bundle();
		extras.putInt("type", type);
		Fragment fragment = new UserTaskFragment();
		fragment.setArguments(extras);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getArguments();
		if (extras != null) {
			// When there are no arguments or no key, the type stays Newbie (0).
			mTaskType = extras.getInt("type", UserTaskActivity.UserTaskNav.Type.Newbie);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.live_user_task_fragment;
	}

	@Override
	protected void initView() {
		mRecyclerView = findViewById(R.id.recycler_view);
	}

	@Override
	protected void initData() {
		// data stays null if the host is not a UserTaskActivity or the type matches neither tab.
		List<UserTask> data = null;
		if (getActivity() instanceof UserTaskActivity) {
			if (mTaskType == UserTaskActivity.UserTaskNav.Type.Newbie) {
				data = ((UserTaskActivity) getActivity()).mNewbieTasks;
			} else if (mTaskType == UserTaskActivity.UserTaskNav.Type.Daily) {
				data = ((UserTaskActivity) getActivity()).mDailyTasks;
			}
		}
		final UserTaskAdapter adapter = new UserTaskAdapter(getActivity(), data);

		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false));
		mRecyclerView.setAdapter(adapter);
		mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.setHasFixedSize(true);
		if (getActivity() instanceof UserTaskActivity) {
			final SlidrInterface slidr = ((UserTaskActivity) getActivity()).mSlidr;
			if (slidr != null) {
				mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
						// The lock is updated only when scrolling stops; canScrollVertically(-1)
						// is true while content remains above, so slide-to-close is locked until
						// the list is back at its top.
						if (newState == RecyclerView.SCROLL_STATE_IDLE) {
							//列表到顶部时解锁滑动关闭，否则锁定
							if (recyclerView.canScrollVertically(-1)) {
								slidr.lock();
							} else {
								slidr.unlock();
							}
						}
					}
				});
			}
		}
	}
}
