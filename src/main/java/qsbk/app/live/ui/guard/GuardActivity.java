/*
 * Shows an anchor's guard screen, either full screen or as a bottom sheet, chosen by the
 * "showMode" extra. The anchor comes from the "anchor" extra or, failing that, from a numeric
 * "userId"; without a usable anchor the activity closes at once. Each resume calls forceRefresh,
 * which fetches the guard data, fills the header counts and rebuilds mItems. mItems is the single
 * tab list that both the title navigator and UserTaskPagerAdapter read, so both are notified after
 * every rebuild. The static launch helpers set the extras and pick the transition for each mode.
 */
package qsbk.app.live.ui.guard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrInterface;
import com.r0adkll.slidr.model.SlidrPosition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.FormatUtils;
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
import qsbk.app.live.presenter.PayPresenter;

public class GuardActivity extends BaseActivity implements EmptyPlaceholderView.OnEmptyClickListener, View.OnClickListener {
    public static final int SHOW_MODE_NORMAL = 0;
    public static final int SHOW_MODE_BOTTOM_DIALOG = 1;

    /**
     * Filled by intent injection and again in initData; used only when no "anchor" extra is
     * present.
     */
    public String userId;

    /**
     * Latest parsed guard data; null until the first successful forceRefresh, so the help button
     * does nothing before then.
     */
    protected GuardResponse mGuardResponse;
    protected PayPresenter mPayPresenter;

    protected User mAnchor;
    public ViewPager mPager;
    public SlidrInterface mSlidrInterface;

    private MagicIndicator mTabs;

