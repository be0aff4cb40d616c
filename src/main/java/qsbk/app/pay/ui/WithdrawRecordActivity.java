/*
 * Shows two tabbed pages of records, each a WithdrawRecordFragment built for its position.
 * initView connects a ViewPager, whose adapter gets pages from the overridable getPageFragment and
 * getPageCount, to a tab strip drawn by a CommonNavigator. ViewPagerHelper keeps the selected tab
 * in step with the pager. setTipsInfo lets other code show a message above the pages that can open
 * a web page.
 */
package qsbk.app.pay.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.r0adkll.slidr.Slidr;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.core.widget.magicindicator.MagicIndicator;
import qsbk.app.core.widget.magicindicator.ViewPagerHelper;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.CommonNavigator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import qsbk.app.pay.R;

public class WithdrawRecordActivity extends BaseActivity {
    private MagicIndicator mTabs;

    /**
     * Pulls pages and their count from the activity's protected hooks, so a subclass can change
     * the pages without replacing the adapter. Its page-change callbacks do nothing.
     */
    protected class WithdrawPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

        public WithdrawPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Delegates to getPageFragment; the state adapter may call this again to rebuild a
            // page it dropped.
            return getPageFragment(i);
        }

        @Override
        public int getCount() {
            return getPageCount();
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageSelected(int i) {
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }

    protected ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which here is when the window is set up.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppUtils.getEdgeSlidrConfig());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pay_withdraw_record_activity;
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(getString(R.string.withdraw_record_title));
        WithdrawPagerAdapter adapter = new WithdrawPagerAdapter(getSupportFragmentManager());
        mPager = (ViewPager) $(R.id.pager);
        mPager.setAdapter(adapter);
        // A limit of 2 covers both pages, so neither fragment is torn down when the other is
        // shown.
        mPager.setOffscreenPageLimit(2);
        // Registers the adapter's empty callbacks; selection changes have no effect here.
        mPager.addOnPageChangeListener(adapter);

        // Defines the tab strip, whose tab count is fixed at 2 separately from getPageCount. The
        // two must match or tabs and pages fall out of step.
        CommonNavigatorAdapter navigatorAdapter = new CommonNavigatorAdapter() {
            public CharSequence getPageTitle(final int index) {
                // Index 0 is titled as withdrawals; any other index is titled as exchanges.
                if (index == 0) {
                    return getString(R.string.pay_withdraw_record);
                } else {
                    return getString(R.string.pay_exchange_record);
                }
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Builds the underline under the selected tab: 5dp by 5dp with 3dp rounded
                // corners. It accelerates as it leaves a tab and decelerates as it arrives.
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                indicator.setLineHeight(WindowUtils.dp2Px(5));
                indicator.setLineWidth(WindowUtils.dp2Px(5));
                indicator.setRoundRadius(WindowUtils.dp2Px(3));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator());
                indicator.setColors(context.getResources().getColor(R.color.remix_color_1));

                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int i) {
                SimplePagerTitleView titleView = new SimplePagerTitleView(getActivity());
                // Sets the view id to the tab's index.
                titleView.setId(i);
                titleView.setTextSize(16);
                titleView.setNormalColor(context.getResources().getColor(R.color.remix_color_3));
                titleView.setSelectedColor(context.getResources().getColor(R.color.remix_color_1));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // Tapping a tab moves the pager to that page; the captured index i picks
                        // the page.
                        mPager.setCurrentItem(i);
                    }
                });

                titleView.setText(getPageTitle(i));

                return titleView;
            }

            @Override
            public int getCount() {
                return 2;
            }
        };

        CommonNavigator withdrawTabNavigator = new CommonNavigator(getActivity());
        // Adjust mode spreads the two tabs across the strip's width.
        withdrawTabNavigator.setAdjustMode(true);
        withdrawTabNavigator.setAdapter(navigatorAdapter);
        mTabs = findViewById(R.id.tabs);
        mTabs.setNavigator(withdrawTabNavigator);
        // Links pager scrolling and selection to the tab strip so both move together.
        ViewPagerHelper.bind(mTabs, mPager);
    }

    /**
     * Page position is passed to the fragment, which decides from it what each page shows.
     */
    protected Fragment getPageFragment(int position) {
        return WithdrawRecordFragment.newInstance(position);
    }

    protected int getPageCount() {
        return 2;
    }

    @Override
    protected void initData() {

    }

    /**
     * Reveals the message view and sets its text. A tap opens info_url in a WebActivity, but the
     * tap handler is set only when the address is non-empty. Nothing happens if the layout has no
     * such view.
     */
    public void setTipsInfo(String info_msg, final String info_url) {
        TextView tv_info_msg = (TextView) $(R.id.tv_info_msg);
        if (tv_info_msg != null) {
            tv_info_msg.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tv_info_msg, View.VISIBLE);
            tv_info_msg.setText(info_msg);
            if (!TextUtils.isEmpty(info_url)) {
                tv_info_msg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        WebActivity.launch(getActivity(), info_url);
                    }
                });
            }
        }
    }
}
