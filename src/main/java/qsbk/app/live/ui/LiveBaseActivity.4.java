package qsbk.app.live.ui;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.opensource.svgaplayer.SVGAImageView;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

import qsbk.app.core.model.BarrageData;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.core.web.ui.WebInterface;
import qsbk.app.live.R;
import qsbk.app.live.model.GiftRankData;
import qsbk.app.live.presenter.DecorPresenter;
import qsbk.app.live.presenter.GamePresenter;
import qsbk.app.live.presenter.LiveActivityPresenter;
import qsbk.app.live.presenter.LiveButtonPresenter;
import qsbk.app.live.presenter.MicPresenter;
import qsbk.app.live.presenter.PayPresenter;
import qsbk.app.live.presenter.PkPresenter;
import qsbk.app.live.presenter.RedEnvelopesPresenter;
import qsbk.app.live.receiver.PhoneStateReceiver;
import qsbk.app.live.ui.bag.BagActivity;
import qsbk.app.live.ui.bag.MarketActivity;
import qsbk.app.live.ui.guard.GuardActivity;
import qsbk.app.live.ui.helper.LiveMessageListener;
import qsbk.app.live.ui.mic.MicConnectBaseActivity;
import qsbk.app.live.ui.noble.NobleActivity;
import qsbk.app.live.ui.noble.NobleListDialog;
import qsbk.app.live.ui.task.UserTaskActivity;
import qsbk.app.live.widget.LoadingBar;
import qsbk.app.live.widget.UserCardDialog;
import qsbk.app.live.widget.barrage.BarrageLayout;
import qsbk.app.live.widget.barrage.GlobalBarrageLayout;
import qsbk.app.live.widget.barrage.GlobalGiftView;
import qsbk.app.live.widget.barrage.HighLevelUserEnterView;
import qsbk.app.live.widget.barrage.SuperUserEnterAnimLayout;
import qsbk.app.live.widget.gift.FavorLayout;
import qsbk.app.live.widget.gift.FreeGiftView;
import qsbk.app.live.widget.gift.GiftLayout;
import qsbk.app.live.widget.gift.LargeGiftLayout;
import qsbk.app.live.widget.live.AdminListDialog;

/**
 * Base screen for a live room. It holds the presenters and views that subclasses bind.
 * showLiveEndLayout uses all presenters and most views without null checks. Only mCameraView,
 * vfGiftCount, mSuperUserEnterAnimLayout, mGlobalBarrageAnimLayout, mBarrageAnimLayout,
 * mGlobalGiftView, tvStat, mShadowView and llTipsFollowAnchor may be absent.
 */
