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
 * The logged-in user's own circle posts and voice posts, as two tabs.
 */
public class MyQiuYouDynamicActivity extends BaseActionBarActivity {
    private static final String[] TITLES = {"动态", "声音"};

    @Override
    protected int getContentViewId() {
        return R.layout.activity_tab_pager;
    }

    @Override
    protected CharSequence getCustomTitle() {
        return "我的动态";
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        if (!QsbkApp.isUserLogin()) {
            finish();
            return;
        }
        final String uid = QsbkApp.getLoginUserInfo().userId;
        final boolean fromManage = getIntent().getBooleanExtra("fromManage", false);
        ViewPager pager = findViewById(R.id.pager);
        TabLayout tabs = findViewById(R.id.tabs);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? MyQiuYouDynamicFragment.newInstance(uid) : MyAudioHoleFragment.newInstance(uid, fromManage);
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
