package qsbk.app.live.ui;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.core.web.ui.WebInterface;
import qsbk.app.live.adapter.GiftBoxAdapter;
import qsbk.app.live.adapter.LiveOnlineUserAdapter;
import qsbk.app.live.model.LiveBalanceMessage;
import qsbk.app.live.model.LiveBarrageMessage;
import qsbk.app.live.model.LiveBigGiftBoxWalkInMessage;
import qsbk.app.live.model.LiveGiftMessage;
import qsbk.app.live.model.LiveGiftWeekRankHintMessage;
import qsbk.app.live.model.LiveGiftWeekRankMessage;
import qsbk.app.live.model.LiveGlobalGiftMessage;
import qsbk.app.live.model.LiveLoveMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveMessageBase;
import qsbk.app.live.model.LiveNoblePrivilegeDataMessage;
import qsbk.app.live.model.LiveNobleUpdateMessage;
import qsbk.app.live.model.LiveOnlineUser;
import qsbk.app.live.model.LiveOnlineUserMessage;
import qsbk.app.live.model.LivePicDialogMessage;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.model.LiveUser;
import qsbk.app.live.presenter.DecorPresenter;
import qsbk.app.live.presenter.GamePresenter;
import qsbk.app.live.presenter.GiftSendPresenter;
import qsbk.app.live.presenter.LiveActivityPresenter;
import qsbk.app.live.presenter.LiveButtonPresenter;
import qsbk.app.live.presenter.LiveWebSocketPresenter;
import qsbk.app.live.presenter.LiveWidgetPresenter;
import qsbk.app.live.presenter.MicPresenter;
import qsbk.app.live.presenter.PayPresenter;
import qsbk.app.live.presenter.PkPresenter;
import qsbk.app.live.presenter.RedEnvelopesPresenter;
import qsbk.app.live.receiver.PhoneStateReceiver;
import qsbk.app.live.ui.helper.LiveMessageListener;
import qsbk.app.live.ui.mic.MicConnectBaseActivity;
import qsbk.app.live.ui.noble.NobleActivity;
import qsbk.app.live.widget.LivePicDialog;
import qsbk.app.live.widget.UserCardDialog;
import qsbk.app.live.widget.barrage.BarrageLayout;
import qsbk.app.live.widget.barrage.GlobalBarrageLayout;
import qsbk.app.live.widget.barrage.GlobalGiftView;
import qsbk.app.live.widget.gift.GiftBox;
import qsbk.app.live.widget.gift.GiftLayout;
import qsbk.app.live.widget.gift.LargeGiftLayout;
import qsbk.app.live.widget.gift.LiveGiftBox;
import qsbk.app.live.widget.live.WeekStarView;

/**
 * Base live-room screen. It routes incoming LiveMessages to queues, animation layouts and
 * presenters, and keeps per-room counters and de-duplication maps.
 */
