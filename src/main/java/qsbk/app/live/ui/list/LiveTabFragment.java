/*
 * Sets up the live tab's pager with four list pages and ties a TabLayout to it. The adapter's
 * count and titles come from TITLES, while getItem maps each position to a new list fragment.
 * setupWithViewPager then builds the tabs from getPageTitle.
 */
package qsbk.app.live.ui.list;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.live.R;
import qsbk.app.live.found.LiveFoundFragment;

/**
 * The live tab of the main screen: the hot, new, audio and discover lists as pages.
 */
public class LiveTabFragment extends BaseFragment {
    private static final int[] TITLES = {R.string.live_tab_hot, R.string.live_tab_new, R.string.live_tab_audio, R.string.live_tab_found};

    @Override
    protected int getLayoutId() {
        return R.layout.live_tab_fragment;
    }

    @Override
    protected void initView() {
        ViewPager pager = $(R.id.view_pager);
        // Keeps one page on each side of the current one alive while swiping.
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when a page has no fragment yet, so each
                // call builds a fresh one. Any position of 3 or more falls to the default, so a
                // title added to TITLES without its own case shows the discover page.
                switch (position) {
                    case 0:
                        return new LiveHotListFragment();
                    case 1:
                        return new LiveNewListFragment();
                    case 2:
                        return new LiveAudioListFragment();
                    default:
                        return new LiveFoundFragment();
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TITLES[position]);
            }
        });
        ((TabLayout) $(R.id.tab_layout)).setupWithViewPager(pager);
    }

    @Override
    protected void initData() {
    }
}
