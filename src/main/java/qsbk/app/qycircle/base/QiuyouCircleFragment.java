/*
 * Builds the circle tab: five equal-width text tabs, created in code, above a ViewPager whose
 * adapter creates the five feed fragments by index. Selecting a page marks its tab, tells every
 * created page that implements IPageFocus whether it is the chosen one, and starts each feed's
 * first load once. Each resume rebuilds the floating activity badge from the splash ad group's
 * "circle" item and the check-in badge from CheckInManager. A tab asked for before the view exists
 * is kept in mPendingIndex and applied when the pager is built.
 */
package qsbk.app.qycircle.base;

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

import qsbk.app.LoginRequestConstants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.CheckInTopActivity;
import qsbk.app.activity.MainActivity;
import qsbk.app.business.checkin.CheckInManager;
import qsbk.app.business.checkin.widget.CheckInLayout;
import qsbk.app.common.otto.RxBusReceiver;
import qsbk.app.common.otto.RxBusUtils;
import qsbk.app.common.widget.FloatEventLayout;
import qsbk.app.common.widget.IPageFocus;
import qsbk.app.fragments.BaseFragment;
import qsbk.app.fragments.IArticleList;
import qsbk.app.im.IMTimer;
import qsbk.app.qycircle.audiotreehole.list.AudioTreeHoleCircleFragment;
import qsbk.app.qycircle.audiotreehole.publish.PublishAudioActivity;
import qsbk.app.qycircle.follow.FollowCircleFragment;
import qsbk.app.qycircle.nearby.NearbyCircleFragment;
import qsbk.app.qycircle.publish.CirclePublishActivity;
import qsbk.app.qycircle.topic.CircleTopicsFragment;
import qsbk.app.qycircle.video.CircleVideoFragment;
import qsbk.app.utils.LoginPermissionClickDelegate;
import qsbk.app.utils.SplashAdManager;

/**
 * The "tab_qiuyoucircle" main tab: a strip of circle feeds (follow, nearby, video, topics, voice
 * tree hole) over a pager, and the floating activity badge of the circle.
 */
public class QiuyouCircleFragment extends BaseFragment implements MainActivity.SubTabHost {
    /**
     * Page indexes. They must match the order of TITLES and the cases of
     * CirclePagerAdapter.getItem, where any other index yields the tree hole.
     */
    public static final int INDEX_FOLLOW = 0;
    public static final int INDEX_NEARBY = 1;
    public static final int INDEX_VIDEO = 2;
    public static final int INDEX_TOPIC = 3;
    public static final int INDEX_TREE_HOLE = 4;

    /**
     * Its length fixes the tab count, the pager's page count and the size of mShown.
     */
    private static final int[] TITLES = {R.string.circle_tab_follow, R.string.circle_tab_nearby, R.string.circle_tab_video,
            R.string.circle_tab_topic, R.string.circle_tab_tree_hole};

