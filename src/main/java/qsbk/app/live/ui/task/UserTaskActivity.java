/*
 * Shows the user's task list in a tabbed pager, either as a full screen or as a panel that slides
 * up from the bottom, as chosen by the "showMode" extra. Each onResume calls forceRefresh, which
 * fetches the list and refills mNewbieTasks and mDailyTasks. It then rebuilds mItems with a Newbie
 * tab only when there are newbie tasks and a Daily tab every time, and updates the tab titles and
 * the pager. The pager's fragments read those two lists straight from this activity, so they are
 * shared state that must be filled before the adapters are notified. A bottom bar shows the piece
 * balance against the draw cost and opens the draw page in a WebActivity.
 */
package qsbk.app.live.ui.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrInterface;
import com.r0adkll.slidr.model.SlidrPosition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.magicindicator.MagicIndicator;
import qsbk.app.core.widget.magicindicator.ViewPagerHelper;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.CommonNavigator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import qsbk.app.live.R;
import qsbk.app.live.model.UserTask;

public class UserTaskActivity extends BaseActivity implements EmptyPlaceholderView.OnEmptyClickListener, View.OnClickListener {
	public static final int SHOW_MODE_NORMAL = 0; //模式－顺方向叠加
	public static final int SHOW_MODE_BOTTOM_DIALOG = 1; //模式－由底部向上叠加
	private ViewPager mPager;
	private MagicIndicator mTabs;
	private UserTaskPagerAdapter mAdapter;
	/**
	 * Title views are kept by tab index so that showRedDotOnTabs gets the same view the navigator
	 * displays; a cached view is reused and only its text is reset.
	 */
	private Map<Integer, SimplePagerTitleView> mPagerTitleViewCache = new HashMap<>();

	/**
	 * One tab: type picks which task list its fragment shows, and title is the tab label.
	 */
	static class UserTaskNav {
		public UserTaskNav(int type, String title) {
			this.type = type;
			this.title = title;
		}

		public interface Type {
			int Newbie = 0;
			/**
			 * These values go to UserTaskFragment.newInstance and are matched there to choose
			 * mNewbieTasks or mDailyTasks.
			 */
			int Daily = Newbie + 1;
		}

		public int type;
		public String title;
	}

	private List<UserTaskNav> mItems = new ArrayList<>();
	protected List<UserTask> mNewbieTasks = new ArrayList<>();//新手任务
	protected List<UserTask> mDailyTasks = new ArrayList<>();//日常任务

	private EmptyPlaceholderView mEmptyView;
	private View mDrawTips;
	private TextView tvReward;
	private TextView btnDraw;

	/**
	 * Both URLs start from constants and are replaced by server values on each successful refresh;
	 * when a key is absent, optString keeps the current value.
	 */
	private String helpUrl = UrlConstants.LIVE_USER_TASK_HELP;
	private String mPieceDrawUrl = UrlConstants.LIVE_USER_TASK_PIECE_DRAW;
	private int mPieceBalance = 0, mPiece4Draw = 0;

	/**
	 * Set only in bottom-dialog mode and null otherwise; UserTaskFragment checks for null before
	 * it locks or unlocks it.
	 */
	protected SlidrInterface mSlidr;

	public void onCreate(Bundle savedInstanceState) {
		// When the extra is absent, normal mode is used.
		mShowMode = getIntent().getIntExtra("showMode", SHOW_MODE_NORMAL);
		//must before onCreate()

		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(R.color.transparent);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.live_user_task_activity;
	}

