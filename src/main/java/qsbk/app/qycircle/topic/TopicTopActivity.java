/*
 * Shows topic rankings in a one-page pager. init fills a fragment list with a single
 * TopicsTopFragment created with false, wraps that list in a RankFragmentAdapter, and attaches it
 * to the ViewPager from the layout named by getContentViewId. The adapter reads pages straight
 * from that same list, so page order and count follow it.
 */
package qsbk.app.qycircle.topic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;

public class TopicTopActivity extends BaseActionBarActivity {
    private ViewPager viewPager;
    private List<Fragment> mFragments;
    private FragmentPagerAdapter pagerAdapter;
    @Override
    protected void init(Bundle savedInstanceState) {
        mFragments=new ArrayList<>();
        mFragments.add(TopicsTopFragment.newInstance(false));
        viewPager = findViewById(R.id.rankViewPager);
        FragmentManager fm = this.getSupportFragmentManager();
        if(fm == null){
            finish();
        }
        pagerAdapter = new RankFragmentAdapter(fm, mFragments);
        viewPager.setAdapter(pagerAdapter);
        // Opens on the first and, with one fragment, only page.
        viewPager.setCurrentItem(0);

    }

    @Override
    protected int getContentViewId() {
        return R.layout.topic_rank_activity;
    }
    @Override
    protected String getCustomTitle() {
        return "话题天梯";
    }
    @Override
    protected boolean needNewActionBar() {
        return true;
    }

    /**
     * Static, so the adapter holds no reference to the enclosing activity.
     */
    private static class RankFragmentAdapter extends FragmentPagerAdapter {

        private List<Fragment> _fragments;

        RankFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            // Keeps the caller's list itself rather than a copy, so both share one list.
            _fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // The ViewPager asks only for positions from 0 to getCount() minus 1, here just 0.
            return _fragments.get(position);
        }

        @Override
        public int getCount() {
            return _fragments.size();
        }
    }
}