    private ViewPager mPager;
    private FloatEventLayout mActivityNotification;
    private CheckInLayout mCheckIn;
    private SplashAdManager.SplashAdItem mActivityItem;
    private final List<TextView> mTabs = new ArrayList<>();
    /**
     * Page shown when the view is created; only selectSubTab sets it, not swiping, and it works
     * even before the pager exists.
     */
    private int mPendingIndex = INDEX_FOLLOW;
    /**
     * For each page, whether its first load has been triggered; it belongs to the fragment, so it
     * survives the view being rebuilt.
     */
    private final boolean[] mShown = new boolean[TITLES.length];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_qiuyou_circle, container, false);
        LinearLayout tabBar = root.findViewById(R.id.circle_tabs);
        mPager = root.findViewById(R.id.circle_pager);
        mActivityNotification = root.findViewById(R.id.activity_notification);
        mActivityNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivityItem.onActionClick(getActivity());
            }
        });
        mCheckIn = root.findViewById(R.id.circle_check_in);
        mCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!QsbkApp.isUserLogin()) {
                    LoginPermissionClickDelegate.startLoginActivity(QiuyouCircleFragment.this, LoginRequestConstants.CHECK_IN);
                } else {
                    CheckInTopActivity.launch(getActivity(), QsbkApp.getLoginUserInfo());
                }
            }
        });
        root.findViewById(R.id.circle_publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
        for (int i = 0; i < TITLES.length; i++) {
            final int index = i;
            TextView tab = new TextView(inflater.getContext());
            tab.setText(TITLES[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(getResources().getColorStateList(R.color.qiushi_tab_text));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the tab of the page already shown scrolls that feed to the top
                    // instead of switching.
                    if (mPager.getCurrentItem() == index) {
                        Fragment fragment = getPage(index);
                        if (fragment instanceof IArticleList) {
                            ((IArticleList) fragment).scrollToTop();
                        }
                    } else {
                        mPager.setCurrentItem(index);
                    }
                }
            });
            // A width of 0 with weight 1 splits the bar equally among the tabs.
            tabBar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            mTabs.add(tab);
        }
        // The child fragment manager makes the pages belong to this fragment.
        mPager.setAdapter(new CirclePagerAdapter(getChildFragmentManager()));
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateSelection(position);
            }
        });
        // Set without animation. updateSelection is called by hand because no page change is
        // reported when the current item does not change, as with index 0 on a fresh pager.
        mPager.setCurrentItem(mPendingIndex, false);
        updateSelection(mPendingIndex);
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new voice post shows the tree hole from its first page.
        RxBusUtils.receive(this, AudioTreeHoleCircleFragment.RXBUS_FILTER, new RxBusReceiver<Object>() {
            @Override
            public void receive(Object data) {
                // getPage finds the tree hole only if the pager has already created it; otherwise
                // nothing is refreshed here, and the first-selection load in updateSelection
                // covers it.
                selectSubTab(INDEX_TREE_HOLE);
                Fragment fragment = getPage(INDEX_TREE_HOLE);
                if (fragment instanceof IArticleList) {
                    ((IArticleList) fragment).refreshNow();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both badges are rebuilt on every resume, so changes to check-in or the activity show up
        // when the user returns.
        loadActivityInfo();
        loadCheckIn();
    }

    /**
     * The bar's check-in badge: the stored streak at once, then the server's answer unless today is
     * already signed.
     */
    private void loadCheckIn() {
        CheckInManager manager = CheckInManager.getInstance();
        // Logged-out users always see the unsigned badge first; the answer from checkSignState
        // then replaces it.
        if (!QsbkApp.isUserLogin() || !manager.isSigned()) {
            mCheckIn.setUncheckIn();
        } else {
            mCheckIn.setCheckIn(manager.getSignDays());
        }
        manager.checkSignState(new CheckInManager.Callback() {
            @Override
            public void onSign(int continuesAmount) {
                // isAdded drops an answer that arrives after the fragment has left its activity.
                if (isAdded()) {
                    mCheckIn.setCheckIn(continuesAmount);
                }
            }

            @Override
            public void unSign() {
                if (isAdded()) {
                    mCheckIn.setUncheckIn();
                }
            }
        });
    }

    @Override
    public void selectSubTab(int index) {
        // Out-of-range indexes are dropped, so mPendingIndex always names a real page.
        if (index < 0 || index >= TITLES.length) {
            return;
        }
        mPendingIndex = index;
        if (mPager != null) {
            mPager.setCurrentItem(index);
        }
    }

    /**
     * The tree hole publishes a voice post, the other pages a plain circle post; both need login.
     */
    private void publish() {
        if (!QsbkApp.isUserLogin()) {
            LoginPermissionClickDelegate.startLoginActivity(getActivity());
        } else if (mPager.getCurrentItem() == INDEX_TREE_HOLE) {
            PublishAudioActivity.start(getActivity());
        } else {
            CirclePublishActivity.launch(getActivity());
        }
    }

    public void gotoCircleVideo() {
        selectSubTab(INDEX_VIDEO);
    }

    public View getActivityNotification() {
        return mActivityNotification;
    }

    /**
     * Whether a circle activity badge is showing now, so the feeds slide it away while scrolling.
     */
    public boolean hasActivityInfo() {
        // A null item and a closed item both mean no badge.
        return mActivityItem != null && !mActivityItem.isClosed();
    }

    public Fragment getCurrentFragment() {
        // Null before the view is built.
        return mPager == null ? null : getPage(mPager.getCurrentItem());
    }

    private void loadActivityInfo() {
        if (mActivityNotification == null) {
            return;
        }
        // Hidden first, so a badge whose time window has ended or that was closed disappears on
        // resume.
        mActivityNotification.setVisibility(View.GONE);
        SplashAdManager.SplashAdGroup group = SplashAdManager.instance().getGroup();
        SplashAdManager.SplashAdItem item = group == null ? null : group.getActivityItem("circle");
        // The IMTimer time divided by 1000 and cut to int is compared with the item's startTime
        // and endTime, start included and end excluded. Example: startTime 100 and endTime 200
        // show the badge for now 100 through 199.
        int now = (int) (IMTimer.getInstance().getCorrectTime() / 1000);
        if (item != null && item.startTime <= now && now < item.endTime && !item.isClosed()) {
            mActivityItem = item;
            // The close listener only hides the view; mActivityItem stays set, and hasActivityInfo
            // relies on isClosed to report the close.
            mActivityItem.setAdCloseListener(new SplashAdManager.AdCloseListener() {
                @Override
                public void onAdClose(SplashAdManager.SplashAdItem item) {
                    mActivityNotification.setVisibility(View.GONE);
                }
            });
            mActivityNotification.setData(item);
        } else {
            mActivityItem = null;
        }
    }

    private Fragment getPage(int index) {
        // FragmentPagerAdapter tags its pages as "android:switcher:<pager id>:<index>", since item
        // ids default to the position; a page that is not created yet gives null.
        return getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.circle_pager + ":" + index);
    }

    private void updateSelection(final int position) {
        if (!mShown[position]) {
            // A page shows its first content when it is first chosen; posted so the pager has made it.
            mPager.post(new Runnable() {
                @Override
                public void run() {
                    Fragment fragment = getPage(position);
                    // Checked again inside the post because several selections can queue runnables
                    // for the same page, and only the first reaches refreshNow. A page that is not
                    // created yet, or is not an IArticleList, stays unmarked so the next selection
                    // tries again.
                    if (fragment instanceof IArticleList && !mShown[position]) {
                        mShown[position] = true;
                        ((IArticleList) fragment).refreshNow();
                    }
                }
            });
        }
        // Each selection updates every tab and every created page, so only the chosen page
        // receives setSelected(true); a deselected CircleListFragment broadcasts an audio pause.
        for (int i = 0; i < mTabs.size(); i++) {
            mTabs.get(i).setSelected(i == position);
            Fragment fragment = getPage(i);
            if (fragment instanceof IPageFocus) {
                ((IPageFocus) fragment).setSelected(i == position);
            }
        }
    }

    /**
     * Static so it holds no reference to the outer fragment; pages are created by position when
     * the pager first needs them.
     */
    private static class CirclePagerAdapter extends FragmentPagerAdapter {

        CirclePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case INDEX_FOLLOW:
                    return new FollowCircleFragment();
                case INDEX_NEARBY:
                    return new NearbyCircleFragment();
                case INDEX_VIDEO:
                    return new CircleVideoFragment();
                case INDEX_TOPIC:
                    return new CircleTopicsFragment();
                default:
                    // Any index other than 0 to 3 gives the tree hole page; getCount limits
                    // positions to the five titles.
                    return AudioTreeHoleCircleFragment.newInstance();
            }
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }
    }
}