public abstract class LiveBaseActivity extends MicConnectBaseActivity implements View.OnClickListener, View.OnTouchListener
        , UserCardDialog.OnUserCardBtnClickListener, LiveMessageListener, WebInterface, PhoneStateReceiver.OnPhoneStateListener {

    protected List<LiveMessage> mItems = new LinkedList<>();// 显示列表

    /**
     * 显示在线用户列表
     */
    protected List<LiveOnlineUser> mOnlineUsers = new ArrayList<LiveOnlineUser>();
    /**
     * 显示消息队列
     */
    protected LinkedBlockingDeque<LiveMessage> mShowQueue = new LinkedBlockingDeque<>();
    /**
     * 显示爱心队列
     */
    protected LinkedBlockingDeque<LiveLoveMessage> mShowLoveQueue = new LinkedBlockingDeque<>();
    /**
     * 显示礼物队列
     */
    protected LinkedBlockingDeque<LiveGiftMessage> mShowGiftQueue = new LinkedBlockingDeque<>();

    /**
     * 是否显示过系统消息
     */
    protected boolean isAlreadyShowSystemMessage;
    /**
     * 是否显示过历史消息
     */
    protected boolean isAlreadyShowHistoryMessage;
    /**
     * Counts the viewer themself, and is replaced only by a positive server count.
     */
    protected long mOnlineUserCount = 1;// 默认自己1人

    protected long mGiftCount;
    protected long mGiftWeekCount;
    protected int mGiftWeekRank;


    /**
     * These maps are keyed by userId alone, with origin ignored. Entries are only added in this
     * class, so each user is shown once per activity.
     */
    protected Map<Long, Boolean> mEnterCountMap = new HashMap<>();// 已进入用户
    protected Map<Long, Boolean> mShareCountMap = new HashMap<>();// 已分享用户
    protected Map<Long, Boolean> mLoveCountMap = new HashMap<>();// 已喜欢用户
    protected Map<Long, Boolean> mFollowCountMap = new HashMap<>();// 已关注用户

    protected Map<String, String> mAvatarCacheMap = new HashMap<>();// 在线用户头像缓存，key是userId_origin,value是头像URL

    protected long mShowSystemMessageDelay = 0;

    public ImageView btnCloseScroll;
    public BarrageLayout mBarrageAnimLayout;
    public DecorPresenter mDecorPresenter;
    public GamePresenter mGamePresenter;
    protected GiftLayout mGiftAnimLayout;
    public GiftBox mGiftBox;
    public GiftSendPresenter mGiftSendPresenter;
    public GlobalBarrageLayout mGlobalBarrageAnimLayout;
    public GlobalGiftView mGlobalGiftView;
    public LargeGiftLayout mLargeGiftAnimLayout;
    public CommonVideo mLive;
    public LiveActivityPresenter mLiveActivityPresenter;
    public LiveButtonPresenter mLiveButtonPresenter;
    public LiveRoom mLiveRoom;
    public LiveWidgetPresenter mLiveWidgetPresenter;
    public LiveUser mLoginUser;
    public MicPresenter mMicPresenter;
    protected LiveOnlineUserAdapter mOnlineUserAdapter;
    public PayPresenter mPayPresenter;
    public PkPresenter mPkPresenter;
    public RedEnvelopesPresenter mRedEnvelopesPresenter;
    public User mUser;
    public String mUserOnlineName;
    protected LiveWebSocketPresenter mWebSocketPresenter;
    protected WeekStarView mWeekStarView;
    protected RelativeLayout rlGiftCount;
    protected TextView tvNobleCount;

    /**
     * 同步消息列表中该用户的管理员状态
     */
    public void onAdminStatusUpdate(User userinfo) {
        // Matches by userId only, without comparing origin.
        for (LiveMessage message : mItems) {
            if (message.getUserId() == userinfo.getOriginId()) {
                if (message.getUser() != null) {
                    message.getUser().m = userinfo.is_admin;
                }
            }
        }
    }

    public boolean isMe(final LiveMessage message) {
        // Identity is the pair of originId and origin. The id alone can repeat across origins.
        return message.getUserId() == mUser.getOriginId()
                && message.getOrigin() == mUser.getOrigin();
    }

    public boolean isMe(final LiveUser liveUser) {
        // A null user is never me.
        return liveUser != null
                && liveUser.getOriginId() == mUser.getOriginId()
                && liveUser.getOrigin() == mUser.getOrigin();
    }

    public boolean isMe(final User user) {
        return mUser.getOriginId() == user.getOriginId()
                && mUser.getOrigin() == user.getOrigin();
    }

    public boolean isAnchor() {
        return isAnchor(mUser);
    }

    public boolean isAnchor(final User user) {
        return isAnchor(user.getOriginId(), user.getOrigin());
    }

    public boolean isAnchor(final LiveMessage message) {
        return isAnchor(message.getUserId(), message.getOrigin());
    }

    public boolean isAnchor(long userId, long userOrigin) {
        // With no live user, nobody is the anchor.
        final User liveUser = getLiveUser();
        return liveUser != null
                && liveUser.getOriginId() == userId
                && liveUser.getOrigin() == userOrigin;
    }

    public boolean onSingleTap() {
        // The back-press intercept is consulted only when forwardIfNotLogin returns false.
        return this.forwardIfNotLogin() || this.onInterceptBackPressed();
    }

    @Override
    public void receiveMessageAndRefreshUI(LiveMessage message) {
        receiveMessageAndRefreshUI(message, true);
    }

    protected void receiveMessageAndRefreshUI(final LiveMessage message, final boolean shouldShowInUI) {
        // Only messages with a seqId of zero or below are processed; any message with a positive
        // seqId passes through this method with no effect.
        if (message.getSeqId() <= 0) {

            // Zero or negative counts are ignored, so the default of 1 stays until the server
            // sends a positive value.
            if (message.getOnlineUserCount() > 0 && message.getOnlineUserCount() != mOnlineUserCount) {
                mOnlineUserCount = message.getOnlineUserCount();
                refreshOnlineUserCount();
            }
            boolean updateCountMarquee = false;

            if (message.getReceivedGiftCount() > 0 && message.getReceivedGiftCount() != mGiftCount) {
                mGiftCount = message.getReceivedGiftCount();
                updateCountMarquee = true;
            }

            if (message.getReceivedGiftWeekCount() > 0 && message.getReceivedGiftWeekCount() != mGiftWeekCount) {
                mGiftWeekCount = message.getReceivedGiftWeekCount();
                updateCountMarquee = true;
            }

            // Both gift counters share one marquee refresh, so a message changing both refreshes
            // it only once.
            if (updateCountMarquee) {
                marqueeGiftCount();
            }

            // Posted once per activity, and only after mLiveRoom is set. If the triggering message
            // is a history comment, the system message waits 3000 ms.
            if (!isAlreadyShowSystemMessage && mLiveRoom != null) {

                if (message.isHistoryCommentMessage()) {
                    mShowSystemMessageDelay = 3000;
                }
                isAlreadyShowSystemMessage = true;
                postDelayed(mShowSystemMessageRunnable,mShowSystemMessageDelay);
            }

            LiveUser liveUser = message.getUser();

            if (isMe(message)) {
                mUser.is_admin = message.getUserAdmin();

                if (liveUser != null && liveUser.isValid()) {
                    // Keeps the higher fl of the previous and incoming login user. For example, a
                    // previous 7 and an incoming 4 stays 7.
                    int level = this.mLoginUser != null && this.mLoginUser.fl > liveUser.fl ? this.mLoginUser.fl
                            : liveUser.fl;
                    mLoginUser = liveUser;
                    mLoginUser.fl = level;
                    mUserOnlineName = liveUser.getName();
                }
            }

            if (liveUser != null)
                liveUser.pos = getUserPosition(message.getUserId());

            if (message.getUserId() > 0 && message.getOrigin() > 0
                    && !TextUtils.isEmpty(message.getUserAvatar())) {
                String key = message.getUserId() + "_" + message.getOrigin();
                // Writes only on change. The key is userId_origin, for example 1234_2.
                if (!TextUtils.equals(mAvatarCacheMap.get(key), message.getUserAvatar())) {
                    mAvatarCacheMap.put(key, message.getUserAvatar());
                }
            }

            long userId = message.getUserId();

            //tag 刚刚发送的消息不再显示
            if (shouldShowInUI && message.getMessageType() != -1
                    && message.getMessageType() != 4
                    && message.getMessageType() != 8
                    && message.getMessageType() != 9
                    && message.getMessageType() != 11
                    && message.getMessageType() != 25
                    && message.getMessageType() != 13
                    && message.getMessageType() != 14
                    && message.getMessageType() != 17
                    && message.getMessageType() != 18
                    && message.getMessageType() != 41
                    ) {
                if (message.getMessageType() == 3 && userId > 0) {//点赞练爱心颜色分配
                    LiveLoveMessage loveMessage = (LiveLoveMessage) message;
                    // The fallback colour is userId % 10 + 1, always in 1..10. For example, userId
                    // 1234 gives 5. Only a user's first love in this activity is added to
                    // mShowQueue, but every love still reaches the love queue in case 3.
                    if (loveMessage.getLoveColor() == 0)
                        loveMessage.setLoveColor((int) (message.getUserId() % 10) + 1);
                    if (!mLoveCountMap.containsKey(userId)) {
                        mLoveCountMap.put(userId, true);
                        mShowQueue.add(message);
                    }
                }

                // 从发送消息队列中取消当前消息
                LinkedBlockingDeque<Object> mSendedQueue = mWebSocketPresenter.getSendedQueue();
                if (mSendedQueue != null && mSendedQueue.size() > 0)
                    for (Object m : mSendedQueue) {
                        LiveMessageBase sendedMessage = (LiveMessageBase) m;
                        if (message.getClientMessageId() == sendedMessage.getClientMessageId()) {
                            mSendedQueue.remove(m);
                            if (message.isLoveMessage() || message.isCommentMessage())
                                return;
                        }
                    }
            }

            // Messages redirecting with type 1 are dropped entirely while first-charge is active.
            if (message.redirect != null && message.redirect.type == 1 && ConfigInfoUtil.instance().isFirstCharge()) {
                return;
            }
            switch (message.getMessageType()) {
                case 22:
                    List<LiveOnlineUser> onlineUsers = ((LiveOnlineUserMessage) message).getOnlineUsers();
                    mOnlineUsers.clear();
                    // The online list is replaced wholesale. A null or empty list leaves it
                    // cleared.
                    if (onlineUsers != null && onlineUsers.size() > 0)
                        mOnlineUsers.addAll(onlineUsers);
                    getOnlineUserAvatarCache(mOnlineUsers, mOnlineUserAdapter);
                    return;
                case 3://爱心
                    if (isOnStop) return;
                    // The runnable is posted before the message is queued. It runs at once only
                    // when the queue was empty, otherwise after getShowLiveMessageDelay. Loves
                    // arriving while stopped are discarded.
                    postDelayed(mShowLoveLiveMessageRunnable, mShowLoveQueue.isEmpty() ? 0 : getShowLiveMessageDelay());
                    mShowLoveQueue.add((LiveLoveMessage) message);
                    return;
                case 6:
                case 56: {
                    // While stopped, or while btnCloseScroll is visible, gifts are parked in
                    // mShowQueue instead of being animated.
                    if (isOnStop || (btnCloseScroll != null && btnCloseScroll.getVisibility() == View.VISIBLE)) {
                        mShowQueue.add(message);
                        return;
                    }

                    final LiveGiftMessage giftMessage = (LiveGiftMessage) message;
                    if (liveUser != null && isMe(giftMessage)) {
                        if (mGiftBox instanceof LiveGiftBox) {
                            ((LiveGiftBox) mGiftBox).onUpdateLevel(liveUser.getLevelExpProgress(), liveUser.getLevelExpMax());
                        }
                    }

                    // 优先使用是否支持大礼物动画
                    if (mLargeGiftAnimLayout.isSupportLargeAnim(giftMessage)) {
                        mLargeGiftAnimLayout.addGift(giftMessage);
                    } else if (message.isGiftMessage()) {
                        mGiftAnimLayout.addGift(giftMessage);
                        hideGiftBoxIfNeed(giftMessage);
                    }

                    final GiftData giftData = ConfigInfoUtil.instance().getGiftDataById(giftMessage.getGiftId());
                    if (isMe(giftMessage)) {
                        AppUtils.getInstance().getUserInfoProvider().getStatService().onLiveRoomSendGiftEvent(mLive.author, getRoomId(), getRoomType(), getGameId(), giftData);

                        // 判断其他普通礼物连送显示
                        if (message.isGiftMessage() &&
                                !giftMessage.isGroupSend() && giftData != null &&
                                !giftData.isWebNormal() && !giftData.isWebTransparent() &&
                                (giftData.cb || giftData.isMagicBox())) {
                            if (giftData.isDoodleGift() && giftMessage.getGiftDoodlePoints() != null && !giftMessage.getGiftDoodlePoints().isEmpty()) { // 涂鸦类礼物
                                // 不处理
                            } else {
                                // At 99 or more of a combo gift whose l is not 1, the +10 button
                                // replaces the continue button.
                                if (giftMessage.getGiftCount() >= 99 && giftData.cb && giftData.l != 1) {
                                    // 显示+10
                                    showAddTenButton();
                                } else {
                                    // 显示连续发送
                                    showSendContinueBtn();
                                }
                            }
                        }
                    }

                    // 查找相同连送队列
                    boolean isFound = false;
                    // A gift with the same sender, gift id and receiver that is not a group send
                    // merges into the queued entry instead of adding a new one. A null giftData
                    // counts as combo-capable.
                    for (LiveGiftMessage giftMessage2 : mShowGiftQueue) {
                        if (giftMessage2 == null) continue;
                        if (!giftMessage2.isGroupSend() &&
                                // 同一个人
                                giftMessage2.getUserId() == giftMessage.getUserId() &&
                                // 同一个礼物
                                giftMessage2.getGiftId() == giftMessage.getGiftId() &&
                                // 同一个收礼人
                                giftMessage2.getToId() == giftMessage.getToId() &&
                                (giftData == null || giftData.cb)) {// 可以连送
                            isFound = true;
                            giftMessage2.setShowTime(System.currentTimeMillis());
                            if (giftMessage2.getUser() != null) {
                                if (giftMessage.getUser() != null) {
                                    giftMessage2.setUserLevel(giftMessage.getUserLevel());
                                }
                            }
                            // The count only ever rises, so a late message with a lower count does
                            // not roll the combo back. For example, a queued 30 followed by 25
                            // keeps 30.
                            if (giftMessage.getGiftCount() > giftMessage2.getGiftCount()) {
                                giftMessage2.setGiftCount(giftMessage.getGiftCount());
                                giftMessage2.setGiftShowContent(giftMessage.getGiftShowContent());
                                giftMessage2.setGiftContent(giftMessage.getGiftContent());
                            }
                            break;
                        }
                    }
                    if (!isFound) {
                        giftMessage.setShowTime(System.currentTimeMillis());
                        mShowGiftQueue.add(giftMessage);
                    }

                    // Every gift schedules the display runnable again after 1100 ms, including
                    // merged ones.
                    postDelayed(mShowGiftLiveMessageRunnable, 1100);
                    return;
                }
                case 10:
                case 14:
                case 202://余额
                    LiveBalanceMessage balanceMessage = (LiveBalanceMessage) message;
                    if (balanceMessage.getLiveMessageContent() != null) {
                        //更新余额
                        long balance = balanceMessage.getBalance();
                        long free = balanceMessage.getPackageCoin();
                        updateBalance(balance, free);
                        // 更新免费礼物数量
                        onUpdateFreeGiftCount(balanceMessage.getFreeGiftId(), balanceMessage.getFreeGiftCount());

                        // Switches to diamonds only once: when no free coin is left, diamonds
                        // remain, and the continue-send button is showing.
                        if (!GiftBoxAdapter.usingDiamond && free == 0 && balance > 0) {
                            if (mGiftSendPresenter.isSendContinueVisible()) {
                                GiftBoxAdapter.usingDiamond = true;
                                if (isGiftBoxShowing())
                                    mGiftBox.show();
                                if (mGamePresenter.isGameContentVisible()) {
                                    mGamePresenter.showGameContent();
                                }
                            }
                        }
                    }
                    break;
                case 7:
                case 8:
                    break;

                case 221:
                    final LivePicDialogMessage alert = (LivePicDialogMessage) message;
                    LivePicDialog alertDialog = new LivePicDialog(getActivity(), alert);
                    alertDialog.setClickListener(new LivePicDialog.ClickListener() {
                        @Override
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            final String type = alert.getRedirectType();
                            if ("noble".equals(type)) {
                                NobleActivity.launch(getActivity(), alert.getNobleLv(), getLiveUser(), -1);
                            } else if ("charge".equals(type)) {
                                toPayActivity();
                            } else if ("web".equals(type)) {
                                WebActivity.launch(getActivity(), alert.getRedirectUrl());
                            }
                            // An unrecognised redirect type only dismisses the dialog.
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();
                    VdsAgent.showDialog((Dialog) alertDialog);
                    break;


                case 29:
                    // Global gifts arriving while stopped are discarded. In PK mode they go to the
                    // PK presenter instead.
                    if (isOnStop) return;
                    if (isInPkMode())
                        mPkPresenter.addGlobalGift((LiveGlobalGiftMessage) message);
                    else
                        mGlobalGiftView.addGlobalGift((LiveGlobalGiftMessage) message);
                    break;

                case 59:
                    if (mWeekStarView != null) {
                        mWeekStarView.animateGiftCount(isAnchor(), message);
                    }
                    break;

                case 58:
                    if (mWeekStarView != null) {
                        final LiveGiftWeekRankHintMessage hintMessage = (LiveGiftWeekRankHintMessage) message;
                        mWeekStarView.showGiftWeekStarRank(rlGiftCount, hintMessage.getHint(), hintMessage.getShowTime());
                    }
                    break;

                case 57: {
                    mGiftWeekRank = ((LiveGiftWeekRankMessage) message).getRank();
                    marqueeGiftCount();
                    break;
                }
                case 140: {
                    // 更新贵族人数
                    if (tvNobleCount != null) {
                        long num = ((LiveNobleUpdateMessage)message).getNobleCount();
                        // A negative count leaves the text untouched, and zero clears it.
                        if (num > 0) {
                            tvNobleCount.setText(String.valueOf(num));
                            mPkPresenter.updateNobleCount(String.valueOf(num));
                        } else if (num == 0) {
                            tvNobleCount.setText("");
                            mPkPresenter.updateNobleCount("");
                        }
                    }
                    break;
                }
                case 142: {
                    String key = ((LiveNoblePrivilegeDataMessage) message).getType();
                    String hint = ((LiveNoblePrivilegeDataMessage) message).getHint();
                    ConfigInfoUtil.instance().updateBarrageMap(key,hint);
                    // The barrage map is always updated, but the switch is refreshed only for the
                    // current barrage type.
                    if (TextUtils.equals(key,getBarrageType())){
                        showBarrageSwitch(key);
                    }
                    break;
                }
                case 400:// 更新礼物资源
                    checkGiftResUpdate();
                    break;
                default: {
                    Map<Long, Boolean> userCountMap = null;
                    boolean isShowEnter = false;
                    if (message.getMessageType() == 4) {// 进入
                        userCountMap = mEnterCountMap;
                        isShowEnter = isAnchor();
                    } else if (message.getMessageType() == 5) {// 分享
                        userCountMap = mShareCountMap;
                    } else if (message.getMessageType() == 2) {// 关注
                        userCountMap = mFollowCountMap;
                    } else if (message.getMessageType() == 144) {// 进入
                        userCountMap = mEnterCountMap;
                    }
                    if (userCountMap != null) {// 关注、分享、进入
                        // For type 4 the anchor is treated as having already seen it, so enter
                        // messages are neither recorded nor shown on the anchor side. Types 4 and
                        // 144 share one map, so a user shown by either one is not shown again by
                        // the other.
                        boolean isFound = isShowEnter || userCountMap.containsKey(userId);
                        if (!isFound) {
                            userCountMap.put(userId, true);
                        }
                        if (isFound) {// 已经显示过了
                            // Leaving the switch here ends the method, so repeats are dropped.
                            break;
                        }
                    } else if (message.getMessageType() == 24) {//弹幕
                        // Barrages arriving while not resumed are dropped rather than queued.
                        if (!isOnResume) {
                            return;
                        }
                        final LiveBarrageMessage barrageMessage = (LiveBarrageMessage) message;
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mBarrageAnimLayout.addBarrage(barrageMessage);
                            }
                        });
                    } else if (message.getMessageType() == 97
                            || message.getMessageType() == 117) {//弹幕,礼物
                        if (isOnStop || AppUtils.getInstance().isSpecialApp()) return;
                        // 首充时不显示
                        if (message.getMessageType() == 117 && ConfigInfoUtil.instance().isFirstCharge() && ((LiveBigGiftBoxWalkInMessage) message).getRedirectType() != 4) {
                            return;
                        }

                        mGlobalBarrageAnimLayout.addBarrage(message);

                    } else if (message.getMessageType() == 1) {
                        // History comments, marked by clientMessageId -1, are skipped once history
                        // has been shown. The break ends the method without queuing.
                        if (message.getClientMessageId() == -1 && isAlreadyShowHistoryMessage)
                            break;
                    } else {//新结构留给自己
                        // The presenters are asked in this order, and the first one whose
                        // filterMessage returns true claims the message, so later presenters never
                        // see it. Reordering changes which presenter wins. Unclaimed messages go
                        // to the show queue.
                        if (!mGamePresenter.filterMessage(message)
                                && !mPkPresenter.filterMessage(message)
                                && !mMicPresenter.filterMessage(message)
                                && !mDecorPresenter.filterMessage(message)
                                && !mRedEnvelopesPresenter.filterMessage(message)
                                && !mPayPresenter.filterMessage(message)
                                && !mLiveButtonPresenter.filterMessage(message)
                                && !mLiveWidgetPresenter.filterMessage(message)
                                && !mLiveActivityPresenter.filterMessage(message)) {
                            mShowQueue.add(message);
                        }
                        return;
                    }
                    // Reached by enter, share and follow messages shown for the first time, and by
                    // types 1, 24, 97 and 117. Barrage and global-barrage messages are therefore
                    // both animated and queued for the list.
                    mShowQueue.add(message);
                    return;
                }
            }
        }
    }
}
