/*
 * Runs the mining game panel in a live room. It fetches a config that describes a silver mine and
 * an optional gold mine, shows the selected mine's items in a five-column grid, and sends a draw
 * request when an item is tapped. mConfig is the shared state: onLoadConfig replaces it whole,
 * while draw responses and pushed LiveGameMiningUpdateMessage updates patch its counts and items
 * in place. Every refresh reads the mine picked by mBoxId through isGoldMine and getMineInfo.
 * showContent starts the config load and a self-rescheduling notice poll on mHandler; hideContent
 * and release cancel that poll, and hideContent also posts a close request.
 */
package qsbk.app.live.widget.game.mining;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveGameMessage;
import qsbk.app.live.model.LiveGameMiningUpdateMessage;
import qsbk.app.live.model.LiveGameMiningUpdateMessageContent;
import qsbk.app.live.model.LiveUser;
import qsbk.app.live.widget.game.GameView;

public class MiningGameView extends GameView implements EmptyPlaceholderView.OnEmptyClickListener {
    /**
     * Starts empty, so isGoldMine is false and getMineInfo returns null until the first successful
     * config load replaces this object.
     */
    private MiningConfig mConfig = new MiningConfig();
    /**
     * Matches the initial tag of box 1. The first config load overwrites it with the silver mine's
     * mine_tp, and it is sent as mine_tp in draw and web-page requests.
     */
    private String mBoxId = "1";
    /**
     * Delay between notice polls in seconds. The server's itv_ts overrides it after each
     * successful notice fetch.
     */
    private int mRefreshNoticeInterval = 60;//s
    /**
     * Set when a draw starts and cleared in the callback, so a second tap during a pending request
     * only shows a toast.
     */
    private boolean mDrawingMine = false;

    private MiningTextSwitcher mTextSwitcher;
    private View containerTab;
    private View ivTab;
    private View mItemBox1;
    private View mItemBox2;
    private MiningGameAdapter mAdapter;
    private TextView tvHistory;
    private TextView tvFreeCount;
    /**
     * The same list instance is handed to the adapter. onUpdateGameItems clears and refills it
     * rather than replacing it, so the adapter keeps seeing the current contents.
     */
    private List<MiningConfig.MineItem> mItems;
    private RecyclerView mRecyclerView;
    private EmptyPlaceholderView mEmptyView;
    private MiningNotice mMiningNotice;


    public MiningGameView(Context context) {
        super(context);
    }

