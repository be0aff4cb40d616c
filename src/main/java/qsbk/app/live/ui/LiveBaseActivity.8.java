package qsbk.app.live.ui;
import android.graphics.Point;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;
import java.util.LinkedList;
import java.util.List;
import org.json.JSONObject;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.GiftCategory;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.TimeDelta;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.core.web.ui.WebInterface;
import qsbk.app.core.widget.SimpleDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveBeautyMessageContent;
import qsbk.app.live.model.LiveBigGiftBoxGotMessage;
import qsbk.app.live.model.LiveBigGiftBoxMessage;
import qsbk.app.live.model.LiveBigGiftBoxWalkInMessage;
import qsbk.app.live.model.LiveCommonMessageContent;
import qsbk.app.live.model.LiveEnterMessage;
import qsbk.app.live.model.LiveGiftMessage;
import qsbk.app.live.model.LiveGlobalRedEnvelopesMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.model.LiveUser;
import qsbk.app.live.presenter.DecorPresenter;
import qsbk.app.live.presenter.GamePresenter;
import qsbk.app.live.presenter.GiftSendPresenter;
import qsbk.app.live.presenter.LiveActivityPresenter;
import qsbk.app.live.presenter.LiveButtonPresenter;
import qsbk.app.live.presenter.LiveMessagePresenter;
import qsbk.app.live.presenter.LiveWebSocketPresenter;
import qsbk.app.live.presenter.PkPresenter;
import qsbk.app.live.presenter.RedEnvelopesPresenter;
import qsbk.app.live.receiver.PhoneStateReceiver;
import qsbk.app.live.ui.helper.LiveMessageListener;
import qsbk.app.live.ui.mic.MicConnectBaseActivity;
import qsbk.app.live.utils.FontUtils;
import qsbk.app.live.widget.CustomTypefaceSpan;
import qsbk.app.live.widget.UserCardDialog;
import qsbk.app.live.widget.gift.FreeGiftView;
import qsbk.app.live.widget.gift.GiftBox;
import qsbk.app.live.widget.gift.GiftLayout;
import qsbk.app.live.widget.gift.LargeGiftLayout;
import qsbk.app.live.widget.gift.LiveGiftBox;
import qsbk.app.live.widget.live.BigGiftBoxView;

/**
 * 直播页面基类
 */
public abstract class LiveBaseActivity extends MicConnectBaseActivity implements View.OnClickListener, View.OnTouchListener, UserCardDialog.OnUserCardBtnClickListener, LiveMessageListener, WebInterface, PhoneStateReceiver.OnPhoneStateListener {
    public CommonVideo mLive;
    public LiveRoom mLiveRoom;//视频详细信息

    public User mUser;

    //消息
    protected List<LiveMessage> mItems = new LinkedList<>();
    public LiveMessagePresenter mLiveMessagePresenter;//消息相关
    protected LiveWebSocketPresenter mWebSocketPresenter;
    /**
     * Also used as the next reconnect delay in seconds, capped at 5.
     */
    protected int mLiveRetryCountOnError = 0; //重连次数

    //礼物相关
    protected GiftLayout mGiftAnimLayout;//礼物动画播放
    public FreeGiftView mFreeGiftView;
    public GiftBox mGiftBox;//礼物列表

    protected long mGiftCount;//现在送礼总数
    protected int mGuardCount;//守护团人数
    protected long mGiftWeekCount;//周星榜送礼数量
    protected int mGiftWeekRank;//周星榜排行

    /**
     * Starts at 1 and is displayed as at least 1.
     */
    protected long mOnlineUserCount = 1;//在线人数

    /**
     * -1 until a room distance arrives.
     */
    public double mDistance = -1;

    public LiveActivityPresenter mLiveActivityPresenter;//活动相关
    public PkPresenter mPkPresenter;//pk相关
    public RedEnvelopesPresenter mRedEnvelopesPresenter;//直播间红包
    public GiftSendPresenter mGiftSendPresenter;//礼物发送
    public LiveButtonPresenter mLiveButtonPresenter;//自定义按钮相关
    public DecorPresenter mDecorPresenter;//装饰相关
    public GamePresenter mGamePresenter;//游戏相关

    protected TextView tvOnlineUserCount; //在线人数

