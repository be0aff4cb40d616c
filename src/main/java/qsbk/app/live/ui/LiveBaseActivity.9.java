package qsbk.app.live.ui;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.opensource.svgaplayer.SVGAImageView;
import com.cytatro.statsdk.StatSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import org.json.JSONObject;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.AudioManagerUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.TextLengthFilter;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.web.plugin.Plugin;
import qsbk.app.core.web.ui.WebInterface;
import qsbk.app.core.widget.CommonEditText;
import qsbk.app.core.widget.VolumeControllerView;
import qsbk.app.live.R;
import qsbk.app.live.adapter.LiveMessageAdapter;
import qsbk.app.live.adapter.LiveOnlineUserAdapter;
import qsbk.app.live.model.LiveEnterMessage;
import qsbk.app.live.model.LiveGiftMessage;
import qsbk.app.live.model.LiveLoveMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveOnlineUser;
import qsbk.app.live.model.LiveUser;
import qsbk.app.live.presenter.CapturePresenter;
import qsbk.app.live.presenter.DecorPresenter;
import qsbk.app.live.presenter.FamilyPresenter;
import qsbk.app.live.presenter.GamePresenter;
import qsbk.app.live.presenter.GiftSendPresenter;
import qsbk.app.live.presenter.LiveActivityPresenter;
import qsbk.app.live.presenter.LiveButtonPresenter;
import qsbk.app.live.presenter.LiveMessagePresenter;
import qsbk.app.live.presenter.LiveTouchPresenter;
import qsbk.app.live.presenter.LiveWebSocketPresenter;
import qsbk.app.live.presenter.LiveWidgetPresenter;
import qsbk.app.live.presenter.MicPresenter;
import qsbk.app.live.presenter.PayPresenter;
import qsbk.app.live.presenter.PkPresenter;
import qsbk.app.live.presenter.RedEnvelopesPresenter;
import qsbk.app.live.receiver.PhoneStateReceiver;
import qsbk.app.live.ui.helper.LiveHelper;
import qsbk.app.live.ui.helper.LiveMessageListener;
import qsbk.app.live.ui.mic.MicConnectBaseActivity;
import qsbk.app.live.ui.share.ShareCallbackHelper;
import qsbk.app.live.widget.UserCardDialog;
import qsbk.app.live.widget.barrage.BarrageLayout;
import qsbk.app.live.widget.barrage.GlobalBarrageLayout;
import qsbk.app.live.widget.barrage.GlobalGiftView;
import qsbk.app.live.widget.barrage.HighLevelUserEnterView;
import qsbk.app.live.widget.barrage.SuperUserEnterAnimLayout;
import qsbk.app.live.widget.gift.FavorLayout;
import qsbk.app.live.widget.gift.GiftBox;
import qsbk.app.live.widget.gift.GiftLayout;
import qsbk.app.live.widget.gift.LargeGiftLayout;
import qsbk.app.live.widget.gift.LiveGiftBox;
import qsbk.app.live.widget.level.LevelUpView;
import qsbk.app.live.widget.live.BigGiftBoxView;
import qsbk.app.live.widget.live.ProTopRankView;

public abstract class LiveBaseActivity extends MicConnectBaseActivity implements View.OnClickListener, View.OnTouchListener, UserCardDialog.OnUserCardBtnClickListener, LiveMessageListener, WebInterface, PhoneStateReceiver.OnPhoneStateListener {

    protected final static String TAG = LiveBaseActivity.class.getSimpleName();

    protected LiveMessageAdapter mAdapter;
    protected List<LiveMessage> mItems = new LinkedList<>();
    protected List<LiveOnlineUser> mOnlineUsers = new ArrayList<>();
    protected LiveOnlineUserAdapter mOnlineUserAdapter;
    public boolean mLiving;
    public CommonVideo mLive;
    protected View mChatPlaceHolder;
    public View mChatContainer;
    public LinearLayout llLiving;
    public LinearLayout llComment;
    public LinearLayout llAction;
    protected TextView tvBarrageSwitch;

    public GiftBox mGiftBox;

    protected String mAtUserName;

    private BroadcastReceiver mLiveReceiver;
    private PhoneStateReceiver mPhoneStateReceiver;