    public MiningGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiningGameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.game_mining;
    }

    @Override
    protected void init(AttributeSet attrs, int defStyleAttr) {
        // Reads the inherited balance-switch flag before initBaseView. The balance text is then
        // filled from the user info provider, so a value shows before any config arrives.
        mBalanceSwitchOn = PreferenceUtils.instance().getInt("config_draw_package_on", 0) == 1;
        initBaseView();
        onUpdateBalance(AppUtils.getInstance().getUserInfoProvider().getBalance(), AppUtils.getInstance().getUserInfoProvider().getPackageCoin());

        mTextSwitcher = findViewById(R.id.text_switcher);
        containerTab = findViewById(R.id.container_tab);
        ivTab = findViewById(R.id.iv_tab);
        mItemBox1 = findViewById(R.id.item_box_1);
        // The tags are provisional box ids. The first config load replaces them with the server's
        // mine_tp values, and onClick reads them back as the new mBoxId.
        mItemBox1.setTag("1");
        mItemBox1.setOnClickListener(this);
        mItemBox2 = findViewById(R.id.item_box_2);
        mItemBox2.setTag("2");
        mItemBox2.setOnClickListener(this);

        mItems = new ArrayList<>();
        mAdapter = new MiningGameAdapter(getContext(), mItems);
        mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter reports the tapped item's id in the id argument. It travels as the
                // mine_idx draw parameter.
                toDrawMine(String.valueOf(id));
            }
        });
        mRecyclerView = findViewById(R.id.mine_items);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5, GridLayoutManager.VERTICAL, false));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);

        tvHistory = findViewById(R.id.tv_history);
        tvHistory.getPaint().setUnderlineText(true);
        tvHistory.getPaint().setAntiAlias(true);
        tvHistory.setOnClickListener(this);


        View view = findViewById(R.id.ll_game_balance);
        view.setBackgroundColor(Color.TRANSPARENT);
        ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).leftMargin = WindowUtils.dp2Px(5);

        tvFreeCount = findViewById(R.id.tv_free_count);
        tvFreeCount.setOnClickListener(this);

        mEmptyView = findViewById(R.id.empty);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_box_1 || v.getId() == R.id.item_box_2) {
            String boxId = v.getTag().toString();
            // Tapping the box that is already selected does nothing, so no reload or slide
            // animation runs.
            if (TextUtils.equals(mBoxId, boxId)) return;

            mBoxId = boxId;
            mItemBox1.setSelected(false);
            mItemBox2.setSelected(false);
            v.setSelected(true);
            onUpdateGameItems();

            boolean gold = isGoldMine(mBoxId);
            // The tab indicator slides right to select gold and back to select silver. With a
            // 300px container, a 100px indicator and 12dp = 36px at density 3, the distance is
            // 164px, and gold animates translationX from 0 to 164.
            int distance = containerTab.getWidth() - ivTab.getWidth() - WindowUtils.dp2Px(12);
            int start = gold ? 0 : distance;
            int end = gold ? distance : 0;
            ObjectAnimator animator = ObjectAnimator.ofFloat(ivTab, View.TRANSLATION_X, start, end);
            animator.setDuration(400);
            animator.start();
        } else if (v.getId() == R.id.tv_history) {
            String big_url = mConfig.big_url;
            if (!TextUtils.isEmpty(big_url)) {
                // Appends the mine type with "?" or "&" depending on whether the URL already has a
                // query. "page" becomes "page?mine_tp=1", and "page?a=b" becomes
                // "page?a=b&mine_tp=1".
                String url = big_url + (!big_url.contains("?") ? "?" : "&") + "mine_tp=" + mBoxId;
                FullScreenWebActivity.launch(mLiveBaseActivity, url);
            }
        } else if (v.getId() == R.id.btn_help) {
            FullScreenWebActivity.launch(mLiveBaseActivity,
                    isGoldMine(mBoxId) ? UrlConstants.GAME_MINING_HELP_GOLD : UrlConstants.GAME_MINING_HELP_SILVER);
        } else if (v.getId() == R.id.btn_mvp) {
            String my_url = mConfig.my_url;
            if (!TextUtils.isEmpty(my_url)) {
                String url = my_url + (!my_url.contains("?") ? "?" : "&") + "mine_tp=" + mBoxId;
                FullScreenWebActivity.launch(mLiveBaseActivity, url);
            }
        } else if (v.getId() == R.id.tv_free_count) {
            ToastUtil.Short(R.string.live_game_mining_use_shovel_tips);
        } else {
            super.onClick(v);
        }
    }

    /**
     * Rebuilds the grid, the notice ticker and the free-count label for whichever mine mBoxId now
     * selects. It is called after a box switch and after every config load.
     */
    private void onUpdateGameItems() {
        boolean gold = isGoldMine(mBoxId);

        mItems.clear();
        MiningConfig.MineInfo mineInfo = getMineInfo();
        if (mineInfo != null && mineInfo.items != null) {
            // If the selected mine has no info or items, the grid is left empty instead of keeping
            // the previous mine's items.
            mItems.addAll(mineInfo.items);
        }
        mAdapter.setMineType(gold);
        mAdapter.notifyDataSetChanged();

        // Notices may arrive after the config. In that case onLoadNotices sets the ticker texts
        // itself when they land.
        if (mMiningNotice != null) {
            mTextSwitcher.setTexts(gold ? mMiningNotice.g_records : mMiningNotice.s_records);
        }

        onUpdateFreeCount();
    }

    private void onUpdateFreeCount() {
        boolean gold = isGoldMine(mBoxId);
        int count = gold ? mConfig.g_free_cnt : mConfig.s_free_cnt;
        tvFreeCount.setCompoundDrawablesWithIntrinsicBounds(
                gold ? R.drawable.live_game_mining_shovel_gold : R.drawable.live_game_mining_shovel_silver, 0, 0, 0);
        tvFreeCount.setText(getResources().getString(R.string.game_lottery_free_count, count));
        // INVISIBLE rather than GONE keeps the label's space in the layout when no free draws
        // remain.
        tvFreeCount.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Decides whether to confirm a paid draw first. The dialog appears only when the selected mine
     * has no free draws and that mine's preference key, for example
     * "live_game_mining_show_gold_draw_tips", is true or unset. Otherwise the draw goes straight
     * to onDrawMine.
     */
    private void toDrawMine(final String itemId) {
        boolean gold = isGoldMine(mBoxId);
        MiningConfig mineData = mConfig;
        int count = gold ? mineData.g_free_cnt : mineData.s_free_cnt;
        boolean isShouldTipsDraw = count <= 0;//没有免费机会
        if (isShouldTipsDraw) {
            String key = String.format("live_game_mining_show_%s_draw_tips", gold ? "gold" : "silver");
            isShouldTipsDraw = PreferenceUtils.instance().getBoolean(key, true);
        }
        if (isShouldTipsDraw) {
            int price = gold ? mineData.g_cost : mineData.s_cost;
            MiningDrawTipsDialog dialog = new MiningDrawTipsDialog(mLiveBaseActivity, gold, price);
            dialog.setOnConfirmBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDrawMine(itemId);
                }
            });
            dialog.show();
        } else {
            onDrawMine(itemId);
        }
    }

    /**
     * Sends one draw for the tapped item in the current round of the selected mine. A missing
     * round id (0) aborts without a request.
     */
    private void onDrawMine(final String itemId) {
        if (mDrawingMine) {
            ToastUtil.Short(R.string.request_committing);
            return;
        }
        mDrawingMine = true;

        MiningConfig.MineInfo mineInfo = getMineInfo();
        final long roundId = mineInfo != null ? mineInfo.round_id : 0;
        // The flag must be cleared here because this early return skips the callback that would
        // normally reset it.
        if (roundId == 0) {
            mDrawingMine = false;
            return;
        }

        NetRequest.getInstance().post(UrlConstants.GAME_MINING_DRAW, new Callback() {
            @Override
            public void onSuccess(BaseResponse data) {
                // The anonymous TypeToken subclass keeps the generic type so Gson can build a
                // MiningDrawResult from the response.
                MiningDrawResult result = data.getResponse(new TypeToken<MiningDrawResult>() {});
                if (result != null) {
                    mConfig.s_free_cnt = result.s_free_cnt;
                    mConfig.g_free_cnt = result.g_free_cnt;
                    onUpdateFreeCount();

                    MiningConfig.MineItem item = result.draw_item;
                    if (item != null) {
                        MiningConfig.MineInfo mineInfo = getMineInfo();
                        if (mineInfo != null && mineInfo.items != null) {
                            // Finds the drawn item by its i field rather than by list position,
                            // then copies only g and gi into the stored item.
                            for (int i = 0; i < mineInfo.items.size(); i++) {
                                MiningConfig.MineItem temp = mineInfo.items.get(i);
                                if (temp.i == item.i) {
                                    temp.g = item.g;
                                    temp.gi = item.gi;
                                    break;
                                }
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        // Toasts the drawn item as name x count, so item n "Gem" with c 3 shows
                        // "Gemx3".
                        ToastUtil.Short(String.format("%sx%d", item.n, item.c));
                    }

                    mConfig.coin = result.coin;
                    mConfig.package_coin = result.package_coin;
                    AppUtils.getInstance().getUserInfoProvider().setBalance(mConfig.coin, mConfig.package_coin);
                    onUpdateBalance(mConfig.coin, mConfig.package_coin);
                }
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mine_tp", mBoxId);
                params.put("mine_idx", itemId);
                params.put("room_id", String.valueOf(mLiveBaseActivity.getRoomId()));
                params.put("round_id", String.valueOf(roundId));
                // Sends coin_type "0" when paying with diamonds and "1" otherwise.
                params.put("coin_type", isUsingDiamond() ? "0" : "1");
                return params;
            }

            @Override
            public void onFinished() {
                mDrawingMine = false;
            }

            @Override
            public void onFailed(int code, String msg) {
                // Code -295 reloads the config. Code -275 shows the pay dialog when using diamonds
                // or a fixed toast otherwise. Any other code, including -295, toasts the server
                // message.
                if (code == -295) {
                    onLoadConfig();
                }
                if (code == -275 && mLiveBaseActivity != null) {
                    if (isUsingDiamond()) {
                        mLiveBaseActivity.showToPayDialog();
                    } else {
                        ToastUtil.Short(R.string.game_without_like);
                    }
                } else {
                    ToastUtil.Short(msg);
                }
                mDrawingMine = false;
            }
        }, "lottery_draw", true);
    }

    private MiningConfig.MineInfo getMineInfo() {
        return getMineInfo(mBoxId);
    }

    private MiningConfig.MineInfo getMineInfo(String boxId) {
        return isGoldMine(boxId) ? mConfig.g_mine_info : mConfig.s_mine_info;
    }

    /**
     * Shows a big-reward dialog and a 4-tick countdown one second after a big item (big == 1) is
     * reported. It is ignored while a countdown is already visible, and doCountDownFinish later
     * hides the countdown and reloads the config.
     */
    public void showDrawBigReward(final LiveUser user, final MiningConfig.MineItem item) {
        final View containerCountDown = findViewById(R.id.container_count_down);
        if (mLiveBaseActivity == null || item == null || item.big != 1 || containerCountDown.getVisibility() == VISIBLE)
            return;

        postDelayed(new Runnable() {
            @Override
            public void run() {
                containerCountDown.setVisibility(VISIBLE);
                // Sets the inherited countdown length before the timer starts, since
                // zoomInCountDownTimer counts from this value.
                duration = 4;
                zoomInCountDownTimer();
                if (mLiveBaseActivity != null) {
                    BaseDialog dialog = new MiningDrawResultDialog(mLiveBaseActivity, user, item);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        }, 1000);
    }

    @Override
    protected void doCountDownFinish() {
        View containerCountDown = findViewById(R.id.container_count_down);
        if (containerCountDown != null) {
            containerCountDown.setVisibility(GONE);
        }
        onLoadConfig();
    }

    @Override
    public void showContent() {
        super.showContent();
        onLoad();
    }

    private void onLoad() {
        onLoadConfig();
        onLoadNotices();
    }

    /**
     * Fetches the config for the current room and replaces mConfig whole. The first successful
     * load, recognised by s_mine_info still being null, also sets the box tags from the server's
     * mine_tp values, selects the silver box and points mBoxId at it.
     */
    private void onLoadConfig() {
        NetRequest.getInstance().get(UrlConstants.GAME_MINING_CONFIG, new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("room_id", String.valueOf(mLiveBaseActivity.getRoomId()));
                return params;
            }

            @Override
            public void onPreExecute() {
                // The progress bar and the retry message only appear before any config has loaded.
                // Later reloads run silently over the existing grid.
                if (mConfig.s_mine_info == null) {
                    mEmptyView.showProgressBar();
                }
            }

            @Override
            public void onSuccess(BaseResponse data) {
                boolean needInitData = mConfig.s_mine_info == null;
                MiningConfig mineData = data.getResponse(new TypeToken<MiningConfig>() {});
                if (mineData != null) {
                    mConfig = mineData;
                    // The gold box is shown only when show_g is 1. It is hidden on later reloads
                    // too, but mBoxId is not reset.
                    mItemBox2.setVisibility(mConfig.show_g == 1 ? View.VISIBLE : View.GONE);
                    if (needInitData) {
                        if (mConfig.s_mine_info != null) {
                            mItemBox1.setTag(mConfig.s_mine_info.mine_tp);
                            mBoxId = mConfig.s_mine_info.mine_tp;
                        }
                        if (mConfig.g_mine_info != null) {
                            mItemBox2.setTag(mConfig.g_mine_info.mine_tp);
                        }
                        mItemBox1.setSelected(true);
                    }
                    onUpdateGameItems();

                    long coin = mConfig.coin;
                    long packageCoin = mConfig.package_coin;
                    AppUtils.getInstance().getUserInfoProvider().setBalance(coin, packageCoin);
                    onUpdateBalance(coin, packageCoin);
                }
                // Runs even when the response could not be parsed, so the loading indicator never
                // stays up after a reply.
                mEmptyView.hide();
            }

            @Override
            public void onFailed(int retcode, String reason) {
                if (mConfig.s_mine_info == null) {
                    mEmptyView.setEmptyTextAndAction(R.string.live_load_fail, MiningGameView.this);//第一次进直播间，拉取配置失败
                }
            }
        });
    }

    /**
     * Treats a box as gold only when it matches the gold mine's mine_tp. Without gold mine info
     * every box id resolves to silver.
     */
    private boolean isGoldMine(String boxId) {
        return mConfig.g_mine_info != null && TextUtils.equals(boxId, mConfig.g_mine_info.mine_tp);
    }

    /**
     * Applies a pushed item update to the matching mine, where content.t is the box id and
     * content.i the item index. It runs even while the panel is hidden, so the data is current
     * when reopened. Views refresh only when visible and showing that mine, and a big reward in
     * the other mine triggers a config reload instead.
     */
    @Override
    public void loadGameData(LiveGameMessage message) {
        if (!(message instanceof LiveGameMiningUpdateMessage)) return;

        LiveGameMiningUpdateMessageContent content = (LiveGameMiningUpdateMessageContent) message.getLiveMessageContent();
        String boxId = String.valueOf(content.t);
        MiningConfig.MineInfo info = getMineInfo(boxId);
        if (info == null) return;

        List<MiningConfig.MineItem> mineItems = info.items;
        int pos = content.i;
        // Bounds check on the pushed index. An index at or past the end of the list drops the
        // update.
        if (mineItems == null || pos >= mineItems.size()) return;

        MiningConfig.MineItem item = mineItems.get(pos);
        if (item == null) return;

        item.g = content.g;
        item.gi = content.p;
        item.n = content.n;
        item.c = content.c;
        item.big = content.b;
        if (!isContentVisible()) return;

        if (TextUtils.equals(boxId, mBoxId)) {
            mAdapter.notifyDataSetChanged();
            showDrawBigReward(content.u, item);
        } else {
            if (item.big == 1) {
                onLoadConfig();
            }
        }
    }

    /**
     * Polls the notices in a loop. The pending runnable is removed first so only one chain exists,
     * and onFinished reschedules after success or failure. With itv_ts 30 the next fetch runs
     * 30000 ms later.
     */
    private void onLoadNotices() {
        mHandler.removeCallbacks(mRefreshNoticeRunnable);
        NetRequest.getInstance().get(UrlConstants.GAME_MINING_NOTICE, new Callback() {
            @Override
            public void onSuccess(BaseResponse data) {
                mMiningNotice = data.getResponse(new TypeToken<MiningNotice>() {});
                if (mMiningNotice != null) {
                    mRefreshNoticeInterval = mMiningNotice.itv_ts;
                    mTextSwitcher.setTexts(isGoldMine(mBoxId) ? mMiningNotice.g_records : mMiningNotice.s_records);
                }
            }

            @Override
            public void onFinished() {
                mHandler.postDelayed(mRefreshNoticeRunnable, mRefreshNoticeInterval * 1000);
            }
        }, "notices", true);
    }

    private Runnable mRefreshNoticeRunnable = new Runnable() {
        @Override
        public void run() {
            onLoadNotices();
        }
    };

    @Override
    public void updateBalance(long coin, long packageCoin) {
        // balance is shown through onUpdateBalance
    }

    @Override
    protected void onBalanceSwitchClick() {
        super.onBalanceSwitchClick();
        onUpdateBalance(AppUtils.getInstance().getUserInfoProvider().getBalance(), AppUtils.getInstance().getUserInfoProvider().getPackageCoin());
    }

    /**
     * When paying with diamonds, negative coin shows as 0. In package mode a negative packageCoin
     * leaves the previous text unchanged.
     */
    private void onUpdateBalance(long coin, long packageCoin) {
        if (isUsingDiamond()) {
            tvBalance.setText(String.valueOf(coin > 0 ? coin : 0));
        } else if (packageCoin >= 0) {
            tvBalance.setText(String.valueOf(packageCoin));
        }
    }

    @Override
    public void hideContent() {
        super.hideContent();
        mHandler.removeCallbacks(mRefreshNoticeRunnable);

        // Tells the server the panel closed after stopping the notice poll. The plain
        // NetworkCallback does nothing with the reply.
        NetRequest.getInstance().post(UrlConstants.GAME_MINING_CLOSE, new NetworkCallback(), "game_mining_close", true);
    }

    @Override
    public void onEmptyClick(View v) {
        onLoadConfig();
    }

    @Override
    public void release() {
        super.release();
        // Stops the notice poll so mHandler holds no pending runnable after release.
        mHandler.removeCallbacks(mRefreshNoticeRunnable);
    }
}
