/*
 * Shows level information on two swipeable pages, user level first and anchor level second, with a
 * tab strip above them. initView builds the tab strip from a CommonNavigator whose anonymous
 * adapter supplies two title views and a line indicator, then binds it to the ViewPager through
 * ViewPagerHelper. initData then attaches LevelPagerAdapter, which creates LiveUserLevelFragment
 * for position 0 and LiveAnchorLevelFragment otherwise. Both adapters report a count of 2 and have
 * to stay equal, because tab indices are used directly as pager positions.
 */
package qsbk.app.live.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.r0adkll.slidr.Slidr;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.widget.magicindicator.MagicIndicator;
import qsbk.app.core.widget.magicindicator.ViewPagerHelper;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.CommonNavigator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import qsbk.app.live.R;
import qsbk.app.live.ui.fragment.LiveAnchorLevelFragment;
import qsbk.app.live.ui.fragment.LiveUserLevelFragment;

public class LiveUserLevelActivity extends BaseActivity {

    private ViewPager mPager;
    private MagicIndicator mTabs;
    private LevelPagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppUtils.getEdgeSlidrConfig());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_user_exp_activity;
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(getString(R.string.live_user_level_title));
        mPager = findViewById(R.id.pager);
        // Both pages stay in memory, so swiping back does not recreate the level fragments' views.
        mPager.setOffscreenPageLimit(2);

        CommonNavigatorAdapter adapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Must match LevelPagerAdapter.getCount, because each title's index is passed
                // straight to setCurrentItem.
                return 2;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView titleView = new SimplePagerTitleView(getActivity());
                // The view id is the tab index, 0 or 1.
                titleView.setId(index);
                titleView.setTextSize(16);
                // Titles use remix_color_3 normally and remix_color_1 when selected, the same
                // colour the indicator is drawn in.
                titleView.setNormalColor(context.getResources().getColor(R.color.remix_color_3));
                titleView.setSelectedColor(context.getResources().getColor(R.color.remix_color_1));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        // The captured final index means a tap on the first title shows the user
                        // page and a tap on the second shows the anchor page.
                        mPager.setCurrentItem(index);
                    }
                });
                titleView.setText(getPageTitle(index));
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                // Height, width and corner radius are converted from dp, so the indicator keeps
                // the same physical size across screen densities.
                indicator.setLineHeight(WindowUtils.dp2Px(5));
                indicator.setLineWidth(WindowUtils.dp2Px(5));
                indicator.setRoundRadius(WindowUtils.dp2Px(3));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator());
                indicator.setColors(context.getResources().getColor(R.color.remix_color_1));
                return indicator;
            }

            // Any position other than 0 gets the anchor title, matching the else branch of
            // LevelPagerAdapter.getItem.
            public CharSequence getPageTitle(int position) {
                if (position == 0) {
                    return getString(R.string.level_user);
                } else {
                    return getString(R.string.level_anchor);
                }
            }
        };
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(adapter);
        mTabs = findViewById(R.id.tabs);
        mTabs.setNavigator(commonNavigator);
        // Links the tab strip to the pager; the pager has no adapter yet at this point, since that
        // is set in initData.
        ViewPagerHelper.bind(mTabs, mPager);
    }

    @Override
    protected void initData() {
        mAdapter = new LevelPagerAdapter(getSupportFragmentManager());
        // Relies on initView having run first, since mPager is only assigned there.
        mPager.setAdapter(mAdapter);
    }

    /**
     * FragmentPagerAdapter keeps fragments attached in the FragmentManager and only calls getItem
     * when a position has none, so the new instances below are made once per position rather than
     * on every swipe.
     */
    private class LevelPagerAdapter extends FragmentPagerAdapter {

        public LevelPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the user page; every other position, which with a count of 2 means
            // only 1, is the anchor page.
            if (position == 0) {
                return new LiveUserLevelFragment();
            } else {
                return new LiveAnchorLevelFragment();
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
