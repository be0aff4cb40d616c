/*
 * Shows the punishment notice screen: a banner strip, links to the rule and convention web pages,
 * an entry to the user's own punishments, and a tab pager holding one PunishListFragment. init
 * finds the views, sets up the pager and tabs, then adds listeners, then runs initData, which
 * styles the entry and starts the banner load. Banner data arrives asynchronously from
 * QBBannerController and is copied into mBannerList before the banner cell is built.
 */
package qsbk.app.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.SimpleWebActivity;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.common.widget.ItemContainerView;
import qsbk.app.common.widget.PagerBannerCell;
import qsbk.app.common.widget.qiushitopic.QBBannerController;
import qsbk.app.common.widget.tablayout.QBTabLayout;
import qsbk.app.im.TimeUtils;
import qsbk.app.model.qarticle.QBBanner;
import qsbk.app.utils.LoginPermissionClickDelegate;
import qsbk.app.utils.UIHelper;

public class BlackHouseActivity extends BaseActionBarActivity {

    private ViewGroup bannerContainer;
    private TextView tvQbRule;
    private TextView tvQbConsensus;
    private ItemContainerView itemContainerView;
    private PunishPagerAdapter punishPagerAdapter;
    private QBTabLayout qbTabLayout;
    private ViewPager viewPager;
    private PagerBannerCell pagerCell;
    /**
     * Time of the last banner request in milliseconds; 0 until the first load.
     */
    private long mBannerLoadTime;
    /**
     * Holds the last non-empty banner list; a null or empty reply leaves it unchanged.
     */
    private List<QBBanner> mBannerList = new ArrayList<>();


    public static void launchActivity(Context context) {
        Intent intent = new Intent(context, BlackHouseActivity.class);
        // Starting an activity from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_black_house;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        bannerContainer = findViewById(R.id.banner_container_id);
        tvQbRule = findViewById(R.id.tv_rule_id);
        tvQbConsensus = findViewById(R.id.tv_consensus_id);
        itemContainerView = findViewById(R.id.item_container_id);
        qbTabLayout = findViewById(R.id.tablayout_id);
        viewPager = findViewById(R.id.viewPager_id);
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new PunishListFragment());
        punishPagerAdapter = new PunishPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(punishPagerAdapter);
        // Tabs take their titles from the adapter's getPageTitle.
        qbTabLayout.setupWithViewPager(viewPager);
        initListener();
        initData();
    }

    private void initData() {
        itemContainerView.setDefaultTips("我的处罚");
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.qb_px_20);
        itemContainerView.resizeLeftIcon(dimensionPixelSize,dimensionPixelSize);
        // Passes a color resource id chosen by the current night-theme setting.
        itemContainerView.setTextColor(UIHelper.isNightTheme() ? R.color.primaryText_night : R.color.primaryText);
        loadBanner();
    }

    private void loadBanner() {
        // Throttles reloads: returns when TimeUtils.isSameMinute judges the last request time to
        // fall in the current minute.
        if (TimeUtils.isSameMinute(mBannerLoadTime)) return;
        // The time is stamped before the request, so an empty or failed reply still blocks another
        // load in that window.
        mBannerLoadTime = System.currentTimeMillis();
        QBBannerController.load(listBanner -> {
            if (null != listBanner && listBanner.size() > 0) {
                mBannerList.clear();
                mBannerList.addAll(listBanner);
                initBannerView();
            }
        }, Constants.BLACK_HOUSE_BANNER);
    }

    private void initBannerView() {
        // The banner cell is created once and reused by later loads.
        if (pagerCell == null){
            pagerCell = new PagerBannerCell(getClass().getSimpleName());
        }
        // The cell is created and then updated with the same list; its view is attached to the
        // container only after both.
        pagerCell.performCreate(0,bannerContainer,mBannerList);
        pagerCell.performUpdate(0,bannerContainer,mBannerList);
        bannerContainer.addView(pagerCell.getCellView());
    }

    private void initListener() {
        tvQbConsensus.setOnClickListener(view -> {
            // Reports the click to the GrowingIO analytics agent before handling it.
            VdsAgent.lambdaOnClick(view);
            SimpleWebActivity.launch(this, Constants.QIUBAI_CONVENTION);
        });
        tvQbRule.setOnClickListener(view -> {
            VdsAgent.lambdaOnClick(view);
            SimpleWebActivity.launch(this, Constants.QIUBAI_RULE);
        });
        itemContainerView.setOnClickListener(view -> {
            VdsAgent.lambdaOnClick(view);
            // Guests are sent to login instead of the punishment list.
            if (!QsbkApp.isUserLogin()) {
                LoginPermissionClickDelegate.startLoginActivity(BlackHouseActivity.this);
                return;
            }
            MyPunilshActivity.launchActivity(this);
        });
    }


    @Override
    protected CharSequence getCustomTitle() {
        return "小黑屋";
    }

    @Override
    protected boolean useTheNewActionBar() {
        return true;
    }

    /**
     * Pager over the fixed fragment list given at construction; every page gets the same tab
     * title.
     */
    public class PunishPagerAdapter extends FragmentStatePagerAdapter {

        List<Fragment> fragmentList;

        public PunishPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "处罚公示";
        }
    }
}
