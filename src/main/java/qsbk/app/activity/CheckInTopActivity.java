/*
 * Shows check-in rankings for the user passed in through launch, one ranking list per tab. The
 * launch method stores the UserInfo in the intent, and init reads it back. Init then styles the
 * tab strip and view pager and calls setupPager. When a user is logged in and views someone else's
 * ranking, setupPager shrinks the titles to two. It builds one CheckInListFragment per title, and
 * the adapter takes its page titles from that same array.
 */
package qsbk.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.common.widget.LoadingLayout;
import qsbk.app.common.widget.PagerSlidingTabStrip;
import qsbk.app.fragments.CheckInListFragment;
import qsbk.app.model.me.UserInfo;
import qsbk.app.utils.UIHelper;

public class CheckInTopActivity extends BaseActionBarActivity {

    /**
     * These are also the page titles the adapter reads. setupPager may swap in a two-entry array,
     * so the fragment count and title count must stay equal.
     */
    String[] titles = { "总榜", "关注榜", "周榜" };

    PagerSlidingTabStrip mTab;
    ViewPager mViewPager;

    UserInfo info;
    LoadingLayout mLoadingLayout;

    public static void launch(Context context, UserInfo info) {
        Intent intent = new Intent(context, CheckInTopActivity.class);
        intent.putExtra("info", info);
        // A context that is not an Activity has no task to join, so the new activity must start in
        // a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle bundle) {
        Intent intent = getIntent();
        if (intent != null) {
            // info stays null if there is no intent.
            info = (UserInfo) intent.getSerializableExtra("info");
        }

        mLoadingLayout = findViewById(R.id.loading_layout);

        mTab = findViewById(R.id.tab);
        mTab.setShouldExpand(true);
        mTab.setTextSize(UIHelper.dip2px(this, 12F));
        mTab.setIndicatorHeight(0);
        mTab.setSelectedTabTextColor(UIHelper.isNightTheme() ? 0xffbd7b0c : 0xffffbb00);
        mViewPager = findViewById(R.id.viewpager);
        // A limit of 3 covers every page, since there are at most three tabs, so switching tabs
        // does not rebuild their lists.
        mViewPager.setOffscreenPageLimit(3);

        setupPager();
    }

    private void setupPager() {
        // Another user's ranking has no follow tab
        if (QsbkApp.isUserLogin()) {
            // This applies only when someone is logged in. With no login, all three tabs remain.
            if (!TextUtils.equals(QsbkApp.getLoginUserInfo().userId, info.userId)) {
                titles = new String[]{"总榜", "周榜"};
            }
        }

        mLoadingLayout.hide();
        List<Fragment> fragments = new ArrayList<Fragment>();
        for (int i = 0; i < titles.length; i++) {
            // Three tabs give positions 0, 1 and 2 the list types 1, 0 and 2. Two tabs give
            // positions 0 and 1 the types 1 and 2. For example, with another user's ranking, i=1
            // gets type 2, so the "周榜" tab keeps type 2 in both layouts.
            if (titles.length > 2) {
                switch (i) {
                    case 0:
                        fragments.add(CheckInListFragment.newInstance(info.userId, 1));
                        break;
                    case 1:
                        fragments.add(CheckInListFragment.newInstance(info.userId, 0));
                        break;
                    case 2:
                        fragments.add(CheckInListFragment.newInstance(info.userId, 2));
                        break;
                }
            } else {
                switch (i) {
                    case 0:
                        fragments.add(CheckInListFragment.newInstance(info.userId, 1));
                        break;
                    case 1:
                        fragments.add(CheckInListFragment.newInstance(info.userId, 2));
                        break;
                }
            }
        }
        mViewPager.setAdapter(new CheckInPagerAdapter(fragments, getSupportFragmentManager()));
        // The click callback is empty, so a tab click adds nothing beyond what the strip itself
        // does.
        mTab.setViewPager(mViewPager, new PagerSlidingTabStrip.ITabOnClickListener() {
            @Override
            public void onTabClickListener(int position) {
            }
        });
    }

    /**
     * The count comes from the fragment list, but titles come from the outer titles array, so both
     * must have the same length.
     */
    class CheckInPagerAdapter extends FragmentPagerAdapter{

        List<Fragment> fragments;
        public CheckInPagerAdapter(List<Fragment> fragments, FragmentManager fm) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_check_in_top;
    }

    @Override
    protected CharSequence getCustomTitle() {
        return "签到排行榜";
    }

    @Override
    protected boolean needNewActionBar() {
        return true;
    }
}
