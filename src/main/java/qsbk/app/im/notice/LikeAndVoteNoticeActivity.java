/*
 * Hosts notice lists in tabs over a ViewPager, each tab title carrying its unread count.
 * Subclasses reshape the screen through getTitles, getInitialTips and createFragment. These line
 * up by position: the titles set the page count, and mTips holds one count per title. init builds
 * the pager and writes every tab title once. Fragments later call clearQiushiTips or
 * clearCircleTips, which zero that count and rewrite the title.
 */
package qsbk.app.im.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;

/**
 * Like and vote notices, in a posts tab and a circle tab; a tab's title counts its unread
 * notices until its list has been refreshed.
 */
public class LikeAndVoteNoticeActivity extends BaseActionBarActivity {

    public static final String KEY_QIUSHI_TIPS = "qiushi_tips";
    public static final String KEY_CIRCLE_TIPS = "circle_tips";

    protected TabLayout mTabs;
    /**
     * Unread counts indexed like the titles. A count of zero or less shows the bare title.
     */
    protected int[] mTips;

    public static void launch(Context context, int qiushiTips, int circleTips) {
        Intent intent = new Intent(context, LikeAndVoteNoticeActivity.class);
        intent.putExtra(KEY_QIUSHI_TIPS, qiushiTips);
        intent.putExtra(KEY_CIRCLE_TIPS, circleTips);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected CharSequence getCustomTitle() {
        return getString(R.string.im_entry_like);
    }

    @Override
    protected boolean needNewActionBar() {
        return true;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_notice_tabs;
    }

    protected String[] getTitles() {
        return getResources().getStringArray(R.array.im_notice_like_tabs);
    }

    protected int[] getInitialTips() {
        return new int[]{getIntent().getIntExtra(KEY_QIUSHI_TIPS, 0), getIntent().getIntExtra(KEY_CIRCLE_TIPS, 0)};
    }

    protected Fragment createFragment(int position) {
        // Position 0 is the posts list, and every other position is the circle list.
        return position == 0 ? QiushiLikeAndVoteNoticeFragment.Companion.newInstance() : CircleLikeAndVoteNoticeFragment.Companion.newInstance();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Kept final so the adapter's page count and page titles come from one array for the life
        // of this adapter.
        final String[] titles = getTitles();
        mTips = getInitialTips();
        ViewPager pager = findViewById(R.id.notice_pager);
        mTabs = findViewById(R.id.notice_tabs);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return createFragment(position);
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // setupWithViewPager creates the tabs from the page titles. The loop below must come after
        // it, or getTabAt returns null and showTips does nothing.
        mTabs.setupWithViewPager(pager);
        for (int i = 0; i < titles.length; i++) {
            showTips(i);
        }
    }

    protected void showTips(int position) {
        TabLayout.Tab tab = mTabs.getTabAt(position);
        if (tab != null) {
            // The label is rebuilt from getTitles, not from the tab's current text, so a count is
            // never appended twice. For example, a count of 5 gives the title followed by "(5)",
            // and 0 gives the title alone.
            String title = getTitles()[position];
            tab.setText(mTips[position] > 0 ? title + "(" + mTips[position] + ")" : title);
        }
    }

    protected void clearTips(int position) {
        // mTabs is null before init runs. The length check ignores positions past the last tab,
        // such as position 1 on a one-tab subclass.
        if (mTabs != null && position < mTips.length) {
            mTips[position] = 0;
            showTips(position);
        }
    }

    public void clearQiushiTips() {
        clearTips(0);
    }

    public void clearCircleTips() {
        clearTips(1);
    }
}