    /**
     * Pending messages waiting to be shown; releaseResource empties them.
     */
    protected LinkedBlockingDeque<LiveMessage> mShowQueue = new LinkedBlockingDeque<>();
    protected LinkedBlockingDeque<LiveLoveMessage> mShowLoveQueue = new LinkedBlockingDeque<>();
    protected LinkedBlockingDeque<LiveGiftMessage> mShowGiftQueue = new LinkedBlockingDeque<>();

    protected CommonEditText etComment;
    protected Button btnSendComment;

    protected int mLiveRetryCountOnError = 0;
    /**
     * Keyed by id and emptied in releaseResource; only the key's presence is used as state here.
     */
    protected Map<Long, Boolean> mEnterCountMap = new HashMap<>();
    protected Map<Long, Boolean> mShareCountMap = new HashMap<>();
    protected Map<Long, Boolean> mLoveCountMap = new HashMap<>();
    protected Map<Long, Boolean> mFollowCountMap = new HashMap<>();
    protected Map<String, String> mAvatarCacheMap = new HashMap<>();

    protected SVGAImageView frameViewGuard;

    public LiveMessagePresenter mLiveMessagePresenter;
    public DecorPresenter mDecorPresenter;
    public FamilyPresenter mFamilyPresenter;
    public CapturePresenter mCapturePresenter;
    public MicPresenter mMicPresenter;
    public PkPresenter mPkPresenter;
    public GamePresenter mGamePresenter;
    protected LiveWebSocketPresenter mWebSocketPresenter;
    public RedEnvelopesPresenter mRedEnvelopesPresenter;
    public PayPresenter mPayPresenter;
    public LiveButtonPresenter mLiveButtonPresenter;
    public LiveWidgetPresenter mLiveWidgetPresenter;
    public LiveTouchPresenter mLiveTouchPresenter;
    public LiveActivityPresenter mLiveActivityPresenter;
    public LargeGiftLayout mLargeGiftAnimLayout;
    protected LevelUpView mLevelUpView;
    protected SuperUserEnterAnimLayout mSuperUserEnterAnimLayout;
    protected GiftLayout mGiftAnimLayout;
    public HighLevelUserEnterView mEnterMarqueeView;
    public GlobalGiftView mGlobalGiftView;
    public BarrageLayout mBarrageAnimLayout;
    public GlobalBarrageLayout mGlobalBarrageAnimLayout;
    protected FavorLayout mFavorAnimLayout;
    protected ProTopRankView mTopThreeView;
    public GiftSendPresenter mGiftSendPresenter;
    protected VolumeControllerView mVolumeControllerView;
    private BigGiftBoxView mBigGiftBoxView;
    private Plugin mPlugin;
    protected KeyBoardUtils mKeyboardUtils;

    private ShareCallbackHelper.ShareCallback mShareCallback = new ShareCallbackHelper.ShareCallback() {
        @Override
        public void onShareSuccess(String s) {
            doSendShare(s);
        }

        @Override
        public void onShareCancel(String s) {
        }

        @Override
        public void onShareFail(String s) {
        }
    };

