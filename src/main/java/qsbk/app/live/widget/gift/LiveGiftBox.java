/*
 * Builds the live-room gift panel: one ViewPager page per gift category, each holding a paged grid
 * of gifts, plus a level and experience bar and a send-count button. Each page's gift list is
 * rebuilt from the category's order ids and the special gifts each time the page is created,
 * dropping zero-count gifts of free or id 6 categories. Clicking a gift routes through
 * onGiftItemClick, which previews the experience that gift would add. requestBalance also fetches
 * the user's level and experience, which onUpdateLevel then draws. A one-time tip bubble points at
 * the id 6 tab until that tab is first selected.
 */
package qsbk.app.live.widget.gift;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.GiftCategory;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.ScaleTypeUtils;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.widget.DotView;
import qsbk.app.live.R;
import qsbk.app.live.adapter.GiftBoxAdapter;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.helper.LevelHelper;
import qsbk.app.live.ui.noble.NobleActivity;
import qsbk.app.live.widget.ExpPrgressView;
import qsbk.app.live.widget.gridpager.GridPagerLayoutManager;
import qsbk.app.live.widget.gridpager.GridPagerSnapHelper;

public class LiveGiftBox extends GiftBox {

    /**
     * One-shot flag set by setRefreshWhenSelectBag; the next selection of category 6 consumes it
     * and rebuilds every page instead of only clearing gift checks.
     */
    private boolean mRefreshWhenSelectBag = false;

    public LiveGiftBox(Context context) {
        super(context);
    }

