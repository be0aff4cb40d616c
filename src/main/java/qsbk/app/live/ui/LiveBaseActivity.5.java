package qsbk.app.live.ui;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.BarrageData;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.web.ui.WebInterface;
import qsbk.app.core.widget.CommonEditText;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.core.widget.SimpleDialog;
import qsbk.app.live.R;
import qsbk.app.live.adapter.BarrageListAdapter;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveMessageBase;
import qsbk.app.live.presenter.CapturePresenter;
import qsbk.app.live.presenter.DecorPresenter;
import qsbk.app.live.presenter.GamePresenter;
import qsbk.app.live.presenter.GiftSendPresenter;
import qsbk.app.live.presenter.LiveButtonPresenter;
import qsbk.app.live.presenter.LiveMessagePresenter;
import qsbk.app.live.presenter.LiveWidgetPresenter;
import qsbk.app.live.presenter.MicPresenter;
import qsbk.app.live.presenter.PayPresenter;
import qsbk.app.live.presenter.PkPresenter;
import qsbk.app.live.receiver.PhoneStateReceiver;
import qsbk.app.live.ui.helper.LiveMessageListener;
import qsbk.app.live.ui.mic.MicConnectBaseActivity;
import qsbk.app.live.utils.ReportUtils;
import qsbk.app.live.widget.UserCardDialog;
import qsbk.app.live.widget.gift.FavorLayout;
import qsbk.app.live.widget.gift.GiftBox;
import qsbk.app.live.widget.gift.LiveGiftBox;

