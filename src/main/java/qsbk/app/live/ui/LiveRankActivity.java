/*
 * Shows a two-page gift ranking screen: page 0 is the gift-sending rank and page 1 the
 * gift-receiving rank, each a GiftRankFragment built by the inner LiveRankPagerAdapter. initData
 * reads the starting page and an optional anchor GiftRankData from the launching intent, then
 * moves the pager there. Tab highlighting is kept in step by setPageSelectItem, called once from
 * initData and afterwards from the adapter, which also acts as the pager's page-change listener.
 * Tab clicks only move the pager, so after the first page every highlight change flows through
 * that listener.
 */
package qsbk.app.live.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.r0adkll.slidr.Slidr;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.GiftRankData;
import qsbk.app.live.ui.fragment.GiftRankFragment;

public class LiveRankActivity extends BaseActivity implements OnClickListener {

    private ViewPager mPager;

    private LinearLayout mTabGiftReceiveLL;
    private LinearLayout mTabGiftSendLL;
    public ImageView iv_up;

    /**
     * Both fragments are created lazily by the adapter and then reused, so each page keeps a
     * single instance for the activity's lifetime.
     */
    private GiftRankFragment mGiftSendFragment;
    private GiftRankFragment mGiftReceiveFragment;
    /**
     * Passed only to the receive-rank fragment and read when that fragment is first built, so a
     * value assigned after page 1 exists does not reach it.
     */
    private GiftRankData anchorGiftRank;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppUtils.getEdgeSlidrConfig());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_rank_activity;
    }

    @Override
    protected void initView() {
        iv_up = findViewById(R.id.iv_up);
        iv_up.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                finish();
            }
        });

        mTabGiftSendLL = $(R.id.ll_tab_gift_send);
        mTabGiftReceiveLL = $(R.id.ll_tab_gift_receive);

        LiveRankPagerAdapter adapter = new LiveRankPagerAdapter(getSupportFragmentManager());

        mPager = findViewById(R.id.pager);
        mPager.setAdapter(adapter);
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // rebuild them.
        mPager.setOffscreenPageLimit(2);
        // The adapter doubles as the listener so that swipes, and not only tab taps, update the
        // tab highlight.
        mPager.addOnPageChangeListener(adapter);

        mTabGiftSendLL.setOnClickListener(this);
        mTabGiftReceiveLL.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        int page = 0;
        if (intent != null) {
            // A missing "page" extra falls back to 0, the send tab; for example, an extra of 1
            // opens the receive tab and highlights mTabGiftReceiveLL.
            page = intent.getIntExtra("page", 0);
            anchorGiftRank = (GiftRankData) intent.getSerializableExtra("anchor");
        }
        mPager.setCurrentItem(page);
        // ViewPager only notifies listeners when the page actually changes, so for page 0 no
        // onPageSelected arrives; this direct call sets the highlight in every case.
        setPageSelectItem(page);
    }

    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.ll_tab_gift_send) {
            mPager.setCurrentItem(0);
        } else if (v.getId() == R.id.ll_tab_gift_receive) {
            mPager.setCurrentItem(1);
        }
    }

    /**
     * Clears both tabs first so that exactly one is selected for index 0 or 1; any other index
     * leaves neither highlighted.
     */
    private void setPageSelectItem(int index) {
        mTabGiftSendLL.setSelected(false);
        mTabGiftReceiveLL.setSelected(false);
        switch (index) {
            case 0:
                mTabGiftSendLL.setSelected(true);
                break;
            case 1:
                mTabGiftReceiveLL.setSelected(true);
                break;
        }
    }

    private class LiveRankPagerAdapter extends FragmentStatePagerAdapter
            implements ViewPager.OnPageChangeListener {
        public LiveRankPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions other than 0 and 1 return null; getCount keeps the pager to these two.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    // The first newInstance argument is 1 for the send page and 2 for the receive
                    // page, and only the receive page gets anchorGiftRank.
                    if (mGiftSendFragment == null)
                        mGiftSendFragment = (GiftRankFragment) GiftRankFragment
                                .newInstance(1, null,
                                        false, 2, null);
                    fragment = mGiftSendFragment;
                    break;
                case 1:
                    if (mGiftReceiveFragment == null)
                        mGiftReceiveFragment = (GiftRankFragment) GiftRankFragment
                                .newInstance(2, null, false,
                                        2, anchorGiftRank);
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
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            setPageSelectItem(position);
        }
    }
}
