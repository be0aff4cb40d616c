/*
 * Shows the noble center: one ViewPager page per visible noble level, with a tab strip above it
 * and a bottom bar giving the selected level's price and an open or renew button. Level data comes
 * from the NobleUtil cache through initNobleData; one network config refresh then repopulates it.
 * Each page change (and each status refresh through onUpdateBottomBar) goes through
 * onPageSelected, which rewrites the bottom bar and moves a scroll listener to the new page's
 * RecyclerView. That listener fades the header tab background in. A successful purchase returns
 * through onActivityResult and triggers forceRefresh, which re-reads the user's noble status.
 */
package qsbk.app.live.ui.noble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.r0adkll.slidr.Slidr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.NobleData;
import qsbk.app.core.model.NobleStatus;
import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.Constants;
import qsbk.app.core.utils.NobleUtil;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.web.ui.FullScreenWebActivity;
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

/**
 * 开通贵族的Activity
 *
 */
public class NobleActivity extends BaseActivity implements EmptyPlaceholderView.OnEmptyClickListener, ViewPager.OnPageChangeListener {
    /**
     * The pager, its adapter and the tab navigator all read mItems directly, so both adapters must
     * be notified whenever mItems is rebuilt.
     */
    private ViewPager mPager;
    //tab数据
    private List<NobleData> mItems = new ArrayList<>();
    private UserTaskPagerAdapter mAdapter;
    /**
     * Set to true after the first successful config fetch. Because that fetch's success handler
     * calls initNobleData again, this flag is what keeps the second call from starting another
     * fetch.
     */
    private boolean mRefreshDataOnNetwork = false;
    private EmptyPlaceholderView mEmptyView;
    private MagicIndicator mTabs;
    private View mHeaderTabBg;
    /**
     * Colour applied to the two highlighted ranges of the opening-price text.
     */
    private @ColorInt
    int mHighlightColor = Color.parseColor("#D9B08F");
    private TextView tvPrice, tvReward, btnDraw;
    private static final int REQUEST_CODE_NOBLE_PAY = 1001;
    /**
     * Starts as the "level" intent extra and chooses the initial page; onPageSelected then
     * overwrites it with the selected page's level.
     */
    public long mNobleLevel;
    private User mAnchor;
    /**
     * Remembered so the shared scroll listener can be detached from it before it is attached to
     * another page's list.
     */
    private RecyclerView mBindedRecyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background plus the edge slide attachment lets the user swipe the
        // screen away from its edge.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppUtils.getEdgeSlidrConfig());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_noble_activity;
    }

    @Override
    protected void initView() {
        ImageView backView = findViewById(qsbk.app.core.R.id.iv_up);
        backView.setImageResource(R.drawable.back_gray);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        TextView mTvTitle = findViewById(R.id.tv_title);
        mTvTitle.setText(R.string.noble_center);
        mTvTitle.setTextColor(Color.WHITE);

        // The header stays transparent; mHeaderTabBg's alpha is raised instead as the current
        // page's list scrolls.
        findViewById(R.id.header).setBackgroundColor(Color.TRANSPARENT);
        View headerDivider = findViewById(R.id.header_divider);
        headerDivider.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(headerDivider, View.GONE);
        TextView mTvAction = findViewById(R.id.tv_action);
        mTvAction.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(mTvAction, View.VISIBLE);
        mTvAction.setText(R.string.noble_more);
        mTvAction.setBackgroundColor(Color.TRANSPARENT);
        mTvAction.setTextColor(Color.parseColor("#9F9F9F"));
        mTvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                FullScreenWebActivity.launch(getActivity(), UrlConstants.LIVE_NOBLE_HELP);
            }
        });

        mEmptyView = findViewById(R.id.empty);
        mHeaderTabBg = findViewById(R.id.header_tab_bg);
        initBottomBar();
    }

    @Override
    protected void initData() {
        // With no intent, the level stays 0 (no page preselected) and mAnchor stays null.
        Intent intent = getIntent();
        if (intent != null) {
            mNobleLevel = intent.getLongExtra("level", 0);
            mAnchor = (User) intent.getSerializableExtra("anchor");
        }
        mAdapter = new UserTaskPagerAdapter(getSupportFragmentManager());
        mPager = findViewById(R.id.pager);
        // Keeps up to ten pages on each side alive. Because getItemPosition returns POSITION_NONE,
        // every notifyDataSetChanged still recreates them all.
        mPager.setOffscreenPageLimit(10);
        mPager.addOnPageChangeListener(this);
        mPager.setAdapter(mAdapter);

        CommonNavigatorAdapter adapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mItems.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(getActivity());
                // The view id equals the tab index.
                simplePagerTitleView.setId(index);
                simplePagerTitleView.setTextSize(16f);
                simplePagerTitleView.setNormalColor(context.getResources().getColor(R.color.text_content));
                simplePagerTitleView.setSelectedColor(context.getResources().getColor(R.color.white));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        mPager.setCurrentItem(index);
                    }
                });
                simplePagerTitleView.setText(mItems.get(index).name);
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // A 5dp by 5dp line with a 3dp corner radius draws a small round dot under the
                // selected title rather than a full underline.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(WindowUtils.dp2Px(5));
                indicator.setLineWidth(WindowUtils.dp2Px(5));
                indicator.setRoundRadius(WindowUtils.dp2Px(3));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator());
                indicator.setColors(context.getResources().getColor(R.color.white));
                return indicator;
            }
        };
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(adapter);
        mTabs = findViewById(R.id.tabs);
        mTabs.setNavigator(commonNavigator);
        // Keeps the indicator position in step with pager scrolling and selection.
        ViewPagerHelper.bind(mTabs, mPager);
        // Must run last, since it notifies mAdapter and mTabs' navigator, which are created above.
        initNobleData();
    }

    private void initBottomBar() {
        tvPrice = findViewById(R.id.tv_price);
        tvReward = findViewById(R.id.tv_reward);
        btnDraw = findViewById(R.id.btn_draw);
        btnDraw.setActivated(true);
        btnDraw.setSelected(true);
        btnDraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // When APP_FLAG is 1, a customer-service toast is shown and the payment screen is
                // not opened.
                if (Constants.APP_FLAG == 1) {
                    ToastUtil.Long(R.string.noble_open_customer_service_tips);
                    return;
                }
                int currentItem = mPager.getCurrentItem();
                // Guards the case where no levels are loaded yet: getCurrentItem is then 0 and
                // mItems is empty.
                if (currentItem < mItems.size()) {
                    NobleData data = mItems.get(currentItem);
                    // The payment result comes back to onActivityResult under
                    // REQUEST_CODE_NOBLE_PAY.
                    NoblePayActivity.launch(getActivity(), data, mAnchor, REQUEST_CODE_NOBLE_PAY);
                }
            }
        });
    }

    /**
     * Rebuilds mItems from the cached level map. It keeps only non-null entries whose hide flag is
     * false, then sorts them by NobleData's natural order. With cached data it hides the
     * placeholder, refreshes pager and tabs, and preselects the requested level; with none it
     * shows a progress bar. Either way it starts one network refresh unless one has already
     * succeeded.
     */
    private void initNobleData() {
        Map<Long, NobleData> nobles = NobleUtil.instance().getNobleMap();
        if (nobles != null && !nobles.isEmpty()) {
            mEmptyView.hide();
            if (!mItems.isEmpty()) {
                mItems.clear();
            }
            for (long level : nobles.keySet()) {
                NobleData d = nobles.get(level);
                if (d != null && !d.hide) {
                    mItems.add(d);
                }
            }
            // The map's key order is not relied on; page order comes only from this sort.
            Collections.sort(mItems);
            //刷新UI
            mAdapter.notifyDataSetChanged();
            mTabs.getNavigator().notifyDataSetChanged();
            // Finds the page whose level matches the requested one. If no page matches, the pager
            // keeps its current page.
            if (mNobleLevel > 0) {
                for (int i = 0; i < mItems.size(); i++) {
                    NobleData data = mItems.get(i);
                    if (data.level == mNobleLevel) {
                        // setCurrentItem on the current index does not fire onPageSelected, so the
                        // bottom bar is filled by onUpdateBottomBar below in both cases.
                        if (mPager.getCurrentItem() != i) {
                            mPager.setCurrentItem(i);
                        }
                        break;
                    }
                }
            }
            onUpdateBottomBar();
        } else {
            mEmptyView.showProgressBar();
        }
        if (!mRefreshDataOnNetwork) {
            onLoadNobleConfig();
        }
    }

    /**
     * Refreshes the level config over the network. On success it re-runs initNobleData with the
     * flag set, so it does not fetch again.
     */
    private void onLoadNobleConfig() {
        NobleUtil.instance().updateNobleInfo(new Callback() {

            @Override
            public void onSuccess(BaseResponse response) {
                mRefreshDataOnNetwork = true;
                initNobleData();
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // The error placeholder, whose retry calls this method again, is shown only when
                // nothing is cached; otherwise the cached pages stay visible.
                if (mItems.isEmpty()) {
                    mEmptyView.showError(getActivity(), errorCode, errorMsg, new EmptyPlaceholderView.OnEmptyClickListener() {
                        @Override
                        public void onEmptyClick(View v) {
                            onLoadNobleConfig();
                        }
                    });
                } else {
                    mEmptyView.hide();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Status is re-read on every resume, so returning from payment or from another screen
        // updates the headers and the button text.
        forceRefresh();
    }

    /**
     * Fetches the user's noble status, not the level config. Recreating the pages makes each
     * header re-read its status, and the bottom bar's button switches between renew and open.
     */
    public void forceRefresh() {
        NobleUtil.instance().updateNobleStatus(new Callback() {

            @Override
            public void onSuccess(BaseResponse response) {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                onUpdateBottomBar();
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Also called directly by onUpdateBottomBar, not only by the pager. The position must index
     * into mItems.
     */
    @Override
    public void onPageSelected(int position) {
        NobleData noble = mItems.get(position);
        mNobleLevel = noble.level;
        String price = getString(R.string.noble_open_price, noble.getFirstPrice(), noble.getFirstPresent());
        SpannableStringBuilder span = new SpannableStringBuilder(price);
        // The first span runs from character 2 to one character before the month text. The second
        // runs from two characters past the present text to the end of the string.
        span.setSpan(new ForegroundColorSpan(mHighlightColor), 2, price.indexOf(getString(R.string.noble_open_price_month)) - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(mHighlightColor), price.indexOf(getString(R.string.noble_open_price_present)) + 2, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPrice.setText(span);
        tvReward.setText(getString(R.string.noble_renew_price, noble.getRenewPrice(), noble.getRenewPresent()));
        NobleStatus status = NobleUtil.instance().getNobleStatus(mNobleLevel);
        // has_buy on the selected level's status picks "renew"; a null status or has_buy false
        // picks "open immediately".
        btnDraw.setText(status != null && status.has_buy ? R.string.renew : R.string.noble_open_immediately);
        // Each page owns its own list, so the fade listener has to follow the selection.
        bindRecyclerViewScroll();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Guards against indexing an empty mItems from onPageSelected.
     */
    private void onUpdateBottomBar() {
        if (!mItems.isEmpty())
            onPageSelected(mPager.getCurrentItem());
    }

    /**
     * One listener instance is shared by all pages. totalDy lives in it and is not reset when the
     * listener moves to another list.
     */
    private RecyclerView.OnScrollListener mRecyclerViewScrollListener = new RecyclerView.OnScrollListener() {
        private float totalDy = 0;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // A downward scroll has positive dy, so totalDy goes negative; only its magnitude is
            // used below.
            totalDy -= dy;
            if (mTabs != null && mHeaderTabBg != null) {
                float absDy = Math.abs(totalDy);
                // Alpha is the scrolled distance over the tab strip's height, capped at 1. For
                // example, with 120px tabs, 60px scrolled gives alpha 0.5 and 200px gives 1.
                if (absDy > mTabs.getHeight()) {
                    mHeaderTabBg.setAlpha(1.f);
                } else {
                    mHeaderTabBg.setAlpha(absDy / mTabs.getHeight());
                }
            }
        }
    };

    /**
     * Detaches the listener from the previously bound list, then attaches it to the first
     * RecyclerView found in the current page. If the page's view does not exist yet, nothing is
     * bound.
     */
    private void bindRecyclerViewScroll() {
        if (mBindedRecyclerView != null) {
            mBindedRecyclerView.removeOnScrollListener(mRecyclerViewScrollListener);
            mBindedRecyclerView = null;
        }
        RecyclerView rv = findRecyclerView(mPager);
        if (rv != null) {
            mBindedRecyclerView = rv;
            mBindedRecyclerView.addOnScrollListener(mRecyclerViewScrollListener);
        }
    }

    /**
     * Depth-first search for a RecyclerView. For a ViewPager it descends only into the current
     * page's fragment view; for another ViewGroup it tries the children in order. Returns null
     * when none is found.
     */
    private RecyclerView findRecyclerView(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        } else if (view instanceof ViewPager) {
            if (((ViewPager) view).getAdapter() != null) {
                // For a fragment pager adapter, instantiateItem returns the fragment already
                // present at that position, so this does not normally build a new page.
                Fragment fragment = (Fragment) ((ViewPager) view).getAdapter().instantiateItem((ViewGroup) view, ((ViewPager) view).getCurrentItem());
                if (fragment.getView() != null) {
                    RecyclerView rv = findRecyclerView(fragment.getView());
                    if (rv != null) {
                        return rv;
                    }
                }
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                RecyclerView rv = findRecyclerView(vg.getChildAt(i));
                if (rv != null) {
                    return rv;
                }
            }
        }

        return null;
    }

    @Override
    public void onEmptyClick(View view) {
        forceRefresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the payment screen refreshes; other results and request
        // codes are ignored.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_NOBLE_PAY) {
            forceRefresh();
        }
    }

    @Override
    protected int getImmersiveStatusBarColor() {
        return R.color.live_noble_bg;
    }

    /**
     * Builds one NobleFragment per entry of mItems, keyed by that entry's level.
     */
    private class UserTaskPagerAdapter extends FragmentStatePagerAdapter {
        public UserTaskPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return NobleFragment.newInstance(mItems.get(position).level);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as changed, so notifyDataSetChanged destroys and
            // rebuilds all fragments from the current mItems.
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Uses the signed-in user's noble level as the initial page, or 0 (no preselection) when there
     * is no user.
     */
    public static void launch(Context context) {
        User user = AppUtils.getInstance().getUserInfoProvider().getUser();
        NobleActivity.launch(context, user != null ? user.getNobleLevel() : 0, -1);
    }

    public static void launch(Context context, long level) {
        NobleActivity.launch(context, level, -1);
    }

    public static void launch(Context context, User anchor) {
        User user = AppUtils.getInstance().getUserInfoProvider().getUser();
        NobleActivity.launch(context, user != null ? user.getNobleLevel() : 0, anchor, -1);
    }

    public static void launch(Context context, long level, int requestCode) {
        NobleActivity.launch(context, level, null, requestCode);
    }

    public static void launch(Context context, long level, User anchor, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, NobleActivity.class);
        intent.putExtra("anchor", anchor);
        intent.putExtra("level", level);
        // From an Activity it starts for a result; a request code of -1 behaves as a plain start.
        // Any other context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