public abstract class LiveBaseActivity extends MicConnectBaseActivity implements
        View.OnClickListener, View.OnTouchListener, UserCardDialog.OnUserCardBtnClickListener, LiveMessageListener, WebInterface, PhoneStateReceiver.OnPhoneStateListener {

    protected int mLoveColorIndex = 0;

    public CommonVideo mLive;
    public User mUser;
    public FrameLayout flLayoutContent;
    public FrameLayout mScrollView;

    public DecorPresenter mDecorPresenter;
    public MicPresenter mMicPresenter;
    public LiveMessagePresenter mLiveMessagePresenter;
    public PkPresenter mPkPresenter;
    public LiveWidgetPresenter mLiveWidgetPresenter;
    public LiveButtonPresenter mLiveButtonPresenter;
    public PayPresenter mPayPresenter;
    public CapturePresenter mCapturePresenter;
    public GamePresenter mGamePresenter;
    public GiftSendPresenter mGiftSendPresenter;

    public LinearLayout llAction;
    public LinearLayout llComment;

    protected LinearLayout llTipsFollowAnchor;
    protected FavorLayout mFavorAnimLayout;
    protected TextView tvBarrageSwitch;
    protected TextView btnFollowAnchor;
    protected SVGAImageView frameViewGuard;
    public FrameAnimationView btnLove;
    protected CommonEditText etComment;
    protected UserCardDialog mUserCardDialog;
    protected String mAtUserName;
    protected User mAtUser;
    protected long mGiftCount;
    public GiftBox mGiftBox;

    private View mPopupListView;
    private Runnable mScrollToBottomRunnable = new Runnable() {
        @Override
        public void run() {
            // Scrolls only when the list has more than one item. It always goes to the last
            // position.
            if (mAdapter.getItemCount() > 1) {
                mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
            }
        }
    };

    private void showBarrageOptionList(final List<BarrageData> list) {
        final BarrageListAdapter adapter = new BarrageListAdapter(this, list);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                BarrageData data = list.get(position);
                String btype = data.t;
                showBarrageSwitch(btype);
                // The chosen type is kept across sessions under this key and read back by
                // getBarrageType.
                PreferenceUtils.instance().putString("live_barrage_switch", btype);
                hidePopupListView();
            }
        });
        showPopupListView(adapter, tvBarrageSwitch);
    }

    public void showPopupListView(RecyclerView.Adapter adapter, View anchor) {
        // The popup is built only once. While it is showing, later calls do nothing, even with a
        // different adapter or anchor, until hidePopupListView clears the field.
        if (mPopupListView == null) {
            mPopupListView = LayoutInflater.from(this).inflate(R.layout.live_barrage_list, flLayoutContent, false);
            final int COUNT = adapter.getItemCount();
            // Each row is 40dp high and each divider adds one unit to the total. With 3 entries
            // the height is dp2Px(120) + 3.
            final int listHeight = WindowUtils.dp2Px(40 * COUNT) + COUNT; //每列高度40dp,分割线高度1dp

            RecyclerView barrageList = (RecyclerView) mPopupListView.findViewById(R.id.barrage_list);
            barrageList.setAdapter(adapter);
            barrageList.setLayoutManager(new LinearLayoutManager(this));

            barrageList.getLayoutParams().height = listHeight;

            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = location[0];
            // Keeps the 140dp-wide popup at least 16dp from the right screen edge. Take a 1080px
            // screen at density 3 (140dp = 420, 16dp = 48) and an anchor at x 800: 800 + 420 >
            // 1032, so leftMargin becomes 612.
            if (layoutParams.leftMargin + WindowUtils.dp2Px(140) > WindowUtils.getScreenWidth() - WindowUtils.dp2Px(16)) {
                layoutParams.leftMargin = WindowUtils.getScreenWidth() - WindowUtils.dp2Px(16) - WindowUtils.dp2Px(140);
                ((ViewGroup.MarginLayoutParams) mPopupListView.findViewById(R.id.iv_barrage_arrow).getLayoutParams()).leftMargin = location[0] - layoutParams.leftMargin + WindowUtils.dp2Px(16);
            }
            // Puts the popup above the anchor, with its bottom 5dp above the anchor's top edge.
            layoutParams.topMargin = location[1] - listHeight - WindowUtils.dp2Px(5);
            mPopupListView.setLayoutParams(layoutParams);
            flLayoutContent.addView(mPopupListView);
        }
    }

    /**
     * A non-null mPopupListView is the only flag that the popup is showing.
     */
    public boolean isPopupListViewShowing() {
        return mPopupListView != null;
    }

    public void hidePopupListView() {
        if (mPopupListView != null) {
            flLayoutContent.removeView(mPopupListView);
            mPopupListView = null;
        }
    }

    protected void showBarrageSwitch() {
        if (isBarrageSwitchOpen()) {
            showBarrageSwitch(getBarrageType());
        } else {
            tvBarrageSwitch.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) tvBarrageSwitch, View.GONE);
        }
    }

    private String getBarrageType() {
        // Returns "off" when nothing was stored, so barrage is off by default.
        return PreferenceUtils.instance().getString("live_barrage_switch", "off");
    }

    /**
     * A barrage needs two things: a stored type other than "off", and the switch being available
     * to this viewer.
     */
    private boolean isBarrageOn() {
        return isBarrageOn(getBarrageType()) && isBarrageSwitchOpen();
    }

    private boolean isBarrageOn(String barrageType) {
        return !"off".equals(barrageType);
    }

    /**
     * The switch is never offered to the anchor or in the special app. It is offered only when the
     * config has at least one barrage entry.
     */
    protected boolean isBarrageSwitchOpen() {
        if (isAnchor()) return false;

        if (AppUtils.getInstance().isSpecialApp()) return false;

        List<BarrageData> barrageDatas = ConfigInfoUtil.instance().getBarrageList();
        return barrageDatas != null && !barrageDatas.isEmpty();
    }

    private void showBarrageSwitch(String barrageType) {
        boolean isBarrageOpen = isBarrageOn(barrageType);
        tvBarrageSwitch.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility((View) tvBarrageSwitch, View.VISIBLE);
        tvBarrageSwitch.setTag("barrage");
        tvBarrageSwitch.setSelected(isBarrageOpen);
        if (isBarrageOpen) {
            tvBarrageSwitch.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            Map<String, BarrageData> barrageDataMap = ConfigInfoUtil.instance().getBarrageMap();
            // If the config has no entry for the stored type, the generic barrage hint is used.
            if (barrageDataMap != null && barrageDataMap.containsKey(barrageType)) {
                BarrageData d = barrageDataMap.get(barrageType);
                etComment.setHint(d.h);
            } else {
                etComment.setHint(R.string.live_barrage_hint);
            }
        } else {
            tvBarrageSwitch.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            etComment.setHint(R.string.comment_hint);
        }
    }

    private void scrollToBottom() {
        postDelayed(mScrollToBottomRunnable);
    }

    @Override
    public void onBackPressed() {
        // A back press closes the room through doClose with FALSE rather than finishing the
        // activity directly.
        doClose(Boolean.FALSE);
    }

    protected void onLiveUserClicked() {
        onUserNameClicked(getLiveUser());
    }

    protected void doComment() {
        // Resets the scroll container to the top before the input view is shown.
        mScrollView.scrollTo(0, 0);
        showInputCommentView();
    }

    public void doShare() {
        AppUtils.getInstance().getUserInfoProvider().toShare(getActivity(), mLive);
        statEvent("share_live", mLive.stream_id, "", "button", mUser.getOrigin() + "_" + mUser.getOriginId());
    }

    protected void doSendShare(String stream_id) {
        LiveMessage liveMessage = LiveMessage.createShareMessage(mUser.getOriginId(), stream_id);
        sendLiveMessageAndRefreshUI(liveMessage);
        AppUtils.getInstance().getUserInfoProvider().getStatService().onLiveRoomShareEvent(getLiveUser(), getRoomId(), getRoomType(), getGameId(), stream_id);
    }

    public void doSendLove() {
        // Only viewers in a LivePullActivity send likes.
        if (btnLove != null && this instanceof LivePullActivity) {
            LiveMessage msg = LiveMessage.createLoveMessage(mUser.getOriginId(), mLoveColorIndex);
            sendLiveMessageAndRefreshUI(msg);

            if (btnLove.getVisibility() == View.VISIBLE && !btnLove.isPlaying()) {
                btnLove.play();
            }
            mFavorAnimLayout.addFavor(mLoveColorIndex, 1, 0);
            long time = System.currentTimeMillis();
            // Adds 0 to 3 extra hearts in color 0, picked by the current millisecond value mod 4,
            // on top of the one heart in the chosen color.
            long loveCount = time % 4;
            for (int i = 0; i < loveCount; i++) {
                mFavorAnimLayout.addFavor(0, 1, 0);
            }
        }
    }


    protected void doSendComment() {
        String comment = etComment.getText().toString();
        // Trimming comes first, so leading and trailing newlines are dropped. Any newlines inside
        // the text become spaces before the empty check.
        comment = comment.trim().replaceAll("\n", " ");
        if (TextUtils.isEmpty(comment)) {
            ToastUtil.Short(R.string.empty_input);
            return;
        }
        if ("@@ping".equals(comment)) {
            Intent intent = new Intent(this, NetworkDiagnosisActivity.class);
            intent.putExtra("url", mLive.getLiveUrl());
            startActivity(intent);
            return;
        }
        //数字输入时为礼物数量,直接送礼
        if (etComment.getInputType() == InputType.TYPE_CLASS_NUMBER) {
            etComment.setText("");
            ((LiveGiftBox) mGiftBox).onUpdateSendCount(comment);
            hideInputCommentView();
            doGift();
            return;
        }
        boolean isClearText = true;//评论是否清空输入框
        if (isBarrageOn()) {
            String barrageType = getBarrageType();
            long barrageAmount = ConfigInfoUtil.instance().getBarragePrice(barrageType);
            // The balance is checked before sending. If it is too low, the method returns without
            // sending and the typed text stays in the box.
            if (isInsufficientBalance(barrageAmount)) {
                showToPayDialog();
                return;
            }
            LiveMessage msg = LiveMessage.createBarrageMessage(mUser.getOriginId(), comment, barrageType, barrageAmount, getAtUser(comment));
            sendLiveMessageAndRefreshUI(msg);
            // For barrage type "b2" the input is not cleared after sending.
            isClearText = !"b2".equals(barrageType);
        } else {
            sendComment(comment);
        }
        // isBarrageOn is read again here, after sending, from the stored preference.
        AppUtils.getInstance().getUserInfoProvider().getStatService().onLiveRoomSendMessageEvent(getLiveUser(), getRoomId(), getRoomType(), getGameId(), comment, isBarrageOn()?1:0);
        if (isClearText) {
            mAtUserName = "";
            etComment.setText("");
        }
    }

    public void sendComment(String content){
        LiveMessage liveMessage = LiveMessage.createCommentMessage(mUser.getOriginId(), content, getAtUser(content));
        sendLiveMessageAndRefreshUI(liveMessage);
    }

    private User getAtUser(String comment) {
        // The @ user is attached only while the comment still contains the trimmed @name. If the
        // user deleted the name, the message carries no @ user.
        if (!TextUtils.isEmpty(mAtUserName) && comment.trim().contains(mAtUserName.trim())) {
            return mAtUser;
        }
        return null;
    }

    protected String getRoomType() {
        // Unlike getGameId, this reads mLive with no null check, so mLive must be set before it is
        // called.
        return !mLive.isAudioRoom() ? "live" : "audio";
    }

    protected long getGameId() {
        if (mLive != null) {
            return mLive.game_id;
        }
        return 0;
    }

    public boolean isInsufficientBalance(long target){
        return mPayPresenter.isInsufficientBalance(target);
    }

    public void showToPayDialog() {
        mPayPresenter.showToPayDialog();
    }

    public void toPayActivity() {
        mPayPresenter.toPayActivity();
    }

    protected void goToGiftRank() {
        User owner = getLiveUser();
        if (owner != null && mUser != null) {
            AppUtils.getInstance().getUserInfoProvider().toUserGiftRank(this, owner, isAnchor(), mGiftCount);
        }
    }

    /**
     * The order sets priority: each back press closes only the first open layer in this chain and
     * returns true. It returns false only when nothing was open, after making llAction visible
     * again.
     */
    public boolean onInterceptBackPressed() {
        if (mLiveWidgetPresenter.onInterceptBackPressed()) {
            WindowUtils.setTransparentNavigationBar(this);
        } else if (mLiveButtonPresenter.onInterceptBackPressed()) {
            WindowUtils.setTransparentNavigationBar(this);
        } else if (mCapturePresenter.isShowing()) {
            mCapturePresenter.hideIfNotWork();
        } else if (isPopupListViewShowing()) {
            hidePopupListView();
        } else if (mLiveMessagePresenter.isShowingMoreChatLabels()) {
            mLiveMessagePresenter.hideMoreChatLabels();
        } else if (isShowingInputCommentView()) {
            KeyBoardUtils.hideSoftInput(this);
        } else if (isGiftBoxShowing()) {
            mGiftSendPresenter.hideChooseGift();
        } else if (mGiftSendPresenter.isDoodleGiftDrawing()) {
            mGiftSendPresenter.clearGiftDoodle(false);
        } else if (mGamePresenter.isGameVisible()) {
            hideGameView();
        } else {
            if (llAction.getVisibility() != View.VISIBLE) {
                llAction.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility((View) llAction, View.VISIBLE);
            }
            return false;
        }
        return true;
    }

    public void onUserNameClicked(User user) {
        if (forwardIfNotLogin()) return;
        if (user != null && user.getOriginId() > 0) {
            if (isShowingInputCommentView()) {
                // While the comment box is open, a click adds an @ only when the box holds just
                // the previous @name, or when there is no previous name. Otherwise the click is
                // ignored so typed text is kept.
                if (mAtUserName == null || etComment.getText().toString().trim().equals(mAtUserName.trim())) {
                    onAtTa(user);
                }
                return;
            }
            // If an open layer was closed here, the click only closes that layer and no user card
            // opens.
            if (onInterceptBackPressed()) return;
            mUserCardDialog = new UserCardDialog(this, getLiveUser(), mUser, user, getRoomId(), getUserPosition(user.getOriginId()) == 0);
            mUserCardDialog.setOnUserCardBtnClickListener(this);
            mUserCardDialog.setCanceledOnTouchOutside(true);

            // The card is shown only while the activity is resumed and not finishing. The
            // navigation bar change and the dismiss listener below are applied either way.
            if (!isFinishing() && isOnResume) {
                mUserCardDialog.show();
                VdsAgent.showDialog((Dialog) mUserCardDialog);
            }
            WindowUtils.setNonTransparentNavigationBar(this);
            mUserCardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // The transparent bar comes back only if no gift box, game view or doodle
                    // drawing still needs the opaque one.
                    setTransparentNavigationBarIfNeed();
                }
            });
        }
    }

    public void setTransparentNavigationBarIfNeed() {
        if (!isGiftBoxShowing() && !isGameVisible() && !mGiftSendPresenter.isDoodleGiftDrawing()) {
            WindowUtils.setTransparentNavigationBar(this);
        }
    }

    protected boolean isShowingInputCommentView() {
        return llComment.getVisibility() == View.VISIBLE;
    }

    protected boolean isShowingUserCardDialog() {
        return mUserCardDialog != null && mUserCardDialog.isShowing();
    }

    public void onAtTa(User user) {
        if (user != null && !TextUtils.isEmpty(user.name)) {
            mAtUser = user;
            // The name gets a leading "@" and a trailing space. This exact string is what
            // onUserNameClicked and getAtUser compare against.
            mAtUserName = "@" + user.name.trim() + " ";
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    doComment();
                }
            }, 100L);
        } else {
            mAtUser = null;
            mAtUserName = "";
        }
    }

    public void recoverLiveFromMic() {
        toStartLive();
    }

    public boolean isMicConnecting() {
        return mMicPresenter != null && mMicPresenter.isMicConnecting();
    }

    public boolean isInPkMode() {
        return mPkPresenter != null && mPkPresenter.isInPkMode();
    }

    @Override
    public void doReport(User user) {
        ReportUtils.doReport(this, user);
    }

    @Override
    public void doSilent(final User user, final int silentLabel) {
        // A label of 0 does nothing, 1 asks to silence the user, and any other value asks to lift
        // the silence.
        if (silentLabel == 0)
            return;
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                LiveMessageBase liveMessage = silentLabel == 1 ?
                        LiveMessage.createSilentMessage(mUser.getOriginId(), user.getOrigin(), user.getOriginId()) :
                        LiveMessage.createSilentCancelMessage(mUser.getOriginId(), user.getOrigin(), user.getOriginId());
                sendLiveMessageAndRefreshUI(liveMessage);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };
        builder.message(getString(silentLabel == 1 ? R.string.live_silent_hint : R.string.live_silent_cancel_hint, user.name)).positiveAction(getString(R.string.setting_confirm)).negativeAction(getString(R.string.setting_cancel));
        AppUtils.showDialogFragment(this, builder);
    }

    public void onFollowAnchorSuccess(User user) {
        // The follow-anchor UI and the follow message happen only when the followed user is the
        // anchor. The PK refresh below runs for any user while in PK mode.
        if (isAnchor(user)) {
            user.is_follow = true;
            if (llTipsFollowAnchor != null) {
                llTipsFollowAnchor.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility((View) llTipsFollowAnchor, View.GONE);
            }
            mDecorPresenter.layoutUserInfoBg();

            if (frameViewGuard != null) {
                SVGAParser svgaParser = SVGAParser.Companion.shareParser();
                svgaParser.init(AppUtils.getInstance().getAppContext());
                svgaParser.decodeFromAssets("live_follow_guard_anim.svga", new SVGAParser.ParseCompletion() {
                    @Override
                    public void onError() {
                        onGuardSVGAAnimEnd();
                    }

                    @Override
                    public void onComplete(SVGAVideoEntity videoItem) {
                        SVGADrawable drawable = new SVGADrawable(videoItem);
                        frameViewGuard.setImageDrawable(drawable);
                        frameViewGuard.setVisibility(View.VISIBLE);
                        // The guard animation plays once. Its end, like a parse error, restores
                        // the follow button in the selected state.
                        frameViewGuard.setLoops(1);
                        frameViewGuard.setCallback(new SVGACallback() {
                            @Override
                            public void onPause() {
                            }

                            @Override
                            public void onFinished() {
                                onGuardSVGAAnimEnd();
                            }

                            @Override
                            public void onRepeat() {
                            }

                            @Override
                            public void onStep(int i, double v) {
                            }
                        });
                        frameViewGuard.startAnimation();
                        btnFollowAnchor.setVisibility(View.INVISIBLE);
                        VdsAgent.onSetViewVisibility((View) btnFollowAnchor, View.INVISIBLE);
                        // Fades the anchor info out over 1200ms while the guard animation plays.
                        ObjectAnimator.ofFloat(findViewById(R.id.ll_anchor), View.ALPHA, 1f, 0f).setDuration(1200).start();
                    }

                    private void onGuardSVGAAnimEnd() {
                        if (frameViewGuard != null) {
                            frameViewGuard.setVisibility(View.GONE);
                        }
                        if (btnFollowAnchor != null) {
                            btnFollowAnchor.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility((View) btnFollowAnchor, View.VISIBLE);
                            btnFollowAnchor.setSelected(true);
                        }
                        View llAnchor = findViewById(R.id.ll_anchor);
                        // Fades back in only if the view is fully transparent, so a view that is
                        // already visible does not flash.
                        if (llAnchor != null && llAnchor.getAlpha() == 0) {
                            ObjectAnimator.ofFloat(llAnchor, View.ALPHA, 0f, 1f).setDuration(400).start();
                        }
                    }
                });
            } else if (btnFollowAnchor != null) {
                btnFollowAnchor.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility((View) btnFollowAnchor, View.VISIBLE);
                btnFollowAnchor.setSelected(true);
            }

            LiveMessage liveMessage = LiveMessage.createFollowMessage(mUser.getOriginId(), user.getOriginId());
            sendLiveMessageAndRefreshUI(liveMessage);
        }

        if (isInPkMode()) {
            mPkPresenter.refreshAnchorFollowStatus(user);
        }
    }

    public void onAddOrCancelAdminSuccess(User user) {
        onAdminStatusUpdate(user);
        sendLiveMessageAndRefreshUI(LiveMessage.createAdminMessage(mUser.getOriginId(), user.getOriginId(), user.getOrigin(), user.isAdmin()));
    }
}