	@Override
	protected void initView() {
		setUp();

		setTitle(getString(R.string.user_task_title));

		//默认的帮助按钮属性
		ImageView ivAction = findViewById(R.id.iv_action);
		if (ivAction != null) {
			ivAction.setVisibility(View.VISIBLE);
			ivAction.setImageResource(R.drawable.live_user_task_help);
			ivAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WebActivity.launch(getActivity(), helpUrl);
				}
			});
		}

		View placeholder = findViewById(R.id.dialog_placeholder);
		if (placeholder != null) {
			placeholder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This goes through the overridden finish, so the result code and the
					// bottom-dialog exit animation still apply.
					finish();
				}
			});
		}

		mEmptyView = findViewById(R.id.empty);
		// In bottom-dialog mode the header is hidden, the tap-to-close placeholder is shown, and
		// the pager container gets its own background with 12dp of top padding. Slidr is attached
		// at TOP with edge(false) and a fully transparent scrim, and its handle is kept in mSlidr
		// so that fragments can lock it.
		if (isBottomDialogShowMode()) {
			View header = findViewById(R.id.header);
			if (header != null) {
				header.setVisibility(View.GONE);
			}
			if (placeholder != null) {
				placeholder.setVisibility(View.VISIBLE);
			}
			View pagerContainer = findViewById(R.id.pager_container);
			if (pagerContainer != null) {
				pagerContainer.setBackgroundResource(R.drawable.live_user_task_bottom_dialog_bg);
				pagerContainer.setPadding(0, WindowUtils.dp2Px(12), 0, 0);
			}
			mSlidr = Slidr.attach(this, AppUtils.getSlidrConfigBuilder()
					.edge(false).position(SlidrPosition.TOP)
					.sensitivity(1f)
					.scrimColor(0)
					.scrimStartAlpha(0f)
					.build());
		} else {
			Slidr.attach(this, AppUtils.getEdgeSlidrConfig());
		}

		// initBottomBar does not null-check its views, and forceRefresh's callback uses mDrawTips
		// and tvReward, so the layout must contain them.
		initBottomBar();
	}

	@Override
	protected void initData() {
		// The adapter starts with no pages because mItems is empty until the first refresh
		// succeeds.
		mAdapter = new UserTaskPagerAdapter(getSupportFragmentManager());
		mPager = findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		// A limit of 2 keeps both possible tabs alive.
		mPager.setOffscreenPageLimit(2);
		mPager.addOnPageChangeListener(mAdapter);

		CommonNavigatorAdapter adapter = new CommonNavigatorAdapter() {
			@Override
			public int getCount() {
				// The count is read live from mItems, so notifying the navigator picks up a
				// changed tab list.
				return mItems.size();
			}

			@Override
			public IPagerTitleView getTitleView(Context context, final int index) {
				SimplePagerTitleView titleView = mPagerTitleViewCache.get(index);
				if (titleView == null) {
					titleView = new SimplePagerTitleView(getActivity());
					titleView.setId(index);
					titleView.setTextSize(16);
					titleView.setNormalColor(context.getResources().getColor(R.color.text_content));
					titleView.setSelectedColor(context.getResources().getColor(R.color.text_title));
					titleView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The index is captured when the view is created; tabs are only added
							// at index 0 or at the end, so cached index 0 stays on the first page.
							mPager.setCurrentItem(index);
						}
					});
					mPagerTitleViewCache.put(index, titleView);
				}
				// Reusing by index means the title follows mItems; for example, if newbie tasks
				// vanish, the view cached at index 0 is relabelled with the Daily title.
				titleView.setText(mItems.get(index).title);

				return titleView;
			}

			@Override
			public IPagerIndicator getIndicator(Context context) {
				LinePagerIndicator indicator = new LinePagerIndicator(context);
				// MODE_EXACTLY with equal 5dp width and height and a 3dp radius draws a small dot
				// 8dp above the bottom.
				indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
				indicator.setLineHeight(WindowUtils.dp2Px(5));
				indicator.setLineWidth(WindowUtils.dp2Px(5));
				indicator.setRoundRadius(WindowUtils.dp2Px(3));
				indicator.setYOffset(WindowUtils.dp2Px(8));
				indicator.setStartInterpolator(new AccelerateInterpolator());
				indicator.setEndInterpolator(new DecelerateInterpolator());
				indicator.setColors(context.getResources().getColor(R.color.text_title));
				return indicator;
			}
		};

		CommonNavigator navigator = new CommonNavigator(getActivity());
		navigator.setAdjustMode(true);
		navigator.setAdapter(adapter);

		mTabs = findViewById(R.id.tabs);
		mTabs.setNavigator(navigator);
		// Binding makes the indicator follow the pager's scrolling and selection.
		ViewPagerHelper.bind(mTabs, mPager);
	}

	private void initBottomBar() {
		mDrawTips = findViewById(R.id.iv_to_draw_tips);
		mDrawTips.setOnClickListener(this);
		tvReward = findViewById(R.id.tv_reward);
		btnDraw = findViewById(R.id.btn_draw);
		btnDraw.setActivated(true);
		btnDraw.setSelected(true);
		btnDraw.setOnClickListener(this);
	}

	/**
	 * Read only through isBottomDialogShowMode, which initView, finish and isStatusBarTransparent
	 * use.
	 */
	private int mShowMode;

	protected boolean isBottomDialogShowMode() {
		return mShowMode == SHOW_MODE_BOTTOM_DIALOG;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on every resume picks up progress from pages opened here, such as the draw
		// page or a task's action.
		forceRefresh();
	}

	public void forceRefresh() {
		NetRequest.getInstance().get(UrlConstants.LIVE_USER_TASK_LIST, new Callback() {
			@Override
			public void onPreExecute() {
				// The spinner appears only before any tabs exist; later refreshes keep the current
				// content visible.
				if (mItems.isEmpty())
					mEmptyView.showProgressBar();
			}

			@Override
			public void onSuccess(BaseResponse response) {
				mEmptyView.hide();

				helpUrl = response.parent.optString("intro", helpUrl);
				mPieceDrawUrl = response.parent.optString("pieceDrawURL", mPieceDrawUrl);
				// A non-empty value that isValidUrl rejects is treated as a path and prefixed with
				// API_DOMAIN; for example "/draw" becomes API_DOMAIN + "/draw".
				if (!TextUtils.isEmpty(mPieceDrawUrl) && !UrlConstants.isValidUrl(mPieceDrawUrl)) {
					mPieceDrawUrl = UrlConstants.API_DOMAIN + mPieceDrawUrl;
				}
				mPieceBalance = response.parent.optInt("pieceBalance", mPieceBalance);
				mPiece4Draw = response.parent.optInt("piece4draw", mPiece4Draw);
				// user_task_progress is formatted with the balance first and then the cost.
				tvReward.setText(getString(R.string.user_task_progress, mPieceBalance, mPiece4Draw));
				// mItems is rebuilt from scratch, so there are one or two tabs: with no newbie
				// tasks there is only Daily, and showRedDotOnTabs then hides the tab bar.
				mItems.clear();

				// The lists are cleared and refilled in place instead of replaced, because each
				// UserTaskAdapter holds these same list objects.
				mNewbieTasks.clear();

				List<UserTask> data = response.getListResponse("newbieTasks", new TypeToken<List<UserTask>>() {
				});
				if (data != null && !data.isEmpty()) {
					mNewbieTasks.addAll(data);
				}
				if (!mNewbieTasks.isEmpty()) {
					mItems.add(0, new UserTaskNav(UserTaskNav.Type.Newbie, getString(R.string.user_task_title_new)));
				}

				mDailyTasks.clear();
				data = response.getListResponse("dailyTasks", new TypeToken<List<UserTask>>() {
				});
				if (data != null && !data.isEmpty()) {
					mDailyTasks.addAll(data);
				}
				mItems.add(new UserTaskNav(UserTaskNav.Type.Daily, getString(R.string.user_task_title_normal)));


				// Red dots are set before the pager is notified; showRedDotOnTabs asks the
				// navigator for each title view, which creates and caches any missing ones.
				showRedDotOnTabs();
				// Because getItemPosition returns POSITION_NONE, this recreates every fragment,
				// and each one binds again to the refilled lists.
				mAdapter.notifyDataSetChanged();

				// The draw hint appears once the balance reaches the cost, for example 10 against
				// 10; it is the arrow tip, or the mask when "neverreceiv" is true.
				if (mPieceBalance >= mPiece4Draw) {
					//有抽奖机会
					if (!response.getSimpleDataBoolean("neverreceiv")) {
						//有抽奖机会且领取过奖励了
						mDrawTips.setVisibility(View.VISIBLE);
					} else {
						//有抽奖机会，但是一次都没领取过，则指向奖励header，增加临时mask，提高触发提示
						final ViewGroup root = findViewById(android.R.id.content);
						// A mask is inflated and added on a refresh that meets this condition when
						// none is already showing, and the mask removes itself when tapped.
						if (root != null && (mMaskLayer == null || mMaskLayer.getParent() == null)) {
							mMaskLayer = LayoutInflater.from(getActivity()).inflate(R.layout.live_user_task_mask_layer, null);
							mMaskLayer.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Removing the mask clears its parent, so a later qualifying
									// refresh can add it again.
									root.removeView(mMaskLayer);
								}
							});
							root.addView(mMaskLayer);
						}
					}
				}
			}

			@Override
			public void onFailed(int statusCode, String description) {
				// This activity is the retry listener, so tapping the error view runs forceRefresh
				// through onEmptyClick.
				mEmptyView.showError(getActivity(), statusCode, description, UserTaskActivity.this);
			}
		});
	}

	/**
	 * Returns on the first task with status 2 and false for an empty list; status 2 is also what
	 * shows a row's dot in UserTaskAdapter.
	 */
	private boolean hasDoneTask(List<UserTask> tasks) {
		for (UserTask task : tasks) {
			if (task.status == 2) {
				return true;
			}
		}
		return false;
	}

	public void showRedDotOnTabs() {
		boolean doneTip = false;
		for (int i = 0; i < mItems.size(); ++i) {
			UserTaskNav item = mItems.get(i);
			// doneTip is set again for every tab, so one tab's result never carries over to the
			// next.
			switch (item.type) {
				case UserTaskNav.Type.Newbie:
					doneTip = hasDoneTask(mNewbieTasks);
					break;
				case UserTaskNav.Type.Daily:
					doneTip = hasDoneTask(mDailyTasks);
					break;
				default:
					doneTip = false;
					break;
			}

			// Going through the navigator's adapter returns the cached title view, creating it if
			// needed, so the background lands on the view that is shown.
			SimplePagerTitleView titleView = (SimplePagerTitleView) ((CommonNavigator) mTabs.getNavigator()).getAdapter().getTitleView(this, i);
			if (doneTip) {
				titleView.setBackgroundDrawable(ContextCompat.getDrawable(AppUtils.getInstance().getAppContext(),
						R.drawable.live_user_task_pager_title_tips_bg));
			} else {
				titleView.setBackgroundDrawable(null);
			}
		}

		//刷新导航标题
		mTabs.getNavigator().notifyDataSetChanged();

		//如果只有一个tab的隐藏
		mTabs.setVisibility(mItems.size() <= 1 ? View.GONE : View.VISIBLE);
	}

	//临时mask view，用点击mask揭开
	private View mMaskLayer;

	@Override
	public void onClick(View v) {
		// The arrow tip and the draw button both open the draw page, and the tip stays hidden
		// until a refresh shows it again.
		if (v.getId() == R.id.iv_to_draw_tips || v.getId() == R.id.btn_draw) {
			WebActivity.launch(getActivity(), mPieceDrawUrl);
			mDrawTips.setVisibility(View.GONE);
		}
	}

	/**
	 * Pages come from mItems, and getItem builds a new fragment that carries only the tab type.
	 */
	private class UserTaskPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

		public UserTaskPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mItems.get(position).title;
		}

		@Override
		public Fragment getItem(int position) {
			return UserTaskFragment.newInstance(mItems.get(position).type);
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Needed because the page at position 0 can switch between Newbie and Daily from one
			// refresh to the next.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	@Override
	public void onEmptyClick(View view) {
		forceRefresh();
	}

	@Override
	public void finish() {
		// RESULT_OK is set only when no task in either list has status 2; otherwise the activity's
		// default result (RESULT_CANCELED) is returned.
		if (!hasDoneTask(mNewbieTasks) && !hasDoneTask(mDailyTasks)) {
			setResult(Activity.RESULT_OK);
		}
		super.finish();

		// The roll-down exit matches the roll_up entry that launch plays in bottom-dialog mode.
		if (isBottomDialogShowMode()) {
			overridePendingTransition(R.anim.still_when_down, R.anim.roll_down);
		}
	}

	@Override
	protected boolean isStatusBarTransparent() {
		// The status bar is transparent only in bottom-dialog mode.
		return isBottomDialogShowMode();
	}

	public static void launch(Context context) {
		// The -1 request code is not used, because normal mode goes through startActivity.
		launch(context, SHOW_MODE_NORMAL, -1);
	}

	public static void launch(Context context, int showMode, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(context, UserTaskActivity.class);
		intent.putExtra("showMode", showMode);
		// A result and the slide-up animation are used only for an Activity caller in
		// bottom-dialog mode; any other case starts the activity plainly.
		if (context instanceof Activity && showMode == SHOW_MODE_BOTTOM_DIALOG) {
			Activity activity = (Activity) context;
			activity.startActivityForResult(intent, requestCode);
			activity.overridePendingTransition(R.anim.roll_up, R.anim.still_when_down);
		} else {
			context.startActivity(intent);
		}
	}
}