public abstract class LiveBaseActivity extends MicConnectBaseActivity
        implements View.OnClickListener, View.OnTouchListener, UserCardDialog.OnUserCardBtnClickListener, LiveMessageListener, WebInterface, PhoneStateReceiver.OnPhoneStateListener {

    /*********************    presenter    **********************/
    public LiveActivityPresenter mLiveActivityPresenter;
    public RedEnvelopesPresenter mRedEnvelopesPresenter;
    public PayPresenter mPayPresenter;
    public DecorPresenter mDecorPresenter;
    public GamePresenter mGamePresenter;
    public LiveButtonPresenter mLiveButtonPresenter;
    public MicPresenter mMicPresenter;
    public PkPresenter mPkPresenter;

    /*********************    ui    **********************/
    public SimpleDraweeView ivBackground;
    public LinearLayout llLiving;
    protected TextView tvHasNewMessage;

    protected LoadingBar ivConnecting;

    public LinearLayout llAction;
    public LinearLayout llComment;

    protected TextView btnFollowAnchor;
    public RelativeLayout dynamicAdjustContain;
    public FrameLayout flLayoutContent;
    protected SVGAImageView frameViewGuard;
    protected LinearLayout llTipsFollowAnchor;
    public BarrageLayout mBarrageAnimLayout;
    public TextureView mCameraView;
    public View mChatContainer;
    public HighLevelUserEnterView mEnterMarqueeView;
    protected FavorLayout mFavorAnimLayout;
    public FreeGiftView mFreeGiftView;
    protected GiftLayout mGiftAnimLayout;
    public GlobalBarrageLayout mGlobalBarrageAnimLayout;
    public GlobalGiftView mGlobalGiftView;
    public LargeGiftLayout mLargeGiftAnimLayout;
    protected View mShadowView;
    protected SuperUserEnterAnimLayout mSuperUserEnterAnimLayout;
    protected UserCardDialog mUserCardDialog;
    protected TextView tvOnlineUserCount;
    protected TextView tvStat;
    protected ViewFlipper vfGiftCount;

    /********************     data     ********************/
    public CommonVideo mLive;


    /**
     * When true, the chat follows new messages. Tapping the new-message tip sets it back to true.
     */
    private boolean mScrollToBottomRequired = true;

    /**
     * note:显示直播结束状态下的各种UI
     */
    protected void showLiveEndLayout() {
        // Returns early while the activity is finishing, so no dialog or view is touched during
        // teardown.
        if (isFinishing()) {
            return;
        }

        if (isShowingUserCardDialog()) {
            mUserCardDialog.dismiss();
        }
        if (mAdminListDialog != null && mAdminListDialog.isShowing()) {
            mAdminListDialog.dismiss();
        }
        if (mRedEnvelopesPresenter.isShowingInputDialog()) {
            mRedEnvelopesPresenter.closeInputDialog();
        }
        if (mGamePresenter.isShowingInputDialog()) {
            mGamePresenter.closeInputDialog();
        }

        // Cancels any pending login prompt so it cannot pop up after the live has ended.
        removeDelayed(mForwardLoginRunnable);
        mGamePresenter.hideGameView();
        mMicPresenter.hideMicConnectDialog();
        mDecorPresenter.setVisibility(View.GONE);
        mPayPresenter.dismissDialog();
        mPkPresenter.detachActivity();

        mLiveButtonPresenter.removeTaskMenuTips();
        ivConnecting.releaseResource();

        hideInputCommentView();
        hidePopupListView();

        if (mCameraView != null) {
            mCameraView.setVisibility(View.GONE);
            // Every setVisibility here is paired with a VdsAgent call that reports the change to
            // the GrowingIO SDK. Keep the pairs together when adding or removing views.
            VdsAgent.onSetViewVisibility(mCameraView, View.GONE);
        }
        llAction.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(llAction, View.GONE);
        // INVISIBLE rather than GONE, so the comment bar keeps its layout space and views placed
        // relative to it do not shift.
        llComment.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(llComment, View.INVISIBLE);
        mChatContainer.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mChatContainer, View.GONE);
        llLiving.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(llLiving, View.GONE);

        flLayoutContent.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(flLayoutContent, View.GONE);
        if (vfGiftCount != null) {
            vfGiftCount.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(vfGiftCount, View.GONE);
        }
        mFavorAnimLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mFavorAnimLayout, View.GONE);
        mGiftAnimLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mGiftAnimLayout, View.GONE);
        mEnterMarqueeView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mEnterMarqueeView, View.GONE);
        llNickId.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(llNickId, View.GONE);
        mFreeGiftView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mFreeGiftView, View.GONE);
        if (mSuperUserEnterAnimLayout != null) {
            mSuperUserEnterAnimLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mSuperUserEnterAnimLayout, View.GONE);
        }
        if (mGlobalBarrageAnimLayout!=null){
            mGlobalBarrageAnimLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mGlobalBarrageAnimLayout, View.GONE);
        }
        if (mBarrageAnimLayout!=null){
            mBarrageAnimLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mBarrageAnimLayout, View.GONE);
        }
        if( mGlobalGiftView!=null){
            mGlobalGiftView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mGlobalGiftView, View.GONE);
        }
        // Resources are released before hiding, so a large gift animation does not keep running
        // behind a GONE view.
        mLargeGiftAnimLayout.releaseResource();
        mLargeGiftAnimLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mLargeGiftAnimLayout, View.GONE);

        tvHasNewMessage.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(tvHasNewMessage, View.GONE);
        if (tvStat != null) {
            tvStat.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvStat, View.GONE);
        }

        mLiveActivityPresenter.setActivityVisibility(View.GONE);
        dynamicAdjustContain.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(dynamicAdjustContain, View.GONE);

        // In PK mode the presenter ends the punishment phase. Otherwise the PK background is
        // hidden directly, and the layout may not contain it.
        if (isInPkMode()) {
            mPkPresenter.doPkPunishEnd();
        } else {
            View view = findViewById(R.id.view_pk_bg);
            if (view != null) {
                view.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(view, View.GONE);
            }
        }

        // The background is chosen while mLive is still untouched. live_type is overwritten only
        // afterwards.
        showLoadingBackground();
        if (isPCLive()) {
            // mLive is non-null here because isPCLive() checked it.
            mLive.live_type = 0;
        }
        if (mShadowView != null) {
            mShadowView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mShadowView, View.GONE);
        }

        // Lets the screen sleep again once the live has ended.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * note:显示直播开始状态下的各种UI
     */
    protected void showLiveStartLayout() {
        llLiving.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(llLiving, View.VISIBLE);
        tvOnlineUserCount.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(tvOnlineUserCount, View.VISIBLE);
        if (vfGiftCount != null) {
            vfGiftCount.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(vfGiftCount, View.VISIBLE);
        }
        // Counters are refreshed on every start, so values from a previous live do not stay on
        // screen.
        refreshOnlineUserCount();
        onUpdateGuardCount(mGuardCount);
        marqueeGiftCount();

        addGameView();
        showBtnActions();
        KeyBoardUtils.hideSoftInput(getActivity());
    }

    protected void showConnectingDelayed() {
        ivConnecting.show(1000);
    }

    public void showConnecting() {
        ivConnecting.show(0);
    }

    public void hideConnecting() {
        ivConnecting.hide();
    }

    public void showLoadingBackground() {
        if (isPCLive()) {
            ivBackground.setImageURI(UriUtil.getUriForResourceId(R.drawable.live_pc_gradient_bg));
        } else if (isPKLive() || isInPkMode()) {
            ivBackground.setImageURI(UriUtil.getUriForResourceId(R.drawable.bg_live_pk));
        } else {
            if (mLive != null) {
                // Without mLive the blurred background is not reloaded, but the view is still made
                // visible below.
                AppUtils.getInstance().getImageProvider().loadBlurImage(ivBackground, mLive.getLiveBgUrl(), 5, 10);
            }
        }
        ivBackground.setVisibility(View.VISIBLE);
        // Forces full opacity, whatever alpha the view had before.
        ivBackground.setAlpha(1.0f);
    }

    public boolean isPCLive() {
        return mLive != null && mLive.isPCLive();
    }

    public boolean isPKLive() {
        // Only pk_status 6, 7, 8 and 9 count as a PK live. Any other value, or a null mLive, does
        // not.
        return mLive != null && (mLive.pk_status == 6 || mLive.pk_status == 8 || mLive.pk_status == 9 || mLive.pk_status == 7);
    }

    @Override
    public void onClick(View v) {
        // Reports the click to GrowingIO before dispatching by view id.
        VdsAgent.onClick(this, v);
        int id = v.getId();
        if (id == R.id.btn_gift) {
            doGift();
        } else if (id == R.id.ll_live_user_info) {
            onLiveUserClicked();
        } else if (id == R.id.btn_close || id == R.id.btn_close_scroll) {
            doClose(true);
        } else if (id == R.id.btn_comment) {
            doComment();
        } else if (id == R.id.btn_send) {
            doSendComment();
        } else if (id == R.id.tv_has_new_message) {
            tvHasNewMessage.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvHasNewMessage, View.GONE);
            // The flag is set before scrolling, so auto-follow of new messages resumes.
            mScrollToBottomRequired = true;
            scrollToBottom();
        } else if (id == R.id.tv_barrage_switch) {
            doTriggerBarrageSwitch();
        } else if (id == R.id.fl_follow_anchor) {
            // An anchor already followed opens the guard page. An unfollowed anchor, or none at
            // all, goes through follow.
            if (getLiveUser() != null && getLiveUser().is_follow) {
                GuardActivity.launch(this, getLiveUser(), 20001);
            } else {
                doFollowAnchor();
            }
        } else if (id == R.id.btn_first_charge) {
            toPayActivity();
        } else if (id == R.id.ll_free_gift) {
            sendFreeGift();
        } else if (id == R.id.tv_noble_count) {
            showNobleList();
        } else if (id == R.id.tv_guard_count_1 || id == R.id.tv_guard_count_2) {
            GuardActivity.launch(this, getLiveUser(), 20001);
        }
    }

    protected Runnable mForwardLoginRunnable = new Runnable() {
        @Override
        public void run() {
            forwardIfNotLogin();
        }
    };

    /**
     * A non-empty jumpUri takes precedence and is routed by ARouter, so action and url are then
     * ignored. Unknown action values do nothing.
     */
    private void onChatMessageClick(int action, final String url, final String jumpUri) {

        // 特殊跳转，交由ARouter来执行
        if (!TextUtils.isEmpty(jumpUri)) {
            ARouter.getInstance().build(Uri.parse(jumpUri)).navigation();
            return;
        }

        switch (action) {
            case 1:
                doGameOption(1024L);
                break;
            case 2:
                WebActivity.launch(getActivity(), url);
                break;
            case 3:
                FullScreenWebActivity.launch(getActivity(), url);
                break;
            case 4:
                NobleActivity.launch(getActivity(), getLiveUser());
                break;
            case 5:
                UserTaskActivity.launch(getActivity(), 1, 1111);
                break;
            case 6:
                AppUtils.getInstance().getUserInfoProvider().toLive(getActivity(), url, 2L);
                break;
            case 7:
                MarketActivity.launch(getActivity());
                break;
            case 8:
                mPayPresenter.toPayActivity();
                break;
            case 9:
                AppUtils.getInstance().getUserInfoProvider().toMain(getActivity(), url);
                break;
            case 10:
                BagActivity.launch(getActivity());
                break;
            case 11:
                // A digits-only url is taken as the gift id to preselect. An empty or non-numeric
                // url opens the plain gift panel.
                if (!TextUtils.isEmpty(url) && TextUtils.isDigitsOnly(url)) {
                    doGift(Long.parseLong(url));
                } else {
                    doGift();
                }
                break;
            case 12:
                doFollowAnchor();
                break;
            case 13:
                doShare();
                break;
            case 14:
                GuardActivity.launch(this, getLiveUser(), 20001);
                break;
            case 15:
                doGameOption(1026L);
                break;
        }
    }

    public void showNobleList() {
        NobleListDialog nobleListDialog = new NobleListDialog(this, getLiveUser(), getRoomId());
        // The navigation bar is made non-transparent while the dialog is open and restored on
        // dismiss. Both sides must stay in place together.
        nobleListDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                WindowUtils.setTransparentNavigationBar(getActivity());
            }
        });
        nobleListDialog.show();
        VdsAgent.showDialog((Dialog) nobleListDialog);
        WindowUtils.setNonTransparentNavigationBar(this);
    }

    /**
     * Does nothing without an anchor. The target activity is named by a string, so renaming
     * LiveRankActivity would not fail at compile time.
     */
    protected void goToGiftReceiveRank() {
        User anchor = getLiveUser();
        if (anchor != null) {
            Intent i = new Intent();
            i.putExtra("page", 1);
            GiftRankData data = new GiftRankData();
            data.p = anchor.getPlatformId();
            data.n = anchor.name;
            data.l = anchor.level;
            data.la = anchor.level_anchor;
            data.fl = anchor.family_level;
            data.d = anchor.badge;
            data.c = mGiftWeekCount;
            data.a = anchor.headurl;
            data.s = anchor.getOrigin();
            data.r = mGiftWeekRank;
            i.putExtra("anchor", data);
            i.setClassName(this, "qsbk.app.live.ui.LiveRankActivity");
            startActivity(i);
        }
    }

    /**
     * 添加游戏入口，添加成功时隐藏 PK 首礼
     *
     * @param gameId
     * @return 游戏入口是否已添加
     */
    protected boolean addGameView(long gameId) {
        // The PK first gift is hidden only when a game entry was actually added, not when it
        // already existed.
        boolean isNewGame = mGamePresenter.addGameView(gameId, false);
        if (isNewGame) {
            mPkPresenter.setPkFirstGiftVisible(false);
        }
        return isNewGame;
    }

    protected boolean addGameView() {
        long gameId = getGameId();
        return addGameView(gameId);
    }

    /**
     * Mirror of hideGameView. The PK first gift and the navigation bar transparency must be
     * toggled in opposite directions in the two methods.
     */
    public void showGameView() {
        mGamePresenter.showGameView();
        mPkPresenter.setPkFirstGiftVisible(false);
        WindowUtils.setNonTransparentNavigationBar(this);
    }

    public void hideGameView() {
        mPkPresenter.setPkFirstGiftVisible(true);
        mGamePresenter.hideGameView(false);
        WindowUtils.setTransparentNavigationBar(this);
    }

    public void doGameOption(long gameId) {
        // Game 1024 is refused for first-charge users before any UI changes.
        if (gameId == 1024L && ConfigInfoUtil.instance().isFirstCharge()) {
            ToastUtil.Short(R.string.live_game_lottery_error);
            return;
        }

        mLiveButtonPresenter.mGameOptionsContainer.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mLiveButtonPresenter.mGameOptionsContainer, View.GONE);

        // If the same game is already live, it is only shown again, or, when already visible, the
        // nav bar is fixed and 1024 gets an "already opened" toast.
        if (isGameLive() && mGamePresenter.getGameId() == gameId) {
            if (!mGamePresenter.isGameContentVisible()) {
                showGameView();
            } else {
                WindowUtils.setNonTransparentNavigationBar(this);
                if (1024L == gameId) {
                    ToastUtil.Short(R.string.game_lottery_opened);
                }
            }
        } else {
            // Any other running game is removed first, so only one game view exists at a time.
            if (mGamePresenter.isGameLive()) {
                mGamePresenter.removeGameView();
            }
            addGameView(gameId);
        }
    }

    /**
     * @return 礼物按钮
     */
    public View getGiftBtn() {
        return mLiveButtonPresenter.getCustomBtn("gift");
    }

    protected int mGuardCount;

    protected int mGiftWeekRank;
    protected long mGiftWeekCount;

    private AdminListDialog mAdminListDialog;

    protected LinearLayout llNickId;

    public void doFollowAnchor() {
        doFollowAnchor(false);
    }

    public void doFollowAnchor(final boolean showSuccessToast) {
        // A true result means the login flow took over, so nothing else happens.
        if (forwardIfNotLogin()) {
            return;
        }

        // The follow tip is hidden even when no live user is available.
        if (llTipsFollowAnchor != null) {
            llTipsFollowAnchor.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(llTipsFollowAnchor, View.GONE);
        }
        final User user = getLiveUser();
        if (user == null) {
            return;
        }

        NetRequest.getInstance().post(UrlConstants.USER_FOLLOW_NEW, new NetworkCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("f_source", "" + user.getOrigin());
                params.put("f_uid", "" + user.getOriginId());
                return params;
            }

            @Override
            public void onSuccess(JSONObject jo) {
                if (showSuccessToast) {
                    ToastUtil.Short(R.string.live_follow_success);
                }
                // is_follow is set before onFollowAnchorSuccess, so the callback sees the followed
                // state.
                user.is_follow = true;
                onFollowAnchorSuccess(user);
            }

            @Override
            public void onFailed(int errorCode, String error) {
                // On failure the follow button is restored, the guard frame is hidden and the
                // server message is shown.
                btnFollowAnchor.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(btnFollowAnchor, View.VISIBLE);
                if (frameViewGuard != null) {
                    frameViewGuard.setVisibility(View.GONE);
                }
                ToastUtil.Short(error);
            }
        }, "follow", true);
    }

    /**
     * Toggles the barrage. When it is on, it becomes "off". When it is off, a single configured
     * type is used directly, and an empty list falls back to "on".
     */
    private void doTriggerBarrageSwitch() {
        String barrageType = getBarrageType();
        if (isBarrageOn(barrageType)) {
            barrageType = "off";
        } else {
            List<BarrageData> barrageList = ConfigInfoUtil.instance().getBarrageList();
            if (barrageList.size() == 1) {
                barrageType = barrageList.get(0).t;
            } else if (barrageList.size() > 1) {
                // With several types a picker opens, and barrageType keeps its previous value. For
                // example, with 2 types and a stored "off", "off" is shown and stored again until
                // the user picks one.
                showBarrageOptionList(barrageList);
            } else {
                barrageType = "on";
            }
        }
        showBarrageSwitch(barrageType);
        // The choice is persisted under "live_barrage_switch", so it carries over to later rooms.
        PreferenceUtils.instance().putString("live_barrage_switch", barrageType);
    }
}
