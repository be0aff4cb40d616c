/*
 * Builds one TextView tab per TITLES entry into an equally weighted strip, over a ViewPager whose
 * FragmentPagerAdapter creates each feed page on demand. A tap on another tab switches pages; a
 * tap on the tab already shown scrolls that feed back to the top. updateSelection runs on every
 * page change and once at setup: it marks the selected tab and tells every page created so far
 * whether it is the current one. selectSubTab may arrive before the view exists, so the index is
 * kept in mPendingIndex and applied when onCreateView builds the pager. Pages are found again by
 * the tag FragmentPagerAdapter gives them.
 */
package qsbk.app.qarticle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.R;
import qsbk.app.activity.MainActivity;
import qsbk.app.activity.SearchArticleActivity;
import qsbk.app.activity.base.BaseArticleListViewFragment;
import qsbk.app.fragments.BaseFragment;
import qsbk.app.qarticle.across.AcrossFragment;
import qsbk.app.qarticle.essence.EssenceFragment;
import qsbk.app.qarticle.follow.FollowFragment;
import qsbk.app.qarticle.image.HotImageFragment;
import qsbk.app.qarticle.subscribe.SubscribeFragment;
import qsbk.app.qarticle.text.HotTextFragment;
import qsbk.app.qarticle.topic.QiushiTopicTabFragment;
import qsbk.app.qarticle.video.VideoFragment;

/**
 * The "tab_qiushi" main tab: a strip of post feeds (follow, recommended, video, text, image,
 * best, topics, history) over a pager, with the entry to the post search.
 */
public class QiushiListFragment extends BaseFragment implements MainActivity.SubTabHost {
    /**
     * These two constants match positions in TITLES and the first two cases of getItem; the later
     * pages use literal positions.
     */
    public static final int INDEX_FOLLOW = 0;
    public static final int INDEX_SUBSCRIBE = 1;

    /**
     * Whether circle videos are mixed into the video feeds, and every how many posts on Wi-Fi and
     * on a mobile network.
     */
    public static boolean showCircleVideo = false;
    /**
     * Defaults of every 5 posts on Wi-Fi and every 8 on a mobile network. They are public and
     * mutable and are not read in this class.
     */
    public static int circleWifiPosition = 5;
    public static int circle4GPosition = 8;

    /**
     * The order here fixes both the tab order and the pager positions, and getCount returns its
     * length. A new title needs a matching case in getItem, or the default case builds an
     * AcrossFragment for it.
     */
    private static final int[] TITLES = {R.string.qiushi_tab_follow, R.string.qiushi_tab_suggest, R.string.qiushi_tab_video,
            R.string.qiushi_tab_text, R.string.qiushi_tab_image, R.string.qiushi_tab_essence, R.string.qiushi_tab_topic,
            R.string.qiushi_tab_across};

    private ViewPager mPager;
    private final List<TextView> mTabs = new ArrayList<>();
    /**
     * Starts on the recommended feed at position 1. The field also keeps the last requested sub
     * tab, so a rebuilt view opens on it.
     */
    private int mPendingIndex = INDEX_SUBSCRIBE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_qiushi_list, container, false);
        LinearLayout tabBar = root.findViewById(R.id.qiushi_tabs);
        mPager = root.findViewById(R.id.qiushi_pager);
        // The fragment can outlive its view. Without the clear, a rebuilt view would append new
        // tabs after the old TextViews, and updateSelection would walk stale views.
        mTabs.clear();
        for (int i = 0; i < TITLES.length; i++) {
            // A final copy of the loop counter that the anonymous click listener can capture.
            final int index = i;
            TextView tab = new TextView(inflater.getContext());
            tab.setText(TITLES[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(getResources().getColorStateList(R.color.qiushi_tab_text));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tab of the page already shown acts as "back to top" instead of
                    // reselecting the page.
                    if (mPager.getCurrentItem() == index) {
                        // getPage returns null for a page not created yet. A null page or a page
                        // of another type fails the instanceof check, and the tap does nothing.
                        Fragment fragment = getPage(index);
                        if (fragment instanceof BaseArticleListViewFragment) {
                            ((BaseArticleListViewFragment) fragment).scrollToTop();
                        }
                    } else {
                        mPager.setCurrentItem(index);
                    }
                }
            });
            // Width 0 with weight 1 splits the strip equally. With the eight titles, each tab gets
            // an eighth of the width.
            tabBar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            mTabs.add(tab);
        }
        root.findViewById(R.id.qiushi_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchArticleActivity.launch(getActivity());
            }
        });
        // The child fragment manager nests the feed pages in this fragment, so they are saved and
        // restored with it.
        mPager.setAdapter(new FeedPagerAdapter(getChildFragmentManager()));
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateSelection(position);
            }
        });
        // Jumps to the pending page without animation. updateSelection is also called directly,
        // because the listener is not relied on to report the initial page.
        mPager.setCurrentItem(mPendingIndex, false);
        updateSelection(mPendingIndex);
        return root;
    }

    @Override
    public void selectSubTab(int index) {
        // An index outside 0..TITLES.length-1 is ignored, so an invalid index is never stored in
        // mPendingIndex.
        if (index < 0 || index >= TITLES.length) {
            return;
        }
        mPendingIndex = index;
        // Before onCreateView mPager is null, and only mPendingIndex records the choice. Once the
        // pager exists, setCurrentItem triggers onPageSelected, which updates the tabs.
        if (mPager != null) {
            mPager.setCurrentItem(index);
        }
    }

    public Fragment getCurrentFragment() {
        // Returns null before the view exists, or when the current page has not been created yet.
        return mPager == null ? null : getPage(mPager.getCurrentItem());
    }

    private Fragment getPage(int index) {
        // FragmentPagerAdapter tags each page "android:switcher:" + container id + ":" + item id,
        // and the item id is the position by default. For index 3 the tag is
        // "android:switcher:<qiushi_pager id>:3". The container id must stay R.id.qiushi_pager.
        return getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.qiushi_pager + ":" + index);
    }

    private void updateSelection(int position) {
        for (int i = 0; i < mTabs.size(); i++) {
            // Every tab is visited, so exactly one tab is selected when the position is valid.
            mTabs.get(i).setSelected(i == position);
            // Pages not created yet are null and skipped. getItem sets the flag when such a page
            // is created later.
            Fragment fragment = getPage(i);
            if (fragment instanceof BaseArticleListViewFragment) {
                ((BaseArticleListViewFragment) fragment).setSelected(i == position);
            }
        }
    }

    private class FeedPagerAdapter extends FragmentPagerAdapter {

        FeedPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseArticleListViewFragment fragment;
            // Maps positions 0 to 7 to the feed fragments in the same order as TITLES.
            switch (position) {
                case INDEX_FOLLOW:
                    fragment = new FollowFragment();
                    break;
                case INDEX_SUBSCRIBE:
                    fragment = new SubscribeFragment();
                    break;
                case 2:
                    fragment = VideoFragment.newInstance(null);
                    break;
                case 3:
                    fragment = new HotTextFragment();
                    break;
                case 4:
                    fragment = new HotImageFragment();
                    break;
                case 5:
                    fragment = new EssenceFragment();
                    break;
                case 6:
                    // The topic page is returned directly, so it skips the setSelected call below.
                    return new QiushiTopicTabFragment();
                // Covers position 7, the history feed, and any position past the last case.
                default:
                    fragment = new AcrossFragment();
                    break;
            }
            // A page created later, for example when the user swipes next to it, learns at
            // creation whether it is the page currently shown.
            fragment.setSelected(mPager != null && mPager.getCurrentItem() == position);
            return fragment;
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }
    }
}