    protected TextView tvGuardCount1; //守护团人数
    protected TextView tvGuardCount2;

    protected TextView tvGiftCountTotal; //送礼总数
    protected TextView tvGiftCountWeek;  //周星榜送礼总数

    public LargeGiftLayout mLargeGiftAnimLayout;

    protected boolean isAlreadyShowSystemMessage;
    protected boolean isAlreadyShowHistoryMessage;

    protected TimeDelta mLiveChatRoomFirstConnectingDelta;

    //聊天室连接状态提示文案
    private String mLiveChatRoomConnectFailed;
    private String mLiveChatRoomConnectSuccess;
    private String mLiveChatRoomConnecting;
    private String mLiveChatRoomConnectionLost;
    private String mLiveChatRoomFetchIpAddressFailedAndRetrying;

    protected String mScheduleNextRenderTarget;

    private BigGiftBoxView mBigGiftBoxView;//大礼包相关

    public void doGift() {
        // -1 opens the gift chooser without a specific target.
        doGift(-1);
    }

    public void doGift(long targetId) {
        // Does nothing when the gift box is missing or already open.
        if (mGiftBox != null && !mGiftBox.isShowing()) {
            mGiftSendPresenter.showChooseGift(targetId);
            mGamePresenter.hideGameContent();
        }
    }

    private void onUpdateFreeGiftCount(long giftId, int count) {
        if (mGiftBox != null) {
            int oldCount = ConfigInfoUtil.instance().getGiftCountById(giftId);
            if (oldCount != count) {
                ConfigInfoUtil.instance().setGiftCountById(giftId, count);
                // A gift going from 0 to a positive count must appear in the list, so the whole
                // gift view is rebuilt instead of just notified.
                if (oldCount == 0) {
                    mGiftBox.initGiftView();
                } else {
                    // A count dropping to 0 refreshes the list only for free gifts; other gifts
                    // refresh only when they sit in the bag category (id 6).
                    boolean isRefresh = count == 0;
                    if (isRefresh) {
                        GiftData data = ConfigInfoUtil.instance().getGiftDataById(giftId);
                        if (data == null || !data.isFreeGift()) {//道具礼物不更新列表, 免费礼物更新
                            isRefresh = false;
                            List<GiftCategory> categories = ConfigInfoUtil.instance().getGiftCategories();
                            if (categories != null) {
                                for (GiftCategory category : categories) {
                                    if (category.id == 6 && category.order.contains(giftId)) {//背包分类中的道具礼物
                                        // Refresh now only if the bag category is on screen;
                                        // otherwise the refresh is deferred until the bag is
                                        // selected.
                                        isRefresh = ((LiveGiftBox)mGiftBox).getCurrentCategoryId() == 6;
                                        if (!isRefresh) { //当前不在背包分类, 切换到背包时再刷新
                                            ((LiveGiftBox)mGiftBox).setRefreshWhenSelectBag();
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Counts that change without reaching 0 notify with isRefresh false.
                    mGiftBox.notifyDataSetChanged(isRefresh);
                }
            }
        }
    }

    private void initBigGiftBox() {
        // Inflates the stub on first use only; later calls reuse the cached view.
        if (mBigGiftBoxView == null) {
            ViewStub vs = (ViewStub) findViewById(R.id.view_stub_big_gift_box);
            if (vs != null) {
                vs.inflate();
            }
            // Looked up after inflation because the stub is replaced by the inflated layout.
            mBigGiftBoxView = (BigGiftBoxView) findViewById(R.id.big_gift_box);
        }
    }

    private void showBigGiftBox(LiveMessage message) {
        // Skipped in the special app build, so the big gift box is never inflated there.
        if (AppUtils.getInstance().isSpecialApp()) {
            return;
        }
        initBigGiftBox();
        mBigGiftBoxView.showBigGiftBox((LiveBigGiftBoxMessage) message);
    }

    private void openBigGiftBox(LiveMessage message) {
        if (AppUtils.getInstance().isSpecialApp()) {
            return;
        }
        initBigGiftBox();
        mBigGiftBoxView.openBigGiftBox((LiveBigGiftBoxGotMessage) message);
    }

    private void sendFreeGift() {
        sendLiveMessageAndRefreshUI(LiveMessage.createFreeGiftMessage(mUser.getOriginId()));
    }

    public boolean isShouldShowFreeGift() {
        return mFreeGiftView.isShouldShow();
    }

    public void rePullIfMicStateChange(User user) {
        // Default wait of 5000 ms before re-pulling.
        rePullIfMicStateChange(user, 5 * 1000);
    }

    public void rePullIfMicStateChange(User user, long delay) {
        // Only viewers react, and only when the mic change concerns someone else or an unknown
        // user; the anchor never re-pulls.
        if ((user == null || !user.isMe()) && !isAnchor()) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The stream is closed before starting again so the player re-pulls with the
                    // new mic layout.
                    passiveCloseLive();
                    toStartLive();
                }
            }, delay);
        }
    }

    public void showSendRedEnvelopesDialog() {
        mRedEnvelopesPresenter.showSendRedEnvelopesDialog();
    }

    public boolean isSuperUserComing(LiveEnterMessage message) {
        // Counts as a special entrance if any one of the three conditions holds; the first also
        // needs the config switch on.
        return (message.getUserId() == 578888 && message.getOrigin() == 1 && ConfigInfoUtil.instance().isJiaMingSpecOn()) ||
                message.getUserLevel() >= ConfigInfoUtil.instance().getSuperUserMinLevel() || message.isFrameOrSVGAAnim();
    }

    private void showConfirmDialog(LiveMessage message, int buttonRes) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog);
        builder.message(message.getContent()).positiveAction(getString(buttonRes));
        AppUtils.showDialogFragment(this, builder);
    }

