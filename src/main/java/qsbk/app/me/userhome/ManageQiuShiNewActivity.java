package qsbk.app.me.userhome;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;

/**
 * The logged-in user's posts and collections as two tabs.
 */
public class ManageQiuShiNewActivity extends BaseActionBarActivity {
    private static final String[] TITLES = {"糗事", "收藏"};

    @Override
    protected int getContentViewId() {
        return R.layout.activity_tab_pager;
    }

    @Override
    protected CharSequence getCustomTitle() {
        return "我的糗事";
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        if (!QsbkApp.isUserLogin()) {
            finish();
            return;
        }
        ViewPager pager = findViewById(R.id.pager);
        TabLayout tabs = findViewById(R.id.tabs);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return ManageQiuShiActivity.createFragment(position == 1);
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        tabs.setupWithViewPager(pager);
    }
}