    /**
     * Title views keyed by tab index, reused across navigator refreshes so only their text is
     * reset.
     */
    private Map<Integer, SimplePagerTitleView> mPagerTitleViewCache = new HashMap<>();
    private UserTaskPagerAdapter mAdapter;
    /**
     * Ordered tab list, rebuilt by forceRefresh; its size and order decide both the tab titles and
     * which fragment each page holds.
     */
    private List<GuardNav> mItems = new ArrayList<>();
    private EmptyPlaceholderView mEmptyView;
    private int mShowMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so isBottomDialogShowMode already returns the right value if
        // the base class calls initView, initData or isStatusBarTransparent during its own
        // onCreate.
        mShowMode = getIntent().getIntExtra("showMode", SHOW_MODE_NORMAL);

        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_guard_activity;
    }

    @Override
    protected void initView() {
        // One listener shared by whichever help button is visible in the current mode.
        View.OnClickListener helpClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (mGuardResponse != null)
                    WebActivity.launch(GuardActivity.this.getActivity(), mGuardResponse.ruleUrl);
            }
        };
        ImageView help = findViewById(R.id.iv_help);
        help.setOnClickListener(helpClick);

        // Bottom-sheet mode has no title bar and can be closed by a swipe that starts anywhere,
        // with a transparent scrim. Normal mode uses the edge-swipe config instead.
        if (isBottomDialogShowMode()) {
            View header = findViewById(R.id.header); // 透明背景时，隐藏掉此标题栏
            header.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(header, View.GONE);

            mSlidrInterface = Slidr.attach(this, AppUtils.getSlidrConfigBuilder()
                    .edge(false)
                    .position(SlidrPosition.TOP)
                    .sensitivity(1f)
                    .scrimColor(Color.TRANSPARENT)
                    .scrimStartAlpha(0f)
                    .build());
        } else {
            setUp();
            setTitle(getString(R.string.live_guard));

            findViewById(R.id.container_content).setBackgroundResource(R.drawable.live_guard_gradient_bg2);
            // In normal mode the help action moves from iv_help to the title bar's iv_action
            // button, which gets the same listener.
            help.setVisibility(View.GONE);
            help = findViewById(R.id.iv_action);
            help.setVisibility(View.VISIBLE);
            help.setImageResource(R.drawable.live_user_task_help);
            help.setOnClickListener(helpClick);

            mSlidrInterface = Slidr.attach(this, AppUtils.getEdgeSlidrConfig());
        }
        // Tapping the area outside the content closes the screen.
        findViewById(R.id.dialog_placeholder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });

        mEmptyView = findViewById(R.id.empty);

        findViewById(R.id.tv_guard_count).setOnClickListener(this);
        findViewById(R.id.tv_guard_tips).setOnClickListener(this);
        findViewById(R.id.tv_intimacy).setOnClickListener(this);
        findViewById(R.id.tv_intimacy_tips).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            userId = intent.getStringExtra("userId");
            mAnchor = (User) getIntent().getSerializableExtra("anchor");
        }
        // Fallback for callers that pass only an id: for example, userId "12345" gives a User with
        // id 12345 and origin 2. A non-numeric or empty userId leaves mAnchor null.
        if (mAnchor == null && !TextUtils.isEmpty(userId) && TextUtils.isDigitsOnly(userId)) {
            mAnchor = new User();
            mAnchor.id = Long.parseLong(userId);
            mAnchor.origin = 2;
        }
        // Every request below sends the anchor's origin and origin id, so without them there is
        // nothing to load.
        if (mAnchor == null || mAnchor.getOriginId() == 0) {
            finish();
            return;
        }

        // The header is drawn at once only when both name and avatar are already known; otherwise
        // it waits for the user-info request.
        if (TextUtils.isEmpty(mAnchor.getName()) || TextUtils.isEmpty(mAnchor.getAvatar())) {
            onLoadAnchorInfo();
        } else {
            onUpdateAnchorInfo();
        }
        mAdapter = new UserTaskPagerAdapter(getSupportFragmentManager());
        mPager = findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        // A limit of 2 keeps every tab page alive, since at most two tabs are ever built.
        mPager.setOffscreenPageLimit(2);
        mPager.addOnPageChangeListener(mAdapter);

        CommonNavigatorAdapter navigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mItems.size();
            }

            @Override
            public IPagerTitleView getTitleView(final Context context, final int index) {
                // Views are created once per index; text is reapplied on every call because mItems
                // may have changed since the last refresh.
                SimplePagerTitleView titleView = mPagerTitleViewCache.get(index);
                if (titleView == null) {
                    titleView = new SimplePagerTitleView(getActivity());
                    titleView.setId(index);
                    titleView.setTextSize(16);
                    titleView.setNormalColor(context.getResources().getColor(R.color.transparent_50_percent_white));
                    titleView.setSelectedColor(context.getResources().getColor(R.color.white));
                    titleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            mPager.setCurrentItem(index);
                        }
                    });
                    mPagerTitleViewCache.put(index, titleView);
                }
                titleView.setText(mItems.get(index).title);
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // The indicator line is 3dp high and 4dp wide with 3dp rounded ends, and is tinted
                // white.
                indicator.setMode(2);
                indicator.setLineHeight(WindowUtils.dp2Px(3));
                indicator.setLineWidth(WindowUtils.dp2Px(4));
                indicator.setRoundRadius(WindowUtils.dp2Px(3));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator());
                indicator.setColors(context.getResources().getColor(R.color.white));
                return indicator;
            }
        };
        CommonNavigator navigator = new CommonNavigator(getActivity());
        navigator.setAdjustMode(true);
        navigator.setAdapter(navigatorAdapter);

        mTabs = findViewById(R.id.tabs);
        mTabs.setNavigator(navigator);
        ViewPagerHelper.bind(mTabs, mPager);

        // An anchor's content area is fixed at 416dp. A viewer's content fills the screen in
        // normal mode and keeps its layout height in bottom-sheet mode.
        if (isAnchor()) {
            findViewById(R.id.container_content).getLayoutParams().height = WindowUtils.dp2Px(416);
        } else if (!isBottomDialogShowMode()) {
            findViewById(R.id.container_content).getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        mPayPresenter = new PayPresenter(this);
    }

    /**
     * Fetches the anchor's profile by origin and origin id, then copies name and avatar into
     * mAnchor and redraws the header. optString gives an empty string for a missing key.
     */
    private void onLoadAnchorInfo() {
        NetRequest.getInstance().get(UrlConstants.LIVE_USER_INFO, new NetworkCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("query_source", Long.toString(mAnchor.getOrigin()));
                params.put("query_source_id", Long.toString(mAnchor.getOriginId()));
                return params;
            }

            @Override
            public void onSuccess(JSONObject data) {
                mAnchor.name = data.optString("name");
                mAnchor.headurl = data.optString("avatar");
                onUpdateAnchorInfo();
            }
        });
    }

    private void onUpdateAnchorInfo() {
        ((SimpleDraweeView) findViewById(R.id.iv_avatar)).setImageURI(mAnchor.getAvatar());
        ((TextView) findViewById(R.id.tv_name)).setText(getString(R.string.live_guard_group, mAnchor.getName()));
    }

    /**
     * Requires mAnchor to be non-null, which initData ensures before any caller runs.
     */
    protected boolean isAnchor() {
        return mAnchor.isMe();
    }

    protected boolean isBottomDialogShowMode() {
        return mShowMode == SHOW_MODE_BOTTOM_DIALOG;
    }


    /**
     * One tab: type picks the fragment in getItem, and title labels the tab. Type.Task gives the
     * task fragment and Type.Pay the renewal fragment.
     */
    static class GuardNav {
        public GuardNav(int type, String title) {
            this.type = type;
            this.title = title;
        }

        public int type;
        public String title;

        public interface Type {
            int Task = 0;
            int Pay = 1;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume updates counts and tabs after returning from pay or rank
        // screens.
        forceRefresh();
    }

    /**
     * Also used as the retry action of the empty view. There is no in-flight guard, so overlapping
     * calls each rebuild mItems in turn.
     */
    public void forceRefresh() {
        NetRequest.getInstance().get(UrlConstants.LIVE_GUARD, new Callback() {
            @Override
            public void onPreExecute() {
                // The spinner appears only while no tabs exist yet, so later refreshes don't hide
                // content that is already shown.
                if (mItems.isEmpty()) {
                    mEmptyView.showProgressBar();
                }
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("t_s", "" + mAnchor.getOrigin());
                params.put("t_id", "" + mAnchor.getOriginId());
                return params;
            }

            @Override
            public void onSuccess(BaseResponse baseResponse) {
                mEmptyView.hide();

                mGuardResponse = baseResponse.getResponse(new TypeToken<GuardResponse>() {
                });
                // If parsing yields null, mItems keeps its previous contents, but the navigator
                // and pager are still notified below.
                if (mGuardResponse != null) {
                    ((TextView) findViewById(R.id.tv_guard_count)).setText(FormatUtils.formatNum(mGuardResponse.count));
                    ((TextView) findViewById(R.id.tv_intimacy)).setText(FormatUtils.formatNum(mGuardResponse.intimacy));

                    // An anchor gets only the Task tab. A viewer gets Task first, only when self
                    // is present and the screen is a bottom sheet, and then always Pay. For
                    // example, a viewer in normal mode gets [Pay], and a viewer with self data in
                    // bottom-sheet mode gets [Task, Pay].
                    mItems.clear();
                    if (isAnchor()) {
                        mItems.add(new GuardNav(GuardNav.Type.Task, getString(R.string.live_guard_task)));
                    } else {
                        if (mGuardResponse.self != null && isBottomDialogShowMode()) {
                            mItems.add(new GuardNav(GuardNav.Type.Task, getString(R.string.live_guard_task)));
                        }
                        mItems.add(new GuardNav(GuardNav.Type.Pay, getString(R.string.live_guard_renew)));
                    }
                }
                mTabs.getNavigator().notifyDataSetChanged();
                // The tab bar is shown only when there is a choice, so a single tab hides it.
                int tabsVisibility = mItems.size() > 1 ? View.VISIBLE : View.GONE;
                mTabs.setVisibility(tabsVisibility);
                VdsAgent.onSetViewVisibility(mTabs, tabsVisibility);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int code, String msg) {
                mEmptyView.showError(getActivity(), code, msg, GuardActivity.this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The count and its tip open the member rank, and the intimacy value and its tip open the
        // month rank. Both pass the anchor and 0.
        if (v.getId() == R.id.tv_guard_count || v.getId() == R.id.tv_guard_tips) {
            GuardMemberRankActivity.launch(getActivity(), mAnchor, 0);
        } else if (v.getId() == R.id.tv_intimacy || v.getId() == R.id.tv_intimacy_tips) {
            GuardMonthRankActivity.launch(getActivity(), mAnchor, 0);
        }
    }

    @Override
    public void onEmptyClick(View v) {
        forceRefresh();
    }

    /**
     * Builds pages from mItems. The page-change callbacks are registered on the pager in initData
     * but do nothing.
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
            switch (mItems.get(position).type) {
                case GuardNav.Type.Task:
                    // The task fragment is told whether the viewer is the anchor.
                    return GuardTaskFragment.newInstance(isAnchor());
                case GuardNav.Type.Pay:
                    return new GuardPayFragment();
                default:
                    return new Fragment();
            }
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        /**
         * POSITION_NONE makes the pager discard and rebuild every page on notifyDataSetChanged.
         * This is needed because the type at a position can change: when Task is added, Pay moves
         * from 0 to 1.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }
    }

    /**
     * The roll-down exit matches the roll-up entry used by launch in bottom-sheet mode. When this
     * is the task's only activity, toMain is called, so closing it does not simply leave the task.
     */
    @Override
    public void finish() {
        super.finish();
        if (isBottomDialogShowMode()) {
            overridePendingTransition(R.anim.still_when_down, R.anim.roll_down);
        }
        if (isTaskRoot()) {
            AppUtils.getInstance().getUserInfoProvider().toMain(this);
        }
    }

    /**
     * The status bar is transparent only for the bottom sheet, whose header is hidden.
     */
    @Override
    protected boolean isStatusBarTransparent() {
        return isBottomDialogShowMode();
    }

    /**
     * Full-screen mode; the -1 request code is unused, because this mode always calls
     * startActivity.
     */
    public static void launch(Context context, User anchor) {
        launch(context, anchor, SHOW_MODE_NORMAL, -1);
    }

    /**
     * Bottom-sheet mode, opened for a result when the context is an Activity.
     */
    public static void launch(Context context, User anchor, int requestCode) {
        launch(context, anchor, SHOW_MODE_BOTTOM_DIALOG, requestCode);
    }

    public static void launch(Context context, User anchor, int showMode, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, GuardActivity.class);
        intent.putExtra("anchor", anchor);
        intent.putExtra("showMode", showMode);
        // A result request and the roll-up animation need an Activity. A non-Activity context, or
        // normal mode, falls back to startActivity and ignores requestCode.
        if (context instanceof Activity && showMode == SHOW_MODE_BOTTOM_DIALOG) {
            ((Activity) context).startActivityForResult(intent, requestCode);
            ((Activity) context).overridePendingTransition(R.anim.roll_up, R.anim.still_when_down);
        } else {
            context.startActivity(intent);
        }
    }
}