    /**
     * Skipped when logged out. Missing fields read as 0 through optLong.
     */
    protected void requestBalance() {
        if (!AppUtils.getInstance().getUserInfoProvider().isLogin()) return;
        NetRequest.getInstance().get(UrlConstants.GET_BALANCE, new NetworkCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                updateBalance(response.optLong("coin"), response.optLong("package_coin"));
            }
        }, "request_balance", true);
    }

    protected void doDisconnectLiveChatRoom() {
        if (mWebSocketPresenter != null) {
            mWebSocketPresenter.disconnect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set on both resume and pause; only releaseResource clears it back to null.
        LiveHelper.setLivingActivity(this);

        checkGiftResUpdate();
        mLiveRetryCountOnError = 0;  // 重置错误次数

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // The receiver is built once and reused. It is registered on every resume and unregistered
        // on every pause.
        if (mLiveReceiver == null) {
            mLiveReceiver = new LiveReceiver();
        }
        registerReceiver(mLiveReceiver, filter);

        // Each resume adds the callback and only onDestroy removes it. Only a successful share
        // reaches doSendShare; cancel and failure are ignored.
        ShareCallbackHelper.getInstance().addShareCallback(mShareCallback);

        if (mCapturePresenter != null) {
            mCapturePresenter.onResume();
        }

        tryConnectWebSocket();
    }

    public void showInputCommentView() {
        showInputCommentView(InputType.TYPE_CLASS_TEXT);
    }

    /**
     * TYPE_CLASS_TEXT opens the chat comment editor capped at 60 by TextLengthFilter. Any other
     * input type edits the gift send count capped at 4, and then mGiftBox must be a LiveGiftBox.
     */
    public void showInputCommentView(int inputType) {
        WindowUtils.setNonTransparentNavigationBar(LiveBaseActivity.this);
        llAction.setVisibility(View.INVISIBLE);
        llComment.setVisibility(View.VISIBLE);
        if (inputType == InputType.TYPE_CLASS_TEXT) {
            showBarrageSwitch();
            // The @ name is filled in only when the text does not already start with it, so text
            // typed after the name is kept.
            if (!TextUtils.isEmpty(mAtUserName) && !etComment.getText().toString().startsWith(mAtUserName)) {
                etComment.setText(mAtUserName);
            }

            InputFilter[] FilterArray = {new TextLengthFilter(60, R.string.comment_too_long)};
            etComment.setFilters(FilterArray);
            etComment.setImeOptions(EditorInfo.IME_ACTION_SEND);
            btnSendComment.setText(R.string.comment_send);
        } else {
            tvBarrageSwitch.setVisibility(View.GONE);
            etComment.setImeOptions(EditorInfo.IME_ACTION_DONE);
            etComment.setHint(R.string.live_gift_send_count_hint);
            etComment.setText(String.valueOf(((LiveGiftBox) mGiftBox).getSendCount()));

            InputFilter[] FilterArray = {new TextLengthFilter(4, R.string.comment_too_long)};
            etComment.setFilters(FilterArray);
            btnSendComment.setText(R.string.setting_confirm);
        }

        etComment.setInputType(inputType);

        // Puts the cursor after the prefilled text, whether that is the @ name or the send count.
        etComment.setSelection(etComment.getText().length());

        etComment.requestFocus();
        mLiveActivityPresenter.setActivityVisibility(View.GONE);
        mGamePresenter.hideGameContent();

        mRedEnvelopesPresenter.hideOnShowInputContentView();

        mLiveMessagePresenter.showChatHotWordsLabel(true);
        KeyBoardUtils.showSoftInput(this);
    }

    /**
     * 隐藏键盘
     */
    protected void hideInputCommentView() {
        KeyBoardUtils.hideSoftInput(this);
        setTransparentNavigationBarIfNeed();
        llAction.setVisibility(View.VISIBLE);
        llComment.setVisibility(View.INVISIBLE);
        mLiveActivityPresenter.setActivityVisibility(View.VISIBLE);
        hidePopupListView();
        mGamePresenter.showGameContent();

        mRedEnvelopesPresenter.showOnHideInputContentView();

        mLiveMessagePresenter.hideChatHotWordsLabel();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mLiveTouchPresenter.onTouch(v, event);
    }

    public boolean isGameLive() {
        return mGamePresenter.isGameLive();
    }

    public boolean isGameVisible() {
        return mGamePresenter.isGameVisible();
    }
    public boolean isGiftBoxShowing() {
        return mGiftBox != null && mGiftBox.isShowing();
    }

    /**
     * Raises the retry count from 0 to 1 but leaves any higher count as it is.
     */
    public void setStopLive() {
        if (mLiveRetryCountOnError == 0) {
            mLiveRetryCountOnError = 1;
        }
        mMicPresenter.doMicCloseConfirm();
        passiveCloseLive();
        doDisconnectLiveChatRoom();

        // 音频房间或pk中直接关闭直播间
        if ((mLive != null && mLive.isAudioRoom()) ||isInPkMode()) {
            doClose(null);
        }
    }

    protected void onNetworkDisconnected() {
        LogUtils.e(TAG, "live onNetworkDisconnected ");
        ToastUtil.Short(R.string.net_error);
        showConnecting();
        doDisconnectLiveChatRoom();
    }

    protected void onNetworkConnected() {
        LogUtils.e(TAG, "live onNetworkConnected ");
        mLiveRetryCountOnError = 0;

        tryConnectWebSocket();
    }

    /**
     * Unlike doDisconnectLiveChatRoom, there is no null check, so mWebSocketPresenter must be set
     * before onResume or onNetworkConnected runs.
     */
    protected void tryConnectWebSocket() {
        mWebSocketPresenter.tryReconnectWebSocket(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LiveHelper.setLivingActivity(this);
        if (mLiveReceiver != null) {
            // unregisterReceiver throws if the receiver is not registered, so the failure is only
            // logged.
            try {
                unregisterReceiver(mLiveReceiver);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        LogUtils.d(TAG, "live onPause " + isOnResume);
    }

    @Override
    public void finish() {
        // releaseResource runs here and again from onDestroy, so every step in it must tolerate a
        // second call on an already released activity.
        releaseResource();
        LogUtils.d(TAG, "live finish ");
        super.finish();

        // 边缘滑动关闭时不使用退出动画
        if (mLiveTouchPresenter.isEdgeSlideClosed()) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onStop() {
        // Runs before super.onStop, while the activity is still in its started state.
        mMicPresenter.doMicCloseConfirm();
        super.onStop();

        LogUtils.d(TAG, "live onStop ");
    }

    @Override
    protected void onDestroy() {
        LogUtils.d(TAG, "live onDestroy ");

        // The shared config instance keeps its callback, so it is cleared here.
        ConfigInfoUtil.instance().setUpdateConfigCallback(null);

        ShareCallbackHelper.getInstance().removeShareCallback(mShareCallback);
        mLiveActivityPresenter.detachActivity();
        StatSDK.forceReport(getApplicationContext());
        releaseResource();
        super.onDestroy();
        System.gc();
    }

    /**
     * Frees per-room state. Most presenters and animation views are dereferenced without null
     * checks, so they must be set up before finish or onDestroy can run; only mAdapter,
     * mOnlineUserAdapter, mSuperUserEnterAnimLayout, mBigGiftBoxView, mWebSocketPresenter,
     * mPhoneStateReceiver and frameViewGuard may still be null.
     */
    private void releaseResource() {
        mLiving = false;
        LiveHelper.setLivingActivity(null);
        hideConnecting();

        AppUtils.getInstance().getImageProvider().clearMemoryCaches();
        // The list is emptied and the adapter notified before release, so the adapter's last view
        // of the data is empty.
        mItems.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            mAdapter.release();
        }
        mOnlineUsers.clear();
        if (mOnlineUserAdapter != null) {
            mOnlineUserAdapter.notifyDataSetChanged();
        }
        mShowQueue.clear();
        mShowLoveQueue.clear();
        mShowGiftQueue.clear();
        mEnterCountMap.clear();
        mFollowCountMap.clear();
        mLoveCountMap.clear();
        mShareCountMap.clear();
        mAvatarCacheMap.clear();
        mFavorAnimLayout.releaseResource();
        mGiftAnimLayout.releaseResource();
        mLargeGiftAnimLayout.releaseResource();
        mEnterMarqueeView.releaseResource();
        mGlobalGiftView.releaseResource();
        mBarrageAnimLayout.releaseResource();
        mGlobalBarrageAnimLayout.releaseResource();
        mTopThreeView.releaseResource();
        if (mSuperUserEnterAnimLayout != null) {
            mSuperUserEnterAnimLayout.releaseResource();
        }

        if (mBigGiftBoxView != null) {
            mBigGiftBoxView.release();
        }

        mFamilyPresenter.detachActivity();
        mDecorPresenter.detachActivity();
        mMicPresenter.detachActivity();
        mPkPresenter.detachActivity();
        mGamePresenter.detachActivity();
        if (mWebSocketPresenter != null) {
            mWebSocketPresenter.detachActivity();
        }
        mRedEnvelopesPresenter.detachActivity();
        mPayPresenter.detachActivity();
        mGiftSendPresenter.detachActivity();
        mLiveButtonPresenter.detachActivity();
        mLiveWidgetPresenter.detachActivity();
        mLiveActivityPresenter.detachActivity();
        mCapturePresenter.detachActivity();
        mLiveTouchPresenter.detachActivity();

        if (mPhoneStateReceiver != null) {
            try {
                // If unregistering throws, onDestroy and the reset to null are skipped, so the
                // field stays set and the next call tries again.
                unregisterReceiver(mPhoneStateReceiver);
                mPhoneStateReceiver.onDestroy();
                mPhoneStateReceiver = null;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mKeyboardUtils.release(this);

        if(frameViewGuard!=null) {
            frameViewGuard.stopAnimation(true);
        }
    }


    @Override
    public void onAnimAvatarClick(User user) {
        onUserNameClicked(user);
    }


    private void showLevelDialog(LiveUser level) {
        mLevelUpView.showLevelUp(level.avatar, level.level);
    }

    protected boolean isShowLiveInfoRequired() {
        // Needs both the preference and a test-only channel; either one alone returns false.
        return PreferenceUtils.instance().getBoolean("show_live_info", false) && AppUtils.getInstance().isTestOnlyChannel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed here, returning true, so the system never handles them; all
        // other keys go to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                adjustVolume(AudioManager.ADJUST_RAISE);
                return true;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                adjustVolume(AudioManager.ADJUST_LOWER);
                return true;
            }
            default: {
                return super.onKeyDown(keyCode, event);
            }
        }
    }

    /**
     * dx is an AudioManager adjust direction. Flag 0 keeps the system volume panel hidden, so
     * VolumeControllerView is the only feedback.
     */
    protected void adjustVolume(int dx) {
        if (!isMicConnecting() && !isInPkMode()) {
            AudioManagerUtils.getInstance().getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, dx, 0);
            mVolumeControllerView.setVolume(AudioManagerUtils.getInstance().getCurrentVolume(AudioManager.STREAM_MUSIC), AudioManagerUtils.getInstance().getMaxVolume(AudioManager.STREAM_MUSIC), dx);
        } else {
            AudioManagerUtils.getInstance().getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, dx, 0);
            AudioManagerUtils.getInstance().getAudioManager().adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, dx, 0);
            int current = AudioManagerUtils.getInstance().getCurrentVolume(AudioManager.STREAM_MUSIC) + AudioManagerUtils.getInstance().getCurrentVolume(AudioManager.STREAM_VOICE_CALL);
            int max = AudioManagerUtils.getInstance().getMaxVolume(AudioManager.STREAM_MUSIC) + AudioManagerUtils.getInstance().getMaxVolume(AudioManager.STREAM_VOICE_CALL);
            mVolumeControllerView.setVolume(current, max, dx);
        }
    }

    public void sendGift(GiftData gift) {
        if (mGiftSendPresenter != null && mLive != null && mLive.author != null) {
            mGiftSendPresenter.sendGift(gift, mLive.author);
        }
    }

    /**
     * Fades the action bar and the chat list to 0.2 alpha; light sets both back to 1.
     */
    public void dim() {
        llAction.setAlpha(0.2f);
        mAdapter.setAlpha(0.2f);
    }

    public void light() {
        llAction.setAlpha(1f);
        mAdapter.setAlpha(1f);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes are matched as raw numbers; 30002, 1111 and 20001 act only on RESULT_OK.
        if (requestCode == 2008 && mCapturePresenter != null) {
            mCapturePresenter.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 30001) {
            long balance = mPayPresenter.getBalance();
            long packageCoin = mPayPresenter.getPackageCoin();
            mGamePresenter.updateBalance(balance, packageCoin);
            if (mGiftBox != null) {
                mGiftBox.setBalanceView(balance, packageCoin);
            }
        } else if (requestCode == 30002 && resultCode == Activity.RESULT_OK) {
            mPayPresenter.dismissDialog();
        } else if (requestCode == 1111 && resultCode == Activity.RESULT_OK) {
            mLiveButtonPresenter.showCustomBtnRedDot("task", false);
        } else if (requestCode == 20001 && resultCode == Activity.RESULT_OK) {
            // categoryId is -1 when the extra is absent, and data must be non-null here.
            long categoryId = data.getLongExtra("giftCategoryId", -1);
            doGift(categoryId);
        }
        // The plugin gets every result, including codes already handled above.
        if (mPlugin != null) {
            mPlugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 以下为实现WebInterface接口的方法
     */
    @Override
    public void startActivityForResult(Plugin plugin, Intent intent, int requestCode) {
        // The plugin is stored before launching so that onActivityResult can route the result back
        // to it.
        this.mPlugin = plugin;
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void setFocusPlugin(Plugin mPlugin) {
        this.mPlugin = mPlugin;
    }

    @Override
    public void onFamilyEnterEffect(LiveEnterMessage msg) {
        mFamilyPresenter.onFamilyEnterEffect(msg);
    }

    public void setChatRoomHeight(int height) {
        // The first two edits change the params in place and take effect on the next layout pass;
        // only the placeholder goes through setLayoutParams, which asks for a new layout.
        mChatContainer.getLayoutParams().height = height;
        llLiving.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        //同时设置placeholder高度
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mChatPlaceHolder.getLayoutParams();
        params.height = height;
        mChatPlaceHolder.setLayoutParams(params);
    }
}