    public LiveGiftBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveGiftBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_gift_box;
    }

    protected SimpleDraweeView bgGiftBox;
    protected TextView tvSendCount;//赠送数量

    protected TextView tvExp;
    private ImageView ivNoble;
    private ExpPrgressView expProgressView;
    private TextView tvLevelProgress;
    private TextView tvUserLevel;


    private View mGiftBagTips;

    private GiftPagerAdapter mAdapter;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    /**
     * Only onPageSelected writes this, so it stays 0 until the pager reports a selection, and
     * show(long) compares against it to skip a redundant page switch.
     */
    private long mCurrentCategoryId;

    @Override
    protected void initGiftBox() {
        bgGiftBox = findViewById(R.id.bg_gift_box);
        expProgressView = findViewById(R.id.expv_user_exp);
        tvLevelProgress = findViewById(R.id.tv_level_progress);
        tvExp = findViewById(R.id.tv_exp);
        tvUserLevel = findViewById(R.id.tv_user_lv);
        ivNoble = findViewById(R.id.iv_noble);
        ivNoble.setVisibility(VISIBLE);
        ivNoble.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                NobleActivity.launch(getContext(), ((LiveBaseActivity)getContext()).getLiveUser());
            }
        });

        mGiftBagTips = findViewById(R.id.gift_bag_tips);

        mAdapter = new GiftPagerAdapter(getGiftType());
        mViewPager = findViewById(R.id.gift_pager);
        // Keeps one page on each side attached, and these attached pages are the children that
        // onPageSelected walks to clear gift checks.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reads the category by pager position, so mItems must still match the adapter's
                // page order when this fires.
                mCurrentCategoryId = mItems.get(position).id;
                // Hiding the tip also stores the preference that show() checks, so the bubble
                // never reappears once this tab has been visited.
                if (mCurrentCategoryId == 6 && mGiftBagTips.getVisibility() == VISIBLE) {
                    mGiftBagTips.setVisibility(GONE);
                    VdsAgent.onSetViewVisibility(mGiftBagTips, GONE);
                    PreferenceUtils.instance().putBoolean("live_gift_bag_tips_showed", true);
                }
                // A full adapter refresh re-instantiates every page, because getItemPosition
                // returns POSITION_NONE, so the pending list is rebuilt from fresh counts.
                if (mRefreshWhenSelectBag && mCurrentCategoryId == 6) {
                    mRefreshWhenSelectBag = false;
                    mAdapter.notifyDataSetChanged();
                } else {
                    // Without a rebuild, each attached page's grid adapter is asked to clear its
                    // check state for mCurrentGift, so checks from other pages do not linger.
                    for (int i = 0; i < mViewPager.getChildCount(); i++) {
                        View view = mViewPager.getChildAt(i);
                        if (view != null) {
                            View recyclerView = view.findViewById(R.id.recycler_view);
                            if (recyclerView instanceof RecyclerView) {
                                RecyclerView.Adapter a = ((RecyclerView) recyclerView).getAdapter();
                                if (a instanceof GiftBoxAdapter) {
                                    ((GiftBoxAdapter) a).clearGiftCheck(mCurrentGift);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mTabLayout = findViewById(R.id.tab_layout);
        // Tab labels come from GiftPagerAdapter.getPageTitle, and tab indexes match pager
        // positions, which show() relies on when it finds the tip's anchor tab.
        mTabLayout.setupWithViewPager(mViewPager);

        // Only a stored value of exactly 1 turns the switch on, and a missing key defaults to 0,
        // which leaves it off.
        mBalanceSwitchOn = PreferenceUtils.instance().getInt("config_gift_package_on", 0) == 1;

        tvSendCount = findViewById(R.id.tv_send_count);
        tvSendCount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                LiveBaseActivity activity = (LiveBaseActivity) getContext();
                // The same button toggles: the first tap opens the count list and a tap while it
                // is open closes it.
                if (!activity.isPopupListViewShowing()) {
                    activity.mGiftSendPresenter.showSendCountOptionList(v);
                } else {
                    activity.hidePopupListView();
                }
            }
        });
        // The background URL is read one second after init and applied only when non-empty,
        // otherwise the layout's own background stays.
        postDelayed(new Runnable() {//延迟加载背景
            @Override
            public void run() {
                String picUrl = ConfigInfoUtil.instance().getGiftBoxBackground();
                if (!TextUtils.isEmpty(picUrl)) {
                    bgGiftBox.getHierarchy().setActualImageScaleType(ScaleTypeUtils.ScaleTypeFitXBottom.INSTANCE);
                    bgGiftBox.setImageURI(picUrl);
                }
            }
        }, 1000);
    }

    public long getCurrentCategoryId() {
        return mCurrentCategoryId;
    }

    public void setRefreshWhenSelectBag() {
        mRefreshWhenSelectBag = true;
    }

    @Override
    public void setGiftType(int mGiftType) {
        super.setGiftType(mGiftType);
        mAdapter.setGiftType(getGiftType());
    }

    /**
     * Defaults until the experience request answers: 0 of 100 with no preview; mLevelExpAdd is the
     * pending gain drawn as secondary progress.
     */
    private int mLevelExpProgress = 0, mLevelExpMax = 100, mLevelExpAdd = 0;

    @Override
    public void onGiftItemClick(int giftListId, GiftData gift) {
        super.onGiftItemClick(giftListId, gift);
        // Deselecting a gift passes 0, which clears the preview; a selected gift's experience is
        // truncated to int.
        onUpdateSendGiftExp(gift.selected ? (int) gift.getExpr() : 0);
    }

    public void onUpdateSendGiftExp(int exp) {
        mLevelExpAdd = exp;
        if (mLevelExpAdd > 0) {
            tvExp.setText(String.format("+%s", mLevelExpAdd));
            // Secondary progress shows the level after sending, e.g. progress 300 and a gift worth
            // 50 gives "+50" and a secondary bar at 350.
            expProgressView.setSecondaryProgress(mLevelExpProgress + mLevelExpAdd);
        } else {
            tvExp.setText("");
            expProgressView.setSecondaryProgress(mLevelExpProgress);
        }
    }

    @Override
    public void notifyDataSetChanged(boolean forceRefresh) {
        this.mForceRefresh = forceRefresh;
        // When the adapter is not built yet or the box is hidden, nothing is redrawn and only
        // mGiftResSyncCompleted is set to true; a visible refresh sets it back to false.
        if (mAdapter == null || !isShowing()) {
            mGiftResSyncCompleted = true;
        } else {
            if (!forceRefresh) {
                // Pages are tagged with their Integer position in instantiateItem, so the current
                // page is found by tag and only its grid is refreshed, without rebuilding the gift
                // lists.
                View view = mViewPager.findViewWithTag(mViewPager.getCurrentItem());
                if (view != null) {
                    View recyclerView = view.findViewById(R.id.recycler_view);
                    if (recyclerView instanceof RecyclerView) {
                        RecyclerView.Adapter a = ((RecyclerView) recyclerView).getAdapter();
                        if (a != null) {
                            a.notifyDataSetChanged();
                        }
                    }
                }
            } else {
                mAdapter.notifyDataSetChanged();
            }
            mGiftResSyncCompleted = false;
        }
    }

    @Override
    protected void requestBalance() {
        super.requestBalance();
        // Runs after the base balance request and sends the logged-in user's id.
        NetRequest.getInstance().get(UrlConstants.USER_EXP, new Callback() {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", "" + AppUtils.getInstance().getUserInfoProvider().getUserId());
                return params;
            }

            @Override
            public void onSuccess(BaseResponse data) {
                // The response's "l", "a" and "e" values become the stored level, the experience
                // needed for the level and the current experience, in that order.
                int level = data.getSimpleDataInt("l");
                AppUtils.getInstance().getUserInfoProvider().setLevel(level);
                mLevelExpMax = data.getSimpleDataInt("a");
                mLevelExpProgress = data.getSimpleDataInt("e");
                onUpdateLevel();
            }
        }, "my_level", true);
    }

    @Override
    public void setBalanceView(long balanceCoins, long balanceDiamonds) {
        super.setBalanceView(balanceCoins, balanceDiamonds);
        onUpdateLevel();
    }

    public void onUpdateLevel() {
        int level = AppUtils.getInstance().getUserInfoProvider().getLevel();
        LevelHelper.setLevelText(tvUserLevel, level, true);
        expProgressView.setMax(mLevelExpMax);
        expProgressView.setProgress(mLevelExpProgress);
        // Reapplies the pending gain so a level refresh keeps any gift preview.
        expProgressView.setSecondaryProgress(mLevelExpProgress + mLevelExpAdd);
        // Picks a unit by size: 150000000 formats as "1.5" with the yi string, 25000 as "2.5" with
        // the wan string, and 9999 is shown as is; "#.#" drops a zero decimal, so 20000 shows "2".
        long upgradeValue = mLevelExpMax - mLevelExpProgress;
        if (upgradeValue >= 100000000) {
            tvLevelProgress.setText(AppUtils.getString(R.string.live_gift_upgrade_yi, new DecimalFormat("#.#").format(upgradeValue / 100000000f)));
        } else if (upgradeValue >= 10000) {
            tvLevelProgress.setText(AppUtils.getString(R.string.live_gift_upgrade_wan, new DecimalFormat("#.#").format(upgradeValue / 10000f)));
        } else {
            tvLevelProgress.setText(AppUtils.getString(R.string.live_gift_upgrade, upgradeValue));
        }
    }

    public void onUpdateLevel(int mLevelExpProgress, int mLevelExpMax) {
        this.mLevelExpProgress = mLevelExpProgress;
        this.mLevelExpMax = mLevelExpMax;
        onUpdateLevel();
    }

    @Override
    public void switchBgCorner(boolean hasCorner) {
        bgGiftBox.setBackgroundResource(hasCorner ? R.drawable.live_gift_box_bg : R.color.live_gift_box_bg);
    }


    @Override
    protected void setGiftSendBtnBg() {
        super.setGiftSendBtnBg();
        // The count button appears only for a selected gift that allows group sending.
        int visibility = mCurrentGift != null && mCurrentGift.canGroupSend() ? VISIBLE : GONE;
        tvSendCount.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(tvSendCount, visibility);
    }

    public void onUpdateSendCount(String sendCount) {
        tvSendCount.setText(sendCount);
    }

    public int getSendCount() {
        String text = tvSendCount.getText().toString();
        // Text that is not all digits, such as "x", falls back to a count of 1.
        return TextUtils.isDigitsOnly(text) ? Integer.parseInt(text) : 1;
    }

    public void show(long classifyId) {
        super.show();
        // Selecting a page fires onPageSelected, which updates mCurrentCategoryId, so a repeat
        // call with the same id returns here.
        if (mCurrentCategoryId == classifyId) {
            return;
        }

        // The first category with a matching id is shown; if none matches, the current page stays.
        for (int i = 0; i < mItems.size(); i++) {
            GiftCategory category = mItems.get(i);
            if (classifyId == category.id) {
                mViewPager.setCurrentItem(i);
                return;
            }
        }
    }

    @Override
    public void show() {
        super.show();

        // The tip is shown only for the first category with id 6 that has a non-empty order, and
        // only until the tab is visited.
        if(!PreferenceUtils.instance().getBoolean("live_gift_bag_tips_showed", false)) {
            for (int i = 0; i < mItems.size(); i++) {
                GiftCategory category = mItems.get(i);
                if (category.id == 6 && category.order != null && !category.order.isEmpty()) {
                    // The TabLayout's first child is its tab strip, whose child at index i is the
                    // tab for pager page i.
                    ViewGroup tabStrip = (ViewGroup) mTabLayout.getChildAt(0);
                    final View view = tabStrip.getChildAt(i);
                    // Delays 100 ms so the tab has been laid out and its screen position is valid.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int[] location = new int[2];
                            if (view != null) {
                                view.getLocationOnScreen(location);
                                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mGiftBagTips.getLayoutParams();
                                // Places the bubble 8dp left of the tab's left edge, with its
                                // bottom 10dp below the tab's top on screen, measured from the
                                // screen's bottom.
                                lp.leftMargin = location[0] - WindowUtils.dp2Px(8);
                                lp.bottomMargin =  WindowUtils.getScreenHeight() - location[1] - WindowUtils.dp2Px(10);

                                mGiftBagTips.setVisibility(VISIBLE);
                                VdsAgent.onSetViewVisibility(mGiftBagTips, VISIBLE);
                            }
                        }
                    }, 100);
                    break;
                }
            }
        }
    }

    /**
     * Pages are rebuilt instead of reused: getItemPosition returns POSITION_NONE, so every
     * notifyDataSetChanged destroys and re-creates each page from current data.
     */
    private class GiftPagerAdapter extends PagerAdapter {

        private  int mGiftType;

        public GiftPagerAdapter(int giftType) {
            mGiftType = giftType;
        }

        public void setGiftType(int giftType){
            mGiftType = giftType;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.live_gift_box_item, null);

            final DotView dotView = view.findViewById(R.id.dot_view);
            dotView.setDotNormal(R.drawable.live_giftbox_dot_normal);
            dotView.setDotSelected(R.drawable.live_giftbox_dot_selected);

            // The grid manager reports page count and page index, which drive the dot indicator
            // under the grid.
            GridPagerLayoutManager layoutManager = new GridPagerLayoutManager(2, 4, 1);
            layoutManager.setOnPageChangeListener(new GridPagerLayoutManager.OnPageChangeListener() {
                @Override
                public void onPageSizeChanged(final int size) {
                    // Dot updates are posted so they run after the current layout pass instead of
                    // inside the manager's callback.
                    dotView.post(new Runnable() {
                        @Override
                        public void run() {
                            dotView.setDotCount(size);
                        }
                    });
                }

                @Override
                public void onPageSelect(final int index) {
                    dotView.post(new Runnable() {
                        @Override
                        public void run() {
                            dotView.setSelectedDot(index);
                        }
                    });
                }

            });
            List<GiftData> giftDatas = new ArrayList<>();
            if (position >= 0 && position < mItems.size()) {
                GiftCategory category = mItems.get(position);
                if (category != null) {
                    //普通分类
                    ConfigInfoUtil configInstance = getConfigInstance();
                    if (category.order != null) {
                        // A null current gift uses 0, which is compared with each gift's id when
                        // restoring the check mark.
                        long selectedGiftId = mCurrentGift != null ? mCurrentGift.getId() : 0;
                        for (Long orderId : category.order) {
                            GiftData gift = configInstance.getGiftDataById(orderId);
                            if (gift != null) {
                                // Free gifts and every gift in category 6 are hidden once their
                                // stored count reaches 0; if the hidden gift was selected, the
                                // selection is dropped and the send button refreshed.
                                if ((gift.isFreeGift() || category.id == 6) && configInstance.getGiftCountById(gift.getId()) == 0) {
                                    if (gift.getId() == selectedGiftId) {//取消选中的礼物
                                        mCurrentGift = null;
                                        setGiftSendBtnBg();
                                    }
                                } else {
                                    // Restores the check mark on the gift that was selected before
                                    // the rebuild.
                                    gift.selected = gift.getId() == selectedGiftId;
                                    giftDatas.add(gift);
                                }
                            }
                        }
                    }

                    //特殊礼物，插入到列表前面
                    if (mSpecialGifts != null) {
                        // Special gifts for this category are looked up by their gd id and skipped
                        // when the list already contains them.
                        for (GiftData giftData : mSpecialGifts) {
                            if (giftData.classify_id == category.id) {
                                GiftData gift = configInstance.getGiftDataById(giftData.gd);
                                if(gift != null && gift != null && !giftDatas.contains(gift)){
                                    // Each insertion goes to index 0, so specials A then B end up
                                    // as [B, A, ...] ahead of the ordered gifts.
                                    giftDatas.add(0, gift);
                                }
                            }
                        }
                    }
                }
            }

            GiftBoxAdapter adapter = new GiftBoxAdapter(getContext(), new ArrayList<Object>(giftDatas));
            adapter.setOnGiftItemClickListener(LiveGiftBox.this);
            adapter.setGiftType(mGiftType);
            RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.setHasFixedSize(true);
            AppUtils.weakenRecyclerViewAnimations(recyclerView);
            GridPagerSnapHelper helper = new GridPagerSnapHelper();
            helper.attachToRecyclerView(recyclerView);



            // This tag is how notifyDataSetChanged(false) finds the current page with
            // findViewWithTag.
            view.setTag(position);
            container.addView(view);

            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Out-of-range positions get an empty title instead of throwing.
            return (position >= 0 && position < mItems.size()) ? mItems.get(position).name : "";
        }

    }


}