    private void doUserLevelUp(LiveUser liveUser) {
        if (liveUser != null) {
            showLevelDialog(liveUser);
        }
    }

    protected void doAnchorSuspend() {
        showConnecting();
    }

    protected void doAnchorContinue() {
        showConnecting();
        // Waits 5 seconds after the anchor resumes before restarting playback.
        postDelayed(mDoAnchorContinueRunnable, 5000);
    }

    private Runnable mDoAnchorContinueRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.d(TAG, "live author continue");
            toStartLive();
        }
    };

    private void doFilterAndBeauty(LiveCommonMessageContent liveMessageContent) {
        if (liveMessageContent != null) {
            LiveBeautyMessageContent content = (LiveBeautyMessageContent)liveMessageContent;
            doFilterAndBeauty(content.f, content.b);
        }
    }

    private void refreshOnlineUserCount() {
        // The online count is shown as at least 1.
        if(mOnlineUserCount < 1) {
            mOnlineUserCount = 1;
        }
        tvOnlineUserCount.setText(String.valueOf(mOnlineUserCount));
    }

    private void onUpdateGuardCount(int guardCount) {
        // Stored even when the labels are absent, so the count stays current.
        mGuardCount = guardCount;
        if (tvGuardCount1 != null) {
            // Zero or negative counts show the dedicated zero text on both labels.
            if (guardCount <= 0) {
                tvGuardCount1.setText(getString(R.string.live_guard_count_zero));
                tvGuardCount2.setText(getString(R.string.live_guard_count_zero));
            } else {
                tvGuardCount1.setText(getString(R.string.live_guard_count, guardCount));
                tvGuardCount2.setText(getString(R.string.live_guard_count, guardCount));
            }
        }
    }

    private void marqueeGiftCount() {
        if (tvGiftCountTotal != null && tvGiftCountWeek != null) {
            // Negative counts are shown as 0.
            if(mGiftCount < 0) {
                mGiftCount = 0;
            }
            if(mGiftWeekCount < 0) {
                mGiftWeekCount = 0;
            }
            //改变数字部分的颜色, 送礼总数另外改变字体
            int startIndex = getString(R.string.live_week_gift).indexOf("%");
            String str = getString(R.string.live_week_gift, String.valueOf(mGiftWeekCount));
            if (mGiftWeekRank > 0) {
                // Ranks above 100 show as "100+", e.g. rank 150 becomes "100+" and rank 42 stays
                // "42".
                str += "  |  " + getString(R.string.live_gift_week_rank, mGiftWeekRank <= 100 ? "" + mGiftWeekRank : "100+");
            }

            ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.remix_color_yellow));
            SpannableStringBuilder weekGiftTextBuilder = new SpannableStringBuilder(str);
            // The span ends at the length of the formatted week text alone, so the appended rank
            // part stays uncoloured.
            weekGiftTextBuilder.setSpan(span, startIndex, getString(R.string.live_week_gift, String.valueOf(mGiftWeekCount)).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            startIndex = getString(R.string.live_gift_count).indexOf("%");
            // The trailing space is part of the span, so the coloured and bold-italic run covers
            // the count plus one space.
            String totalStr = getString(R.string.live_gift_count, mGiftCount + " ");
            SpannableStringBuilder totalWeekGiftTextBuilder = new SpannableStringBuilder(totalStr);
            totalWeekGiftTextBuilder.setSpan(span, startIndex, totalStr.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            totalWeekGiftTextBuilder.setSpan(new CustomTypefaceSpan(FontUtils.getBloggerSansFontBoldItalic()), startIndex, totalStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvGiftCountTotal.setText(totalWeekGiftTextBuilder);
            tvGiftCountWeek.setText(weekGiftTextBuilder);
        }
    }

    public void parseLiveRoomData(JSONObject responseObject) {
        mLiveRoom = mWebSocketPresenter.getLiveRoom();
        if (mLiveRoom!= null) {
            // Status 0 means the stream has ended, so none of the room setup below runs.
            if (mLiveRoom.room_status != null && mLiveRoom.room_status.status == 0) { // 视频下播了
                showLiveEndLayout();
            } else {
                postDelayed(mShowLiveMessageRunnable);
                tryConnectWebSocket();

                mLiveActivityPresenter.showActivity(mLiveRoom.activities);

                mDistance = mLiveRoom.distance;

                if (mLiveRoom.room_status != null) {
                    doFilterAndBeauty(mLiveRoom.room_status.filter, mLiveRoom.room_status.beauty);
                }

                if (!TextUtils.isEmpty(mLiveRoom.decor)) { //装饰
                    mDecorPresenter.loadDecorData(ConfigInfoUtil.instance().getLiveDecoration(mLiveRoom.decor));
                }

                // A missing pkStatus reads as 0, so it ends the punishment whenever the room is in
                // PK mode; only 6 to 9 keep it running.
                int pkStatus = responseObject.optInt("pkStatus");
                if (pkStatus != 6 && pkStatus != 7 && pkStatus != 8
                        && pkStatus != 9 && isInPkMode()) {
                    mPkPresenter.doPkPunishEnd();
                }
                mLiveButtonPresenter.showCustomButtons();
            }
        }
    }

    public long getRoomId() {
        long roomId = 0l;
        // Prefers the room detail id when it is positive, falls back to the video's room id, and
        // returns 0 when neither is set.
        if(mLiveRoom != null && mLiveRoom.roomID > 0) {
            roomId = mLiveRoom.roomID;
        } else if (mLive != null) {
            roomId = mLive.room_id;
        }
        return roomId;
    }

    protected boolean isRequiredShowLiveConnectMessage() {
        // Status notices show only once the retry delay exceeds 1 and at least 3000 ms have passed
        // since the first connect attempt, so quick first connects stay silent.
        return mWebSocketPresenter.getTryReconnectWebSocketDelay() > 1 && mLiveChatRoomFirstConnectingDelta.getDelta() >= 3000L;
    }

    public void onWebSocketConnected() {
        // "Connected" is posted only to replace a visible "connecting" notice.
        if (isRequiredShowLiveConnectMessage() && isLastConnectingMessage()) { //上次是正在连接
            receiveMessageAndRefreshUI(LiveMessage.createConnectMessage(mLiveChatRoomConnectSuccess));
        }
        // The system message is shown at most once, and only to users who are not logged in.
        if (!isAlreadyShowSystemMessage && !AppUtils.getInstance().getUserInfoProvider().isLogin()) { //非登录用户
            if (mLiveRoom != null && !TextUtils.isEmpty(mLiveRoom.sys_msg)) {
                isAlreadyShowSystemMessage = true;
                isAlreadyShowHistoryMessage = true;
                receiveMessageAndRefreshUI(LiveMessage.createSystemMessage(mUser.getOriginId(), mLiveRoom.sys_msg));
            }
        }
        if (mLiveRoom != null && mLiveRoom.room_status != null && mLiveRoom.room_status.status == 2) {
            receiveMessageAndRefreshUI(LiveMessage.createAnchorSuspendMessage(mUser.getOriginId(), mLiveRoom.room_status.message));
        }
        postDelayed(mShowLiveMessageRunnable);
        anchorSendExitMsgWhenPull();

        requestBalance();
        mLiveMessagePresenter.showChatHotWordsLabel(false);
        // A pending target runs once after connecting and is then cleared; unknown values are
        // dropped without action.
        if (!TextUtils.isEmpty(mScheduleNextRenderTarget)) {
            if (TextUtils.equals(mScheduleNextRenderTarget, "giftlist")) {
                doGift();
            } else if (TextUtils.equals(mScheduleNextRenderTarget, "drawBox")) {
                doGameOption(1024L);
            } else if (TextUtils.equals(mScheduleNextRenderTarget, "share")) {
                doShare();
            } else if (TextUtils.equals(mScheduleNextRenderTarget, "follow")) {
                doFollowAnchor();
            }
            mScheduleNextRenderTarget = null;
        }
    }

    @Override
    public boolean isMessageOverloadOrLowDevice() {
        return isMessageOverload() || AppUtils.getInstance().isLowSpecificationDevice();
    }

    @Override
    public boolean isMessageOverload() {
        return mWebSocketPresenter.isMessageOverload();
    }

    @Override
    public void onShowSmallGiftAnim(LiveGiftMessage giftMessage) {
        mGiftAnimLayout.addGift(giftMessage);
    }

    @Override
    public void onShowSpecialAnimWhenMeetACertainNumber(Point fromPoint, long giftId) {
        mLargeGiftAnimLayout.showSpecialAnimation(fromPoint, giftId);
    }

    @Override
    public void onShowLuckyReward(Point fromPoint, LiveGiftMessage liveGiftMessage) {
        if (AppUtils.getInstance().isSpecialApp()) {
            return;
        }
        // Other users' lucky rewards play only when the preference allows it, which defaults to
        // on; the sender and the anchor always see them.
        if (isMe(liveGiftMessage) || isAnchor() || PreferenceUtils.instance().getBoolean("config_luck_reward_effect_on", true)) {
            Point toPoint;
            // The sender's reward flies to the gift button; others' fly to the left edge, slightly
            // above where they started.
            if (isMe(liveGiftMessage)) {
                toPoint = getGiftBtnCenterPoint();
            } else {
                toPoint = new Point();
                toPoint.x = WindowUtils.dp2Px(20);
                toPoint.y = fromPoint.y - WindowUtils.dp2Px(10);
            }
            mLargeGiftAnimLayout.showLuckyReward(fromPoint,toPoint, liveGiftMessage.getGiftId(), liveGiftMessage.getLuckyReward());
        }
    }

    public Point getGiftBtnCenterPoint() {
        Point toPoint = new Point();
        // Gift button centre: 75dp in from the right edge and 32dp plus the hidden navigation
        // height up from the bottom.
        toPoint.x = WindowUtils.getScreenWidth() - WindowUtils.dp2Px(75);
        toPoint.y = WindowUtils.getScreenExactHeight() - (WindowUtils.dp2Px(32) + getNavigationHideHeight());
        return toPoint;
    }

    @Override
    public void onGlobalBarrageClicked(LiveMessage message) {
        User user = getLiveUser();
        // Ignored on double taps, with no room user, or when that user is me.
        if (user == null || AppUtils.isFastDoubleClick() || user.isMe()) {
            return;
        }
        if (message instanceof LiveGlobalRedEnvelopesMessage) {
            LiveGlobalRedEnvelopesMessage redEnvelopesMessage = (LiveGlobalRedEnvelopesMessage) message;
            // Same anchor id and origin as the current room means the user is already here.
            if (redEnvelopesMessage.getAnchorId() == user.getOriginId() && redEnvelopesMessage.getAnchorOrigin() == user.getOrigin()) { // 目前就在这个直播间里面
                ToastUtil.Short(R.string.live_already_in_room);
            } else {
                AppUtils.getInstance().getUserInfoProvider().toLive(LiveBaseActivity.this, String.valueOf(redEnvelopesMessage.getAnchorId()), redEnvelopesMessage.getAnchorOrigin(), redEnvelopesMessage.getRoomTag());
            }
        } else if (message instanceof LiveBigGiftBoxWalkInMessage) {
            LiveBigGiftBoxWalkInMessage bigGiftBoxWalkInMessage = (LiveBigGiftBoxWalkInMessage) message;
            switch (bigGiftBoxWalkInMessage.getRedirectType()) {
                case 2: // 网页
                    WebActivity.launch(getActivity(), bigGiftBoxWalkInMessage.getWebUrl());
                    break;
                case 3: // 全屏网页
                    FullScreenWebActivity.launch(getActivity(), bigGiftBoxWalkInMessage.getWebUrl());
                    break;
                case 4: // 抽奖游戏
                    // Shows a hint instead of reopening when game 1024 is already visible.
                    if (mGamePresenter.getGameId() == 1024L && mGamePresenter.isGameContentVisible()) {
                        ToastUtil.Short(R.string.game_lottery_go_now);
                    } else {
                        doGameOption(1024L);
                    }
                    break;
                // 0 and 1 both mean joining a live room.
                case 0:
                case 1: // 直播间
                    if (bigGiftBoxWalkInMessage.getAnchorId() == user.getOriginId() && bigGiftBoxWalkInMessage.getAnchorOrigin() == user.getOrigin()) { // 目前就在这个直播间里面
                        ToastUtil.Short(R.string.live_already_in_room);
                    } else {
                        AppUtils.getInstance().getUserInfoProvider().toLive(LiveBaseActivity.this, String.valueOf(bigGiftBoxWalkInMessage.getAnchorId()), bigGiftBoxWalkInMessage.getAnchorOrigin(), bigGiftBoxWalkInMessage.getRoomTag());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void onBeforeConnectWebSocket() {
        // Adds a failure notice only when messages exist, the retry delay qualifies, no connect is
        // running, and the last item is not already a failure notice, so repeated attempts don't
        // stack notices.
        if (mItems.size() > 0 && isRequiredShowLiveConnectMessage() && !mWebSocketPresenter.isConnecting() && !isLastFetchIpAddressFailedMessage() && !isLastConnectFailedMessage()) {
            // If the last notice was "connecting" the attempt failed; otherwise an established
            // connection was lost.
            receiveMessageAndRefreshUI(LiveMessage.createConnectMessage(isLastConnectingMessage() ? mLiveChatRoomConnectFailed : mLiveChatRoomConnectionLost));
        }
    }

    protected void doReconnectLive(Runnable runnable) {
        if (mLiveRetryCountOnError < 5) {
            // Backoff in seconds: 0 becomes 1, then 3, then 7, which is capped to 5. Once at 5 the
            // count stops growing, so the delays run 1s, 3s, 5s, 5s and so on.
            mLiveRetryCountOnError = mLiveRetryCountOnError * 2 + 1;
        }
        // Caps the delay at 5 seconds, since 3 * 2 + 1 gives 7.
        if (mLiveRetryCountOnError > 5) {
            mLiveRetryCountOnError = 5;
        }
        postDelayed(runnable, mLiveRetryCountOnError * 1000);
    }

    private boolean isLastConnectingMessage() {
        return getLastConnectMessageContent().equals(mLiveChatRoomConnecting);
    }

    private boolean isLastConnectFailedMessage() {
        String content = getLastConnectMessageContent();
        return content.equals(mLiveChatRoomConnectFailed) || content.equals(mLiveChatRoomConnectionLost);
    }

    private boolean isLastFetchIpAddressFailedMessage() {
        return getLastConnectMessageContent().equals(mLiveChatRoomFetchIpAddressFailedAndRetrying);
    }

    private boolean isLastConnectSuccessMessage() {
        return getLastConnectMessageContent().equals(mLiveChatRoomConnectSuccess);
    }

    /**
     * Content of the newest chat item only if it is a connect-status message, otherwise an empty
     * string, so each isLast* check compares against that.
     */
    private String getLastConnectMessageContent() {
        if (mItems != null && mItems.size() > 0) {
            LiveMessage message = mItems.get(mItems.size() - 1);
            if (message != null && message.isConnectMessage()) {
                return message.getContent();
            }
        }
        return "";
    }
}
