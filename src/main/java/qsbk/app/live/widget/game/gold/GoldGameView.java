/*
 * Shows a game panel with a list of gold items and a ticker of winner notices, and keeps both
 * current by polling two endpoints while the content is shown. showContent sets mGoldContentShown
 * and calls onLoad, which clears the notices and starts both loads. Each load's onFinished
 * schedules its own runnable again after the interval the server returned, but only while the flag
 * is true. hideContent and loss of window focus cancel the pending runnables. Tapping an item
 * opens a fresh join dialog, and onPostGoldJoinRequest posts the join and updates the shown
 * balance. A config reload made with an item pushes the refreshed copy of that item into the open
 * dialog.
 */
package qsbk.app.live.widget.game.gold;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.live.R;
import qsbk.app.live.widget.game.GameView;
import qsbk.app.live.widget.game.GameWebHelpDialog;

public class GoldGameView extends GameView implements EmptyPlaceholderView.OnEmptyClickListener, GoldAdapter.OnGoldJoinListener {
    /**
     * A new dialog is created on every join request, so isShowingInputDialog always checks the
     * most recent one.
     */
    private GameGoldJoinDialog mGameGoldJoinDialog;

    private RecyclerView mRecyclerView;
    private GoldAdapter mAdapter;
    private List<GoldItem> mItems;
    /**
     * Typed as Object so it can be handed to the ticker's raw-list setTexts. It builds up
     * GoldNotice entries across polls, without duplicates, and is cleared only in onLoad.
     */
    private List<Object> mNotices;

    private EmptyPlaceholderView mEmptyView;
    private GoldTextSwitcher mTextSwitcher;

    /**
     * Both intervals are in seconds. Each is replaced by the server's "refq" value when a load
     * succeeds and is multiplied by 1000 when scheduling.
     */
    private int mRefreshConfigInterval = 5;
    private int mRefreshNoticeInterval = 60;

    /**
     * Gates rescheduling. Without it, a request still in flight when the content is hidden would
     * restart polling from its onFinished.
     */
    private boolean mGoldContentShown;

    private Runnable mRefreshConfigRunnable = new Runnable() {
        @Override
        public void run() {
            onLoadConfig();
        }
    };

    private Runnable mRefreshNoticeRunnable = new Runnable() {
        @Override
        public void run() {
            onLoadNotices();
        }
    };

    public GoldGameView(Context context) {
        super(context);
    }

