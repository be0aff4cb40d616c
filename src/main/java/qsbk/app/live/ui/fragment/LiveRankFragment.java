/*
 * Hosts two gift-rank pages in a ViewPager, with two tab labels above it. Clicking a label and
 * swiping to a page both end in setPageSelectItem, which marks one label as selected. The adapter
 * builds each page once as a GiftRankFragment and keeps it in a field. setUserVisibleHint passes
 * this fragment's visibility on to both pages as a hidden flag.
 */
package qsbk.app.live.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.widget.TabIndexListener;
import qsbk.app.live.R;
import qsbk.app.live.model.GiftRankData;

public class LiveRankFragment extends BaseFragment implements TabIndexListener {
    private TextView mSend, mReceiver;
    private GiftRankFragment mGiftSendFragment, mGiftReceiveFragment;
    private ViewPager mPager;

    private GiftRankData anchorGiftRank;

    @Override
    protected int getLayoutId() {
        return R.layout.live_rank_fragment;
    }

    @Override
    protected void initView() {
        mSend = findViewById(R.id.week_rank_sended);
        mReceiver = findViewById(R.id.week_rank_received);
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // The label is selected directly here as well as in onPageSelected, because
                // setting the page the pager already shows fires no page change.
                setPageSelectItem(0);
                mPager.setCurrentItem(0);
            }
        });
        mReceiver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                setPageSelectItem(1);
                mPager.setCurrentItem(1);
            }
        });
        LiveRankPagerAdapter adapter = new LiveRankPagerAdapter(getChildFragmentManager());
        mPager = findViewById(R.id.pager);
        mPager.setAdapter(adapter);
        // There are only two pages, so a limit of 2 keeps both of them alive in the pager.
        mPager.setOffscreenPageLimit(2);
        // The adapter also listens for page changes, so swipes update the labels.
        mPager.addOnPageChangeListener(adapter);
    }

    @Override
    protected void initData() {
        mPager.setCurrentItem(0);
        setPageSelectItem(0);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // mPager is null until initView runs, and setUserVisibleHint may be called before that.
        if (mPager != null) {
            PagerAdapter adapter = mPager.getAdapter();
            if (adapter != null) {
                // instantiateItem returns the page the adapter already holds or creates it, so
                // each page, on screen or not, gets onHiddenChanged(true) while this fragment is
                // not visible.
                for (int i = 0; i < adapter.getCount(); i++) {
                    ((Fragment) adapter.instantiateItem(mPager, i)).onHiddenChanged(!isVisibleToUser);
                }
            }
        }
    }

    private void setPageSelectItem(int position) {
        // Both labels are cleared before one is selected; a position other than 0 or 1 leaves
        // neither selected.
        mSend.setSelected(false);
        mReceiver.setSelected(false);
        switch (position) {
            case 0:
                mSend.setSelected(true);
                break;
            case 1:
                mReceiver.setSelected(true);
                break;
        }
    }

    @Override
    public String getTabIndex() {
        return "rank";
    }

    private class LiveRankPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

        public LiveRankPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    // Each page is created once and then reused from its field; the second page
                    // gets anchorGiftRank as it stands when that page is created.
                    if (mGiftSendFragment == null) {
                        mGiftSendFragment = (GiftRankFragment) GiftRankFragment.newInstance(1, null, false, 2, null);
                    }
                    fragment = mGiftSendFragment;
                    break;
                case 1:
                    if (mGiftReceiveFragment == null) {
                        mGiftReceiveFragment = (GiftRankFragment) GiftRankFragment.newInstance(2, null, false, 2, anchorGiftRank);
                    }
                    fragment = mGiftReceiveFragment;
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int position) {
            setPageSelectItem(position);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

}