    public GoldGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoldGameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.game_gold;
    }

    @Override
    protected void init(AttributeSet attrs, int defStyleAttr) {
        // The balance switch counts as on only when the stored value is exactly 1, and it defaults
        // to off.
        mBalanceSwitchOn = PreferenceUtils.instance().getInt("config_bao_package_on", 0) == 1;
        initBaseView();

        mNotices = new ArrayList<>();
        mTextSwitcher = findViewById(R.id.text_switcher);
        // The welcome text stays in place until the first non-empty batch of notices reaches
        // setTexts.
        mTextSwitcher.overrideText(AppUtils.getString(R.string.game_gold_welcome));
        findViewById(R.id.btn_help).setOnClickListener(this);
        findViewById(R.id.btn_mvp).setOnClickListener(this);

        mItems = new ArrayList<>();
        mAdapter = new GoldAdapter(getContext(), mItems, this);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);

        mEmptyView = findViewById(R.id.empty);
    }

    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.btn_help) {
            GameWebHelpDialog dialog = new GameWebHelpDialog(mLiveBaseActivity, UrlConstants.GOLD_HELP);
            dialog.show();
            VdsAgent.showDialog(dialog);
        } else if (v.getId() == R.id.btn_mvp) {
            GameWebHelpDialog dialog = new GameWebHelpDialog(mLiveBaseActivity, UrlConstants.GOLD_RANK);
            dialog.show();
            VdsAgent.showDialog(dialog);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onGoldJoinRequest(final GoldItem item) {
        // The item is filled in only once the dialog is shown, with false as the second argument.
        // The config refresh path passes true for the same item.
        mGameGoldJoinDialog = new GameGoldJoinDialog(getContext(), this);
        mGameGoldJoinDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                mGameGoldJoinDialog.onUpdate(item, false);
            }
        });
        mGameGoldJoinDialog.show();
    }

    public void onPostGoldJoinRequest(final GoldItem item, final int joinCount) {
        NetRequest.getInstance().post(UrlConstants.GOLD_JOIN, new Callback() {
            @Override
            public void onPreExecute() {
                mLiveBaseActivity.showSavingDialog(R.string.game_gold_submit);
            }

            @Override
            public void onSuccess(JSONObject jo) {
                // A response that carries "coin" updates the balance directly. A missing
                // "package_coin" becomes -1, which updateBalance displays as 0. Without "coin", a
                // separate balance request is made.
                if (jo.has("coin")) {
                    long balance = jo.optLong("coin");
                    long packageCoin = jo.optLong("package_coin", -1);
                    AppUtils.getInstance().getUserInfoProvider().setBalance(balance, packageCoin);
                    updateBalance(balance, packageCoin);
                } else {
                    requestBalance();
                }
                // The dialog is closed and the toast reports joinCount only on success.
                if (isShowingInputDialog()) {
                    mGameGoldJoinDialog.dismiss();
                }
                ToastUtil.Short(AppUtils.getString(R.string.game_gold_participate_success, joinCount));
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("room_id", String.valueOf(mLiveBaseActivity.getRoomId()));
                params.put("eid", String.valueOf(item.id));
                params.put("rid", item.period);
                params.put("sre", String.valueOf(joinCount));
                // "0" is sent when paying by diamond and "1" otherwise.
                params.put("type", isUsingDiamond() ? "0" : "1");
                return params;
            }

            @Override
            public void onFinished() {
                if (mLiveBaseActivity != null) {
                    mLiveBaseActivity.hideSavingDialog();
                }
            }

            @Override
            public void onFailed(int errno, String errmsg) {
                // Trace: for -721 or -724 the dialog closes and the full config reloads with no
                // item. For -722 with no activity, no branch before the last one matches, so
                // errmsg is toasted. For -723 the reload carries the item, so the open dialog gets
                // the fresh entry.
                if (errno == -721
                        || errno == -724
                        ) {
                    if (isShowingInputDialog()) {
                        mGameGoldJoinDialog.dismiss();
                    }
                    onLoadConfig();
                    ToastUtil.Short(errmsg);
                } else if (errno == -722 && mLiveBaseActivity != null) { // bao币不足
                    // Diamond mode offers the pay dialog. The other mode only shows a toast.
                    if (isUsingDiamond()) {
                        mLiveBaseActivity.showToPayDialog();
                    } else {
                        ToastUtil.Short(R.string.game_without_like);
                    }
                } else if (errno == -723) { // 刷新数据
                    onLoadConfig(item);
                    ToastUtil.Short(errmsg);
                } else {
                    ToastUtil.Short(errmsg);
                }
            }
        }, "gold_join", true);
    }

    @Override
    public boolean isShowingInputDialog() {
        return mGameGoldJoinDialog != null && mGameGoldJoinDialog.isShowing();
    }

    @Override
    public void closeInputDialog() {
        if (isShowingInputDialog()) {
            mGameGoldJoinDialog.dismiss();
        }
    }

    /**
     * Unlike the join response path, a missing "package_coin" defaults to 0 here.
     */
    public void requestBalance() {
        NetRequest.getInstance().get(UrlConstants.GET_BALANCE, new NetworkCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                long balance = response.optLong("coin");
                long packageCoin = response.optLong("package_coin");
                AppUtils.getInstance().getUserInfoProvider().setBalance(balance, packageCoin);
                updateBalance(balance, packageCoin);
            }
        }, "request_balance", true);
    }

    @Override
    public void showContent() {
        super.showContent();
        mGoldContentShown = true;
        onLoad();
    }

    private void onLoad() {
        // Clearing first means the ticker is rebuilt only from the notices fetched from now on.
        mNotices.clear();
        onLoadConfig();
        onLoadNotices();
    }

    public void onLoadConfig() {
        onLoadConfig(null);
    }

    public void onLoadConfig(final GoldItem item) {
        // Cancelling the pending refresh keeps a manual or error-driven reload from leaving two
        // timers running at once.
        mHandler.removeCallbacks(mRefreshConfigRunnable);
        NetRequest.getInstance().get(UrlConstants.GOLD_CONFIG, new Callback() {
            @Override
            public void onPreExecute() {
                // The spinner shows only while the list is empty, so periodic refreshes of a
                // filled list don't flash it.
                if (mItems.isEmpty()) {
                    mEmptyView.showProgressBar();
                }
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // For example, a "refq" of 10 makes onFinished schedule the next poll after 10000
                // ms.
                mRefreshConfigInterval = response.parent.optInt("refq", mRefreshConfigInterval);
                List<GoldItem> list = response.getListResponse(new TypeToken<List<GoldItem>>() {
                });
                // A null or empty list keeps the items already shown instead of clearing them.
                if (list != null && !list.isEmpty()) {
                    mItems.clear();
                    mItems.addAll(list);
                    mAdapter.notifyDataSetChanged();
                }
                mEmptyView.hide();
                if (isShowingInputDialog() && item != null) {
                    // indexOf relies on GoldItem.equals, which compares id only, so it finds the
                    // new copy of the dialog's item even when its other fields have changed.
                    int index = mItems.indexOf(item);
                    if (index != -1) {
                        GoldItem currentItem = mItems.get(index);
                        mGameGoldJoinDialog.onUpdate(currentItem, true);
                    }
                }
            }

            @Override
            public void onFailed(int errno, String errmsg) {
                // With nothing listed, the placeholder becomes a retry action that leads through
                // onEmptyClick to onLoadConfig. Otherwise the stale list stays visible and the
                // error is toasted.
                if (mItems.isEmpty()) {
                    mEmptyView.setEmptyTextAndAction(R.string.live_load_fail, GoldGameView.this);
                } else {
                    mEmptyView.hide();
                    ToastUtil.Short(errmsg);
                }
            }

            @Override
            public void onFinished() {
                if (mGoldContentShown) {
                    // Polling resumes after a failure too, because onFinished runs whichever way
                    // the request ends.
                    mHandler.postDelayed(mRefreshConfigRunnable, mRefreshConfigInterval * 1000);
                }
            }
        }, "gold_config", true);
    }

    private void onLoadNotices() {
        mHandler.removeCallbacks(mRefreshNoticeRunnable);
        NetRequest.getInstance().get(UrlConstants.GOLD_NOTICE, new Callback() {
            @Override
            public void onSuccess(BaseResponse response) {
                mRefreshNoticeInterval = response.parent.optInt("refq", mRefreshNoticeInterval);
                List<GoldNotice> list = response.getListResponse(new TypeToken<List<GoldNotice>>() {
                });
                if (list != null && !list.isEmpty()) {
                    for (GoldNotice notice : list) {
                        // Duplicates are detected by GoldNotice.equals, which matches on id and
                        // period, so a repeated poll adds only notices not already held.
                        if (!mNotices.contains(notice)) {
                            mNotices.add(notice);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
                // The whole accumulated list is passed in. The switcher ignores an empty list, so
                // the welcome text survives empty polls.
                mTextSwitcher.setTexts(mNotices);
            }

            @Override
            public void onFinished() {
                if (mGoldContentShown) {
                    mHandler.postDelayed(mRefreshNoticeRunnable, mRefreshNoticeInterval * 1000);
                }
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("eid", String.valueOf(-1));
                params.put("rid", String.valueOf(-1));
                return params;
            }
        }, "gold_notices", true);
    }

    @Override
    public void updateBalance(long balance, long packageCoin) {
        // Shows the coin balance in diamond mode and the package coin otherwise, with negatives
        // clamped. For example, -1 displays as "0".
        if (isUsingDiamond()) {
            tvBalance.setText(String.valueOf(balance <= 0 ? 0 : balance));
        } else {
            tvBalance.setText(String.valueOf(packageCoin <= 0 ? 0 : packageCoin));
        }
    }

    @Override
    protected void onBalanceSwitchClick() {
        super.onBalanceSwitchClick();
        // Redraws from the stored values so the label matches the newly selected currency without
        // a network call.
        updateBalance(AppUtils.getInstance().getUserInfoProvider().getBalance(),
                AppUtils.getInstance().getUserInfoProvider().getPackageCoin());
    }

    @Override
    public void hideContent() {
        super.hideContent();
        // The flag is cleared as well as the callbacks, so a request finishing later does not
        // schedule another poll.
        mGoldContentShown = false;
        mHandler.removeCallbacks(mRefreshConfigRunnable);
        mHandler.removeCallbacks(mRefreshNoticeRunnable);
    }

    /**
     * Focus loss stops both polls. Focus gain restarts them and reloads everything while the
     * content is shown.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            if (mGoldContentShown) {
                onLoad();
            }
        } else {
            // Only the timers are cancelled here. mGoldContentShown stays set, so regaining focus
            // can restart the polling.
            mHandler.removeCallbacks(mRefreshConfigRunnable);
            mHandler.removeCallbacks(mRefreshNoticeRunnable);
        }
    }

    @Override
    public void onEmptyClick(View v) {
        // Retry from the failure placeholder reloads only the config, not the notices.
        onLoadConfig();
    }

}
