/*
 * Abstract base activity for a live room screen. It owns the chat list, the animation layers for
 * gifts, love taps, barrages and entrances, and about a dozen presenters it creates in initView.
 * Messages from the room arrive at receiveMessageAndRefreshUI, which updates counters and side
 * state at once and then queues them. mShowQueue holds chat lines, mShowLoveQueue love taps and
 * mShowGiftQueue gift combos, and each queue is drained by its own self-rescheduling runnable at a
 * fixed pace. Outgoing messages go through sendLiveMessageAndRefreshUI, which sends them over the
 * web socket presenter and echoes love and comment messages locally; initData relies on views and
 * presenters built in initView, and releaseResource tears all of it down in both finish and
 * onDestroy.
 */
package qsbk.app.live.ui;
import android.content.BroadcastReceiver;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.opensource.svgaplayer.SVGAImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.TimeDelta;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.web.plugin.Plugin;
import qsbk.app.core.web.ui.WebInterface;
import qsbk.app.core.widget.CommonEditText;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.core.widget.VolumeControllerView;
import qsbk.app.live.R;
import qsbk.app.live.adapter.LiveMessageAdapter;
import qsbk.app.live.adapter.LiveOnlineUserAdapter;
import qsbk.app.live.model.LiveGiftMessage;
import qsbk.app.live.model.LiveLoveMessage;
import qsbk.app.live.model.LiveLoveMessageContent;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveOnlineUser;
import qsbk.app.live.model.LiveRoom;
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
import qsbk.app.live.ui.helper.LiveMessageListener;
import qsbk.app.live.ui.mic.MicConnectBaseActivity;
import qsbk.app.live.ui.share.ShareCallbackHelper;
import qsbk.app.live.widget.FollowTipsDialog;
import qsbk.app.live.widget.LoadingBar;
import qsbk.app.live.widget.UserCardDialog;
import qsbk.app.live.widget.barrage.BarrageLayout;
import qsbk.app.live.widget.barrage.GlobalBarrageLayout;
import qsbk.app.live.widget.barrage.GlobalGiftView;
import qsbk.app.live.widget.barrage.HighLevelUserEnterView;
import qsbk.app.live.widget.barrage.SuperUserEnterAnimLayout;
import qsbk.app.live.widget.gift.CustomFadingEdgeRecyclerView;
import qsbk.app.live.widget.gift.FavorLayout;
import qsbk.app.live.widget.gift.FreeGiftView;
import qsbk.app.live.widget.gift.GiftBox;
import qsbk.app.live.widget.gift.GiftLayout;
import qsbk.app.live.widget.gift.LargeGiftLayout;
import qsbk.app.live.widget.level.LevelUpView;
import qsbk.app.live.widget.live.AdminListDialog;
import qsbk.app.live.widget.live.BigGiftBoxView;
import qsbk.app.live.widget.live.ProTopRankView;
import qsbk.app.live.widget.live.WeekStarView;
import android.view.KeyEvent;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.CachePath;
import qsbk.app.core.utils.DeviceUtils;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearSmoothScroller;
import android.text.InputFilter;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ScrollView;
import qsbk.app.core.utils.NetworkUtils;
import qsbk.app.core.utils.NobleUtil;
import qsbk.app.core.utils.TextLengthFilter;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.live.model.LiveGameLotteryNoticeMessage;
import qsbk.app.live.model.LiveRemindMessage;
import android.content.Intent;
import android.net.Uri;
import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.common.util.UriUtil;
import org.json.JSONObject;
import qsbk.app.core.model.BarrageData;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.live.model.GiftRankData;
import qsbk.app.live.ui.bag.BagActivity;
import qsbk.app.live.ui.bag.MarketActivity;
import qsbk.app.live.ui.guard.GuardActivity;
import qsbk.app.live.ui.noble.NobleActivity;
import qsbk.app.live.ui.noble.NobleListDialog;
import qsbk.app.live.ui.task.UserTaskActivity;
import android.animation.ObjectAnimator;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.SimpleDialog;
import qsbk.app.live.adapter.BarrageListAdapter;
import qsbk.app.live.model.LiveMessageBase;
import qsbk.app.live.utils.ReportUtils;
import qsbk.app.live.widget.gift.LiveGiftBox;
import qsbk.app.core.model.GiftData;
import qsbk.app.live.adapter.GiftBoxAdapter;
import qsbk.app.live.model.LiveBalanceMessage;
import qsbk.app.live.model.LiveBarrageMessage;
import qsbk.app.live.model.LiveBigGiftBoxWalkInMessage;
import qsbk.app.live.model.LiveGiftWeekRankHintMessage;
import qsbk.app.live.model.LiveGiftWeekRankMessage;
import qsbk.app.live.model.LiveGlobalGiftMessage;
import qsbk.app.live.model.LiveNoblePrivilegeDataMessage;
import qsbk.app.live.model.LiveNobleUpdateMessage;
import qsbk.app.live.model.LiveOnlineUserMessage;
import qsbk.app.live.model.LivePicDialogMessage;
import qsbk.app.live.widget.LivePicDialog;
import android.view.ViewStub;
import org.json.JSONArray;
import qsbk.app.live.model.LiveActivityMessage;
import qsbk.app.live.model.LiveCommentMsg;
import qsbk.app.live.model.LiveDataMessageContent;
import qsbk.app.live.model.LiveEnterMessage;
import qsbk.app.live.model.LiveFreeGiftAvailableMessage;
import qsbk.app.live.model.LiveFreeGiftGetMessage;
import qsbk.app.live.model.LiveFreeGiftStartMessage;
import qsbk.app.live.model.LiveGameBetMessage;
import qsbk.app.live.model.LiveGuardCountMessage;
import qsbk.app.live.model.LiveProTopMessage;
import qsbk.app.live.model.LiveSendErrorMessage;
import android.graphics.Point;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import qsbk.app.core.model.GiftCategory;
import qsbk.app.live.model.LiveBeautyMessageContent;
import qsbk.app.live.model.LiveBigGiftBoxGotMessage;
import qsbk.app.live.model.LiveBigGiftBoxMessage;
import qsbk.app.live.model.LiveCommonMessageContent;
import qsbk.app.live.model.LiveGlobalRedEnvelopesMessage;
import qsbk.app.live.utils.FontUtils;
import qsbk.app.live.widget.CustomTypefaceSpan;
import android.app.Activity;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import com.cytatro.statsdk.StatSDK;
import qsbk.app.core.utils.AudioManagerUtils;
import qsbk.app.live.ui.helper.LiveHelper;
import android.content.Context;

/**
 * Besides being the activity, it is its own click, touch, user card, live message and web plugin
 * listener, and it receives phone state callbacks from the PhoneStateReceiver registered in
 * initData, so any of these can call back into it while the room is open.
 */
public abstract class LiveBaseActivity extends MicConnectBaseActivity implements View.OnClickListener
        , View.OnTouchListener, UserCardDialog.OnUserCardBtnClickListener, LiveMessageListener, WebInterface
        , PhoneStateReceiver.OnPhoneStateListener {
    protected static final String TAG = LiveBaseActivity.class.getSimpleName();

    /**
     * 允许的最大显示数量为200，如果超过则显示时会根据策略进行删除
     */
    protected static final int LIVE_MESSAGE_MAX_SHOW_COUNT = 200;
    /**
     * 每次显示评论的时间间隔
     */
    protected static final int SHOW_LIVE_MESSAGE_DELAY_MILLIS = 250;
    /**
     * Used instead of the 250 ms pace by getShowLiveMessageDelay when messages are overloaded, the
     * device is low-spec, or the activity is not resumed, which halves the refresh rate of the
     * chat list.
     */
    protected static final int SHOW_LIVE_MESSAGE_MAX_DELAY_MILLIS = 500;
    /**
     * Upper bound, in seconds, for the reconnect back-off in doReconnectLive; successive delays
     * run 1, 3, 5, 5, … because the count goes n → 2n+1 and is then capped at this value.
     */
    protected static final int LIVE_RETRY_INTERVAL = 5;
    protected static final long MAX_LIVE_DELAY = 5 * 1000;
    /**
     * Presenter for the room's activity widget; parseLiveRoomData feeds it the room's activities,
     * and the input view hides and restores it. It also gets a last chance to claim unknown
     * message types in receiveMessageAndRefreshUI.
     */
    public LiveActivityPresenter mLiveActivityPresenter;
    /**
     * 音视频采集Presenter
     */
    public CapturePresenter mCapturePresenter;
    /**
     * 礼物Presenter
     */
    public GiftSendPresenter mGiftSendPresenter;
    /**
     * 直播评论Presenter
     */
    public LiveMessagePresenter mLiveMessagePresenter;
    /**
     * 直播WebSocketPresenter
     */
    protected LiveWebSocketPresenter mWebSocketPresenter;
    /**
     * 直播按钮Presenter
     */
    public LiveButtonPresenter mLiveButtonPresenter;
    /**
     * 装饰Presenter
     */
    public DecorPresenter mDecorPresenter;
    /**
     * 直播间互动
     */
    public LiveTouchPresenter mLiveTouchPresenter;
    /**
     * 直播间红包
     */
    public RedEnvelopesPresenter mRedEnvelopesPresenter;

    /**
     * 支付 Presenter
     */
    public PayPresenter mPayPresenter;

    /**
     * 连麦PK
     */
    public PkPresenter mPkPresenter;

    /**
     * 连麦
     */
    public MicPresenter mMicPresenter;

    /**
     * 游戏
     */
    public GamePresenter mGamePresenter;
    /**
     * Checked first in onInterceptBackPressed, so anything it is showing closes before any other
     * overlay on a back press or single tap; it is also one of the presenters offered unknown
     * message types.
     */
    public LiveWidgetPresenter mLiveWidgetPresenter;
    /**
     * Web plugin that most recently started an activity for result or was set as focused;
     * onActivityResult forwards every result to it after the activity's own handling.
     */
    private Plugin mPlugin;
    /**
     * Screen width and exact height are read once, when the activity is constructed; mScreenHeight
     * is what onAutoAdjustChatRoomHeight uses in PK mode, so it does not follow later size
     * changes.
     */
    public int mScreenWidth = WindowUtils.getScreenWidth();
    public int mScreenHeight = WindowUtils.getScreenExactHeight();

    public String mLiveStreamId;
    /**
     * Stream and room description; several helpers (isPCLive, getGameId, getRoomId) guard against
     * null, but getRoomType, doShare and doSendComment's ping path read it directly.
     */
    public CommonVideo mLive;
    /**
     * Room state taken from the web socket presenter in parseLiveRoomData; initData creates an
     * empty one when none exists so initWebSocket always gets a room with a room id filled in from
     * getRoomId.
     */
    public LiveRoom mLiveRoom;
    public User mUser; // 当前直播间主播（或PK）用户
    /**
     * Name taken from the server's view of the current user whenever one of the user's own
     * messages arrives with a valid user.
     */
    public String mUserOnlineName;
    public LiveUser mLoginUser; // 当前登录用户
    public boolean mLiving = false; // 直播状态

    /**
     * Adapter created in initData over the very same mItems list, so every change the message pump
     * makes to mItems must be followed by a notify call.
     */
    protected LiveMessageAdapter mAdapter;
    public RecyclerView mRecyclerView;
    /**
     * Kept current by the scroll listener; the message pump only trims old messages while this is
     * true, so items are never removed underneath a running scroll.
     */
    private boolean mRecyclerViewIdle = true;
    /* 展示的聊天消息 */
    protected List<LiveMessage> mItems = new LinkedList<>();
    /* 在线用户 */
    protected List<LiveOnlineUser> mOnlineUsers = new ArrayList<>();
    /**
     * Custom manager built in initData whose smooth scroll always targets the last item.
     */
    protected LinearLayoutManager mLinearLayoutManager;
    protected VolumeControllerView mVolumeControllerView;
    public ImageView btnCloseScroll;
    /**
     * Alias of flLayoutContent assigned in initView; doComment scrolls it back to the origin
     * before opening the input box.
     */
    public FrameLayout mScrollView;// 聊天和控制评论弹窗的容器
    protected View mChatRoomBg;//聊天窗口背景
    protected SimpleDraweeView ivAvatar;
    protected ViewGroup llLiveUserInfo;
    protected TextView tvNickId;
    protected TextView tvNickIdPrefix;
    protected LinearLayout llNickId;
    protected Button btnSendComment;
    protected TextView tvHasNewMessage;
    public LinearLayout llComment;
    protected ImageView btnMore;
    protected View btnComment;
    public LinearLayout llAction;
    protected CommonEditText etComment;
    protected LoadingBar ivConnecting;
    /**
     * Camera or video surface; it may be absent, so showLiveEndLayout checks it for null before
     * hiding it.
     */
    public TextureView mCameraView;
    public FrameLayout mTouchView;
    protected SimpleDraweeView btnFirstCharge;
    protected FrameLayout flFollowAnchor;
    protected TextView btnFollowAnchor;
    protected LinearLayout llTipsFollowAnchor;
    /**
     * Container of the chat list; its bottom margin and height are moved with the soft keyboard
     * and recomputed by setChatRoomHeight.
     */
    public View mChatContainer;
    /**
     * Container that fades out while the keyboard is up and fades back in when it hides (except in
     * PK mode); showLiveEndLayout hides it for good.
     */
    public RelativeLayout dynamicAdjustContain;
    //关闭按钮
    public ImageView btnClose;
    //点赞按钮
    public FrameAnimationView btnLove;

    /**
     * Level-up banner shown by showLevelDialog when a type 23 message carries a user.
     */
    protected LevelUpView mLevelUpView;
    public FrameLayout flLayoutContent;

    public SimpleDraweeView ivBackground;

    /**
     * Adapter for the horizontal viewer avatar strip over mOnlineUsers; its items are filled from
     * the avatar cache.
     */
    protected LiveOnlineUserAdapter mOnlineUserAdapter;
    /**
     * 观众头像列表
     */
    protected CustomFadingEdgeRecyclerView mOnlineUserRecyclerView;
    /**
     * 显示私聊挤出来的透明View
     */
    protected View mChatPlaceHolder;
    /**
     * Optional overlay that is only hidden when the live ends.
     */
    protected View mShadowView;
    /**
     * SVGA view that plays the follow animation after a successful follow; it can be missing in
     * some layouts, so every use checks it for null.
     */
    protected SVGAImageView frameViewGuard;

    /**
     * Recreated on every onUserNameClicked call; isShowingUserCardDialog and showLiveEndLayout
     * look at the latest instance only.
     */
    protected UserCardDialog mUserCardDialog;
    protected FollowTipsDialog mFollowTipsDialog;

    /**
     * Room-local barrage layer; type 24 messages are added to it on the next frame while the
     * activity is resumed.
     */
    public BarrageLayout mBarrageAnimLayout;
    /**
     * Barrage layer for types 97 and 117, messages that concern other rooms; clicks on it come
     * back through onGlobalBarrageClicked.
     */
    public GlobalBarrageLayout mGlobalBarrageAnimLayout;
    /**
     * Entrance marquee; its bottom margin is recomputed from the comment bar, chat container and
     * game view heights whenever the keyboard or game view changes.
     */
    public HighLevelUserEnterView mEnterMarqueeView;
    protected FavorLayout mFavorAnimLayout;
    public GlobalGiftView mGlobalGiftView;
    /**
     * Free gift button driven by message types 71–73; it starts disabled and sends a free gift
     * message when tapped.
     */
    public FreeGiftView mFreeGiftView;
    protected GiftLayout mGiftAnimLayout;
    /**
     * Large gift layer; it takes gifts that support the large animation and also plays the
     * full-screen, special and lucky-reward effects.
     */
    public LargeGiftLayout mLargeGiftAnimLayout;
    /**
     * Lazily inflated from a ViewStub by initBigGiftBox the first time a big gift box message
     * arrives.
     */
    private BigGiftBoxView mBigGiftBoxView;
    public GiftBox mGiftBox;
    public LinearLayout llLiving;
    // 观众榜
    protected ProTopRankView mTopThreeView;
    // 周星榜
    protected WeekStarView mWeekStarView;

    /**
     * Anchor view that the week star view positions its rank hint against.
     */
    protected RelativeLayout rlGiftCount;
    public FamilyPresenter mFamilyPresenter;
    protected TextView tvOnlineUserCount;
    protected TextView tvNobleCount;
    protected TextView tvName;
    protected TextView tvStat;
    protected TextView tvBarrageSwitch;
    /**
     * Optional view flipper holding the total and weekly gift counters; it is null in layouts
     * without it, hence the checks.
     */
    protected ViewFlipper vfGiftCount;
    protected TextView tvGiftCountWeek;
    protected TextView tvGiftCountTotal;
    protected TextView tvGiftWeekStarRank;
    /**
     * The two guard count labels are always set to the same text; only the first is checked for
     * null before both are used.
     */
    protected TextView tvGuardCount1;
    protected TextView tvGuardCount2;

    /**
     * Chat lines waiting to be shown; producers add from message handling, and
     * mShowLiveMessageRunnable drains it while holding the queue's monitor.
     */
    protected LinkedBlockingDeque<LiveMessage> mShowQueue = new LinkedBlockingDeque<>();
    /**
     * Love taps waiting to be animated; one is played per tick of mShowLoveLiveMessageRunnable.
     */
    protected LinkedBlockingDeque<LiveLoveMessage> mShowLoveQueue = new LinkedBlockingDeque<>();//点赞队列
    /**
     * Gift combos still in progress; an entry leaves for mShowQueue once 3200 ms pass without a
     * new hit for it.
     */
    protected LinkedBlockingDeque<LiveGiftMessage> mShowGiftQueue = new LinkedBlockingDeque<>();
    /**
     * True while the chat list is at its bottom, in which case new lines scroll it down; when
     * false, a "new message" hint is shown instead.
     */
    private boolean mScrollToBottomRequired = true;
    /**
     * Retry state that doubles as the reconnect delay in seconds; it is reset to 0 on resume and
     * when the network comes back.
     */
    protected int mLiveRetryCountOnError = 0;
    /**
     * Set once in onCreate by sampling the current time against a configured percentage.
     */
    protected boolean mToStatLiveData = false;
    /**
     * Viewer count shown in the header; refreshOnlineUserCount never displays less than 1.
     */
    protected long mOnlineUserCount = 1;
    protected boolean isAlreadyShowSystemMessage; // 直播间公告
    protected boolean isAlreadyShowHistoryMessage; // 直播间历史消息
    /**
     * The four maps below record user ids whose enter, share, love or follow line has already been
     * put into the chat, so each user shows each kind only once per room visit.
     */
    protected Map<Long, Boolean> mEnterCountMap = new HashMap<>();
    protected Map<Long, Boolean> mShareCountMap = new HashMap<>();
    protected Map<Long, Boolean> mLoveCountMap = new HashMap<>();
    protected Map<Long, Boolean> mFollowCountMap = new HashMap<>();
    /**
     * Avatar URL per user, keyed "userId_origin"; it is filled from incoming messages and from the
     * avatar lookup request, and is used to fill the viewer strip.
     */
    protected Map<String, String> mAvatarCacheMap = new HashMap<>();
    /**
     * Colour index, 1 to 10, that this user's own love taps use, picked once in initData.
     */
    protected int mLoveColorIndex = 0;
    /**
     * Delay before the room notice runnable runs: 0, or 3000 ms once a history comment message has
     * been seen before the notice was scheduled.
     */
    protected long mShowSystemMessageDelay = 0;
    /**
     * 直播间总礼物数量
     */
    protected long mGiftCount;
    /**
     * 直播间周榜礼物数量
     */
    protected long mGiftWeekCount;
    /**
     * Weekly rank from type 57 messages; marqueeGiftCount adds it to the weekly label only when
     * above 0 and shows "100+" above 100.
     */
    protected int mGiftWeekRank;

    /**
     * Last known guard count, re-applied to the labels whenever the start layout is shown.
     */
    protected int mGuardCount;
    /**
     * 本次直播收到的礼物数量
     */
    protected long mLiveGiftCount;
    /**
     * 本次直播的观看时长
     */
    protected long mLiveDuration;
    /**
     * 本次直播收到的礼物金额
     */
    protected long mLiveGiftTotal;
    /**
     * 本次直播收到的赞数
     */
    protected long mLiveLikeCount;
    /**
     * Started in initData; connection notices are only posted after at least 3000 ms have passed
     * since then, which keeps quick first connects silent.
     */
    protected TimeDelta mLiveChatRoomFirstConnectingDelta;
    /**
     * Registered on every resume and removed on destroy; only a successful share reacts, by
     * sending a share message into the room.
     */
    private ShareCallbackHelper.ShareCallback mShareCallback = new ShareCallbackHelper.ShareCallback() {
        @Override
        public void onShareSuccess(String platfrom) {
            doSendShare(platfrom);
        }

        @Override
        public void onShareCancel(String platfrom) {
        }

        @Override
        public void onShareFail(String platfrom) {
        }
    };
    /**
     * Posted 60 s after initData when there is no current user, so an anonymous viewer is sent to
     * login after a minute.
     */
    protected Runnable mForwardLoginRunnable = new Runnable() {
        @Override
        public void run() {
            forwardIfNotLogin();
        }
    };
    /**
     * Distance from the room data; -1 until parseLiveRoomData sets it.
     */
    public double mDistance = -1;
    public double latitude;
    public double longitude;
    /**
     * Cleared by every forwardIfNotLogin call, which suppresses the bottom follow tips once a
     * login check has run.
     */
    protected boolean mShowBottomFollowTipsDialog = true;
    /**
     * Last comment or barrage line that passed through filterMessage; the next line with identical
     * content from someone else is flagged for the "+1" display.
     */
    private LiveMessage mLastShowComment;
    /**
     * Scrolls only when the adapter has more than one item; the layout manager then redirects the
     * target to the last item anyway.
     */
    private Runnable mScrollToBottomRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAdapter.getItemCount() > 1) {
                mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
            }
        }
    };
    /**
     * Shows the room notice as a system message, at most once per visit thanks to
     * isAlreadyShowSystemMessage; it also marks history as shown, which turns on the bottom check
     * in the scroll listener and the drop of later history comments.
     */
    private Runnable mShowSystemMessageRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.d(TAG, "live show system message");
            if (!TextUtils.isEmpty(mLiveRoom.sys_msg)) {
                LiveMessage message = LiveMessage.createSystemMessage(mUser.getOriginId(), mLiveRoom.sys_msg);
                receiveMessageAndRefreshUI(message);
                isAlreadyShowHistoryMessage = true;
            }
        }
    };
    /**
     * Main chat pump: it moves everything from mShowQueue into mItems, lets filterMessage drop or
     * act on each message, trims old lines, refreshes the adapter and decides between scrolling
     * and showing the "new message" hint.
     */
    private Runnable mShowLiveMessageRunnable = new Runnable() {
        @Override
        public void run() {
            // Removing any pending copy first keeps exactly one scheduled instance, even though
            // many code paths post this runnable.
            removeDelayed(this);
            try {
                synchronized (mShowQueue) {
                    // Computed before draining: a non-empty queue means the adapter must be
                    // notified even if every message gets filtered out.
                    boolean commentChanged = !mShowQueue.isEmpty();
                    boolean addNewMsg = false;
                    while (!mShowQueue.isEmpty()) {
                        LiveMessage message = mShowQueue.poll();
                        //对屏蔽消息进行过滤
                        if (message == null || filterMessage(message)) {
                            continue;
                        }
                        LiveMessage lastMessage = null;
                        int size = mItems.size();
                        if (size > 0) {
                            lastMessage = mItems.get(size - 1);
                        }

                        // Replacing the last line instead of appending keeps runs of low-level
                        // entrances or repeated bets from the same player from flooding the list;
                        // only appends count as new messages for scrolling.
                        if (canBeReplaced(message, lastMessage)) {
                            mItems.set(size - 1, message);
                        } else {
                            mItems.add(message);
                            addNewMsg = true;
                        }
                    }
                    // Lists are trimmed only past twice the display limit and only while the list
                    // is idle; for example 450 items drop the 200 oldest and keep 250.
                    if (mRecyclerViewIdle && mItems.size() > LIVE_MESSAGE_MAX_SHOW_COUNT * 2) {
                        removeOldMessages();
                        mAdapter.notifyDataSetChanged();
                    } else if (commentChanged) {
                        mAdapter.notifyDataSetChanged();
                    }

                    // A hidden chat list never shows the hint and cancels the pending hint-hiding
                    // runnable, so the hint cannot linger when the list returns.
                    if (mRecyclerView.getVisibility() == View.VISIBLE) {
                        if (addNewMsg) {
                            if (mScrollToBottomRequired) {
                                tvHasNewMessage.setVisibility(View.GONE);
                                VdsAgent.onSetViewVisibility(tvHasNewMessage, View.GONE);
                                scrollToBottom();
                            } else if (!isMessageOverloadOrLowDevice()) {
                                tvHasNewMessage.setVisibility(View.VISIBLE);
                                VdsAgent.onSetViewVisibility(tvHasNewMessage, View.VISIBLE);
                                postDelayed(mShowBottomHasNewMessageRunnable, 3000);
                            }
                        }
                    } else {
                        tvHasNewMessage.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(tvHasNewMessage, View.GONE);
                        removeDelayed(mShowBottomHasNewMessageRunnable);
                    }
                }
            } catch (Throwable e) {
                LogUtils.e(LiveBaseActivity.TAG, "live show msg error", e);
            } finally {
                // Reposted in finally, so the pump keeps running at 250 or 500 ms intervals even
                // after an exception in one pass.
                postDelayed(mShowLiveMessageRunnable, getShowLiveMessageDelay());
            }
        }
    };
    /**
     * 点赞队列处理定时任务
     */
    private Runnable mShowLoveLiveMessageRunnable = new Runnable() {
        // Plays at most one love tap per tick and reposts itself only while taps remain;
        // receiveMessageAndRefreshUI restarts it when a new tap arrives.
        @Override
        public void run() {
            removeDelayed(this);
            try {
                LiveLoveMessage message = mShowLoveQueue.poll();
                if (message != null) {
                    LiveLoveMessageContent liveMessageContent = message.getLiveMessageContent();
                    // 自己点赞的不再播放
                    if (!isMe(message) && liveMessageContent != null
                            && (!isMessageOverloadOrLowDevice() || !isGameLive() && liveMessageContent.e == 0)) {
                        mFavorAnimLayout.addFavor(message.getLoveColor(), liveMessageContent.l, liveMessageContent.e);
                    }
                }
            } catch (Exception e) {
                LogUtils.e(LiveBaseActivity.TAG, "live show love msg error", e);
            } finally {
                if (!mShowLoveQueue.isEmpty()) {
                    postDelayed(this, SHOW_LIVE_MESSAGE_DELAY_MILLIS);
                }
            }
        }
    };
    /**
     * 礼物队列处理定时任务
     */
    private Runnable mShowGiftLiveMessageRunnable = new Runnable() {
        // Releases finished combos: an entry whose show time is at least 3200 ms old is moved into
        // mShowQueue, so a combo produces one chat line with its highest count after the streak
        // ends.
        @Override
        public void run() {
            removeDelayed(this);
            try {
                LiveGiftMessage giftMessage;
                long now = System.currentTimeMillis();
                Iterator<LiveGiftMessage> iterator = mShowGiftQueue.iterator();
                while (iterator.hasNext()) {
                    giftMessage = iterator.next();
                    // Each new hit of a combo refreshes the show time in
                    // receiveMessageAndRefreshUI; a hit at t and another at t+2000 release the
                    // entry no earlier than t+5200.
                    if (giftMessage != null && (now - giftMessage.getShowTime() >= 3200L)) {
                        iterator.remove();
                        mShowQueue.add(giftMessage);
                        // A combo of gift id 9 reaching 999 also triggers the full-screen
                        // animation, always for the sender and for others only when not
                        // overloaded.
                        if (giftMessage.getGiftCount() >= 999 && giftMessage.getGiftId() == 9) {
                            if (isMe(giftMessage) || !isMessageOverloadOrLowDevice()) {
                                mLargeGiftAnimLayout.showFullScreenAnimation();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.e(LiveBaseActivity.TAG, "live show gift msg error", e);
            } finally {
                // Polls once a second while combos are pending, and stops when the queue is empty
                // until the next gift message reposts it.
                if (!mShowGiftQueue.isEmpty()) {
                    postDelayed(this, 1000);
                }
            }
        }
    };
    /**
     * Hides the "new message" hint; it is posted 3 s after the hint appears and also whenever the
     * list reaches its bottom.
     */
    private Runnable mShowBottomHasNewMessageRunnable = new Runnable() {
        @Override
        public void run() {
            removeDelayed(this);
            tvHasNewMessage.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvHasNewMessage, View.GONE);
        }
    };
    /**
     * Posted 20 s after the user's own level-up message; it drops and reloads the cached config.
     */
    private Runnable mForceUpdateGiftConfigRunnable = new Runnable() {
        @Override
        public void run() {
            ConfigInfoUtil.instance().deleteConfigAndUpdate();
        }
    };
    /**
     * Posted 5 s after an anchor-continue message so the stream restarts after a pause.
     */
    private Runnable mDoAnchorContinueRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.d(TAG, "live author continue");
            toStartLive();
        }
    };
    /**
     * One-shot action requested before the socket connects; onWebSocketConnected runs "giftlist",
     * "drawBox", "share" or "follow" and then clears it.
     */
    protected String mScheduleNextRenderTarget;
    protected KeyBoardUtils mKeyboardUtils;
    /**
     * Connectivity receiver created once, registered in each onResume and unregistered in each
     * onPause.
     */
    private BroadcastReceiver mLiveReceiver;
    /**
     * 电话状态监听
     */
    private PhoneStateReceiver mPhoneStateReceiver;
    /**
     * Connection notice texts loaded in initData; the connect helpers compare the last chat line
     * with these exact strings to know the socket's last reported state.
     */
    private String mLiveChatRoomConnecting;
    private String mLiveChatRoomConnectSuccess;
    private String mLiveChatRoomConnectFailed;
    private String mLiveChatRoomConnectionLost;
    private String mLiveChatRoomFetchIpAddressFailedAndRetrying;
    /**
     * Base chat height for PC lives; onAutoAdjustChatRoomHeight subtracts the hidden navigation
     * height from it.
     */
    protected int mPCLiveChatHeight;
    protected User mAtUser;
    protected String mAtUserName;
    /**
     * Non-null exactly while the barrage popup is attached to flLayoutContent; hidePopupListView
     * resets it.
     */
    private View mPopupListView;
    private AdminListDialog mAdminListDialog;
    protected static final int REQUEST_CODE_GUARD = 20001;
    /**
     * Inflated from a ViewStub on the first qualifying entrance, so it stays null until then and
     * every use checks it.
     */
    protected SuperUserEnterAnimLayout mSuperUserEnterAnimLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 直播数据记录条件
        mToStatLiveData = System.currentTimeMillis() % 100 < ConfigInfoUtil.instance().getQbaPercent();

        Window window = getWindow();
        // The screen stays on while in the room; showLiveEndLayout clears the flag once the live
        // ends.
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.setBackgroundDrawableResource(R.color.transparent);
        window.getDecorView().setBackgroundColor(Color.BLACK);
    }

    @Override
    protected void initView() {
        // Keyboard tracker used by the margin and navigation bar calculations; it is released in
        // releaseResource.
        mKeyboardUtils = KeyBoardUtils.build();
        mKeyboardUtils.setOnKeyboardHiddenChangedListener(this, new KeyBoardUtils.OnKeyboardHiddenChangedListener() {
            @Override
            public void onKeyboardHiddenChanged(int height, boolean hide) {
                int deltaHeight = height - getPreviousKeyboardHeight();
                // A height change that matches the virtual navigation bar toggling is treated as a
                // layout change, not as the keyboard.
                if (isVirtualNavigationChanged(deltaHeight)) {
                    onNavigationBarChanged(height);
                } else if (hide || (etComment != null && etComment.isFocused())) {
                    if (!mLiveMessagePresenter.isShowingMoreChatLabels()) {
                        onSoftKeyboardHiddenChanged(height, hide);
                    }
                }
            }

            @Override
            public void onNavigationBarChanged(int height) {
                onNavigationBarStatusChanged();
            }

            @Override
            public void onSoftKeyboardHiddenChanged(int height, boolean hide) {
                onSoftKeyboardChanged(height, hide);
            }
        });
        mCameraView = findViewById(R.id.textureview);

        mTouchView = findViewById(R.id.touch_view);
        // The touch view is clickable and forwards its touches to LiveTouchPresenter through
        // onTouch.
        mTouchView.setClickable(true);
        mTouchView.setOnTouchListener(this);
        ivConnecting = findViewById(R.id.iv_connecting);
        ivConnecting.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(ivConnecting, View.GONE);
        ivBackground = findViewById(R.id.iv_background);

        dynamicAdjustContain = findViewById(R.id.dynamic_adjust_position_contain);
        mGlobalGiftView = findViewById(R.id.broadbast_marquee);

        llLiveUserInfo = $(R.id.ll_live_user_info);
        llLiveUserInfo.setOnClickListener(this);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvName = findViewById(R.id.tv_name);
        llLiving = findViewById(R.id.ll_living);
        mRecyclerView = findViewById(R.id.recyclerview);
        mChatContainer = findViewById(R.id.chat_container);
        mChatPlaceHolder = findViewById(R.id.chat_placeholder);
        mChatRoomBg = findViewById(R.id.live_chatroom_bg);
        tvOnlineUserCount = findViewById(R.id.tv_online_user_count);
        frameViewGuard = findViewById(R.id.guard_frame_view);
        btnFollowAnchor = findViewById(R.id.btn_follow_anchor);
        flFollowAnchor = findViewById(R.id.fl_follow_anchor);
        flFollowAnchor.setOnClickListener(this);

        tvHasNewMessage = findViewById(R.id.tv_has_new_message);
        tvHasNewMessage.setOnClickListener(this);
        llAction = findViewById(R.id.ll_action);
        btnClose = findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);
        btnComment = findViewById(R.id.btn_comment);
        btnComment.setOnClickListener(this);

        btnLove = findViewById(R.id.btn_love);
        // The love button does not exist in every layout, so it is null-checked here and in
        // doSendLove.
        if (null != btnLove) {
            btnLove.setOnClickListener(this);
        }

        btnMore = findViewById(R.id.btn_more);
        btnMore.setOnClickListener(this);

        btnFirstCharge = findViewById(R.id.btn_first_charge);
        btnFirstCharge.setOnClickListener(this);

        llComment = findViewById(R.id.ll_comment);
        tvBarrageSwitch = findViewById(R.id.tv_barrage_switch);
        tvBarrageSwitch.setOnClickListener(this);
        etComment = findViewById(R.id.et_comment);
        etComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                LiveBaseActivity.this.doSendComment();
                return true;
            }
        });
        etComment.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // deleting while only the @mention is left clears the whole mention
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    if (mAtUserName != null && etComment.getText().toString().equals(mAtUserName.trim())) {
                        mAtUserName = "";
                        etComment.setText("");
                    }
                }
                return false;
            }
        });
        btnSendComment = findViewById(R.id.btn_send);
        btnSendComment.setOnClickListener(this);
        mFavorAnimLayout = findViewById(R.id.fl_favor_anim);
        mFavorAnimLayout.setLiveMessageListener(this);
        mGiftAnimLayout = findViewById(R.id.fl_gift_anim);
        mGiftAnimLayout.setLiveMessageListener(this);
        mBarrageAnimLayout = findViewById(R.id.fl_barrage_anim);
        mBarrageAnimLayout.setLiveMessageListener(this);
        mGlobalBarrageAnimLayout = findViewById(R.id.fl_global_barrage_anim);
        mGlobalBarrageAnimLayout.setLiveMessageListener(this);
        mEnterMarqueeView = findViewById(R.id.enter_marquee);
        mEnterMarqueeView.setLiveMessageListener(this);
        mLargeGiftAnimLayout = findViewById(R.id.fl_large_gift_anim);
        mLargeGiftAnimLayout.setLiveMessageListener(this);
        // Large gift animations are read from the gift cache directory.
        mLargeGiftAnimLayout.setGiftPath(CachePath.getGiftPath());

        mVolumeControllerView = findViewById(R.id.vc);

        llNickId = findViewById(R.id.ll_nick_id);
        tvNickIdPrefix = findViewById(R.id.tv_nick_id_prefix);
        tvNickId = findViewById(R.id.tv_nick_id);

        mTopThreeView = findViewById(R.id.top_three_view);
        mTopThreeView.setLiveMessageListener(this);

        mLevelUpView = $(R.id.level_up_view);

        tvGuardCount1 = findViewById(R.id.tv_guard_count_1);
        tvGuardCount2 = findViewById(R.id.tv_guard_count_2);
        // The guard count labels, the gift count flipper and the noble counter are optional in
        // layouts, so listeners are only attached when they exist.
        if (tvGuardCount1 != null) {
            tvGuardCount1.setOnClickListener(this);
            tvGuardCount2.setOnClickListener(this);
        }

        vfGiftCount = findViewById(R.id.vf_gift_count);
        tvGiftCountTotal = $(R.id.tv_gift_count_total);
        tvGiftCountTotal.setOnClickListener(this);
        tvGiftCountWeek = $(R.id.tv_gift_count_week);
        rlGiftCount = $(R.id.rl_gift_count);

        mWeekStarView = findViewById(R.id.fl_zhouxing);
        tvGiftWeekStarRank = $(R.id.tv_zhouxing_rank);

        if (vfGiftCount != null) {
            vfGiftCount.setOnClickListener(this);
            tvGiftCountWeek.setOnClickListener(this);
            tvGiftWeekStarRank.setOnClickListener(this);
        }

        tvNobleCount = findViewById(R.id.tv_noble_count);
        if (tvNobleCount != null) {
            tvNobleCount.setOnClickListener(this);
        }

        mOnlineUserRecyclerView = findViewById(R.id.live_online_user);
        llTipsFollowAnchor = findViewById(R.id.tips_follow);

        flLayoutContent = findViewById(R.id.layout_content);
        // mScrollView and flLayoutContent are the same view from here on.
        mScrollView = flLayoutContent;
        btnCloseScroll = findViewById(R.id.btn_close_scroll);
        if (btnCloseScroll != null) {
            btnCloseScroll.setOnClickListener(this);
            AppUtils.addSupportForTransparentStatusBarMargin(btnCloseScroll);
        }

        tvStat = findViewById(R.id.tv_stat);
        if (tvStat != null) {
            // A long press copies the stat overlay's text to the clipboard.
            tvStat.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AppUtils.copyToClipboard(LiveBaseActivity.this.getActivity(), tvStat.getText().toString());
                    return true;
                }
            });
        }

        View adjustContain = findViewById(R.id.adjust_contain);
        AppUtils.addSupportForTransparentStatusBar(adjustContain);
        AppUtils.addSupportForTransparentStatusBarMargin(mVolumeControllerView);

        String mode = DeviceUtils.getDeviceModel();
        // The vertical fading edge of the chat list is disabled on device models whose name
        // contains one particular vendor string, in either capitalisation.
        mRecyclerView.setVerticalFadingEdgeEnabled(!(mode.contains("Meitu") || mode.contains("meitu")));

        mFreeGiftView = findViewById(R.id.ll_free_gift);
        mFreeGiftView.setOnClickListener(this);
        // Starts disabled; the free gift flow messages decide when it is shown and enabled.
        mFreeGiftView.setEnabled(false);

        // Every presenter is created here before initData runs; initData, message handling and
        // releaseResource call many of them without null checks.
        mFamilyPresenter = new FamilyPresenter(this);
        mDecorPresenter = new DecorPresenter(this);
        mPkPresenter = new PkPresenter(this);
        mMicPresenter = new MicPresenter(this);
        mRedEnvelopesPresenter = new RedEnvelopesPresenter(this);
        mGamePresenter = new GamePresenter(this);
        mPayPresenter = new PayPresenter(this);
        mLiveMessagePresenter = new LiveMessagePresenter(this);
        mGiftSendPresenter = new GiftSendPresenter(this);
        mLiveButtonPresenter = new LiveButtonPresenter(this);
        mLiveWidgetPresenter = new LiveWidgetPresenter(this);
        mLiveActivityPresenter = new LiveActivityPresenter(this);
        mCapturePresenter = new CapturePresenter(this);
        mLiveTouchPresenter = new LiveTouchPresenter(this);
    }


    @Override
    protected void initData() {
        // Without a current user a blank User stands in, and the login prompt is scheduled for 60
        // s later.
        mUser = getCurrentUser();
        if (mUser == null) {
            mUser = new User();
            postDelayed(mForwardLoginRunnable, 60000L);
        }
        // The web socket presenter must exist before anything below uses it; subclasses can swap
        // it through initWebSocketPresenter.
        initWebSocketPresenter();
        // The manager's smooth scroll ignores the requested position: with items it always targets
        // the last one, and with none it targets 0. For 10 items a request for 3 scrolls to 9.
        mLinearLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                int lastPosition = mLinearLayoutManager.getItemCount();

                //1.如果查到最后一个position ,若正好是最后一个则保持不变
                if (lastPosition > 0) {
                    if (position == lastPosition - 1) {
                        position = position;
                    } else {
                        position = lastPosition - 1;
                    }
                }

                // 2. 列表为空时滚动到第一个
                if (lastPosition <= 0 && position != 0) {
                    position = 0;
                }
                LinearSmoothScroller linearSmoothScroller =
                        new LinearSmoothScroller(mRecyclerView.getContext()) {
                            @Override
                            public PointF computeScrollVectorForPosition(int targetPosition) {
                                return mLinearLayoutManager
                                        .computeScrollVectorForPosition(targetPosition);
                            }
                            @Override
                            protected int calculateTimeForScrolling(int dx) {
                                // Every chunk of the scroll is given 250 ms regardless of
                                // distance, so jumps to the bottom take about the same time
                                // however far they go.
                                return 250;
                            }
                        };
                linearSmoothScroller.setTargetPosition(position);
                startSmoothScroll(linearSmoothScroller);
            }
        };
        // Stacking from the end keeps the newest lines at the bottom even when the list is shorter
        // than the view.
        mLinearLayoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mAdapter = new LiveMessageAdapter(getActivity(), mItems, isAnchor());
        mAdapter.setLiveMessageListener(new LiveMessageAdapter.LiveMessageListener() {
            @Override
            public void onItemClick(View view, int position, boolean isRedirect) {
                if (position < mItems.size()) {
                    LiveMessage liveMessage = mItems.get(position);
                    // A redirect wins when it exists and either the redirect part was tapped or it
                    // has no text; the lottery notice (type 225) uses its own redirect fields;
                    // other lines open the sender's user card.
                    if (null != liveMessage.redirect && (isRedirect || TextUtils.isEmpty(liveMessage.redirect.text))) {
                        onChatMessageClick(liveMessage.redirect.type, liveMessage.redirect.data, liveMessage.redirect.uri);
                    } else if (liveMessage.getMessageType() == 225) {
                        LiveGameLotteryNoticeMessage message = (LiveGameLotteryNoticeMessage) liveMessage;
                        onChatMessageClick(message.getRedirectType(), message.getRedirectUrl(), null);
                    } else if (!liveMessage.isRemindMessage() && !liveMessage.isGuideMessage()) {
                        User user = liveMessage.getConvertedUser();
                        onUserNameClicked(user);
                    }

                    // Tapping a remind or guide line sends a follow hint of that type and removes
                    // the line, notifying the rest of the list so positions shift.
                    if (liveMessage.isRemindMessage() || liveMessage.isGuideMessage()) {
                        LiveRemindMessage remindMessage = (LiveRemindMessage) liveMessage;
                        sendLiveMessageAndRefreshUI(LiveMessage.createFollowHintMessage(AppUtils.getInstance().getUserInfoProvider().getUserId(), remindMessage.getType()));
                        mItems.remove(position);
                        mAdapter.notifyItemRemoved(position);
                        mAdapter.notifyItemRangeChanged(position, mItems.size() - position);
                    }
                }
            }

            @Override
            public void onSendComment(String content) {
                sendComment(content);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setOnTouchListener(this);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // While scrolling down, the list counts as at the bottom when the last visible
                // item is the last one; before history has been shown it always counts as at the
                // bottom. For example 30 + 10 visible of 40 gives true.
                if (dy >= 0) {
                    int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
                    int visibleItemCount = mLinearLayoutManager.getChildCount();
                    int totalItemCount = mLinearLayoutManager.getItemCount();
                    mScrollToBottomRequired = !isAlreadyShowHistoryMessage || (firstVisibleItem + visibleItemCount) >= totalItemCount;
                } else {
                    mScrollToBottomRequired = false;
                }

                if (mScrollToBottomRequired) {
                    postDelayed(mShowBottomHasNewMessageRunnable);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only SCROLL_STATE_IDLE counts as idle; dragging and settling both block
                // trimming.
                mRecyclerViewIdle = (newState == RecyclerView.SCROLL_STATE_IDLE);
            }
        });

        AppUtils.weakenRecyclerViewAnimations(mRecyclerView);

        mOnlineUserAdapter = new LiveOnlineUserAdapter(this, mOnlineUsers);
        mOnlineUserAdapter.setOnItemClickListener(new LiveOnlineUserAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position < mOnlineUsers.size()) {
                    // A User is built from the viewer entry's id, avatar, source and mystery flag,
                    // and then goes through the same path as a tapped chat name.
                    User user = new User();
                    LiveOnlineUser liveOnlineUser = mOnlineUsers.get(position);
                    user.id = liveOnlineUser.id;
                    user.headurl = liveOnlineUser.avatar;
                    user.origin = liveOnlineUser.source;
                    user.mysteryer = liveOnlineUser.mysteryMan;
                    onUserNameClicked(user);
                }
            }
        });
        mOnlineUserRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mOnlineUserRecyclerView.setAdapter(mOnlineUserAdapter);
        mOnlineUserRecyclerView.setHasFixedSize(true);

        // 设置评论输入框的最大长度
        InputFilter[] filters = new InputFilter[1];
        // The comment box holds at most 60 characters; showInputCommentView re-applies a 60 or 4
        // character limit depending on the mode.
        filters[0] = new TextLengthFilter(60, R.string.comment_too_long);
        etComment.setFilters(filters);

        // The phone state receiver stays registered for the activity's lifetime and is
        // unregistered in releaseResource.
        IntentFilter broadcastFilter = new IntentFilter();
        broadcastFilter.addAction("android.intent.action.PHONE_STATE");
        mPhoneStateReceiver = new PhoneStateReceiver(this);
        registerReceiver(mPhoneStateReceiver, broadcastFilter);

        mLiveChatRoomFirstConnectingDelta = new TimeDelta();

        // These texts are cached once so the connect state checks compare against the same strings
        // that were posted.
        mLiveChatRoomFetchIpAddressFailedAndRetrying = getString(R.string.live_chat_room_fetch_ip_address_failed_and_retrying);
        mLiveChatRoomConnecting = getString(R.string.live_chat_room_connecting);
        mLiveChatRoomConnectFailed = getString(R.string.live_chat_room_connect_failed);
        mLiveChatRoomConnectionLost = getString(R.string.live_chat_room_connection_lost);
        mLiveChatRoomConnectSuccess = getString(R.string.live_chat_room_connect_success);

        mLoveColorIndex = genRandomLoveColorIndex();

        showBarrageSwitch();
        mFamilyPresenter.loadFamilySupport();

        // A toast warns when a connection is available but the detail type is not "WiFi".
        String mobileState = NetworkUtils.getInstance().getNetworkDetailType();
        if(mobileState != null && !mobileState.equals("WiFi") && NetworkUtils.getInstance().isNetworkAvailable()){
            ToastUtil.Short(R.string.netstate_mobile);
        }

        // The room and its id must be ready before initWebSocket; the id comes from mLiveRoom or,
        // failing that, mLive.room_id.
        if (null == mLiveRoom) {
            mLiveRoom = new LiveRoom();
        }
        if (mLiveRoom.roomID == 0) {
            mLiveRoom.roomID = getRoomId();
        }
        mWebSocketPresenter.initWebSocket(mLiveRoom);
        NobleUtil.instance().updateNobleInfo();
    }

    protected void initWebSocketPresenter() {
        mWebSocketPresenter = new LiveWebSocketPresenter(this);
    }

    /**
     * Registers a callback and forces a config update; on success the gift view is rebuilt if a
     * gift box exists and the pay presenter is told. It runs on every resume and on type 400
     * messages, and onDestroy clears the callback.
     */
    private void checkGiftResUpdate() {
        ConfigInfoUtil.instance().setUpdateConfigCallback(new ConfigInfoUtil.UpdateConfigCallback() {
            @Override
            public void onSuccess() {
                if(null != mGiftBox) {
                    mGiftBox.initGiftView();
                }
                mPayPresenter.onGiftConfigUpdated();
            }
        });
        // Once the config update succeeds, the gift view is rebuilt, but only if a gift box
        // exists, and a gift offer that came before it is shown.
        ConfigInfoUtil.instance().updateConfigInfo(true);
    }

    /**
     * Returns true after launching login with request code 1001 when nobody is logged in, so
     * callers stop there. Every call also cancels the delayed login prompt and turns off the
     * bottom follow tips.
     */
    public boolean forwardIfNotLogin() {
        mShowBottomFollowTipsDialog = false;
        removeDelayed(mForwardLoginRunnable);
        boolean notLogin = !AppUtils.getInstance().getUserInfoProvider().isLogin();
        if (notLogin) {
            AppUtils.getInstance().getUserInfoProvider().toLogin(getActivity(), 1001);
        }
        return notLogin;
    }

    public User getCurrentUser() {
        return AppUtils.getInstance().getUserInfoProvider().getUser();
    }

    /**
     * Moves the content up by the hidden navigation height, then recomputes the chat height and
     * lets the mic presenter adjust.
     */
    protected void onNavigationBarStatusChanged() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) flLayoutContent.getLayoutParams();
        layoutParams.bottomMargin = getNavigationHideHeight();
        flLayoutContent.setLayoutParams(layoutParams);
        onAutoAdjustChatRoomHeight();
        mMicPresenter.onNavigationBarStatusChanged();
    }

    /**
     * Re-lays out the room around the soft keyboard: it fades the adjustable container, moves the
     * comment bar, chat container, background and placeholder by the keyboard height, and resizes
     * the living area.
     */
    public void onSoftKeyboardChanged(final int softKeyboardHeight, final boolean isKeyboardHide) {
        if (isKeyboardHide) {
            hideInputCommentView();
        } else {
            // When the keyboard opens, the navigation bar becomes opaque and the chat label panel
            // is hidden so it does not sit under the keyboard.
            WindowUtils.setNonTransparentNavigationBar(this);
            ScrollView containerChatLabels = findViewById(R.id.container_chat_labels);
            if (null != containerChatLabels && containerChatLabels.getVisibility() == View.VISIBLE) {
                containerChatLabels.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(containerChatLabels, View.GONE);
            }
        }

        // Any running fade is cancelled first so quick open/close toggles start from the current
        // state.
        dynamicAdjustContain.clearAnimation();
        // 使用fadeIn和fadeOut动画切换显示
        if((!isInPkMode() && dynamicAdjustContain.getVisibility() != View.VISIBLE && isKeyboardHide) ||
                (dynamicAdjustContain.getVisibility() == View.VISIBLE && !isKeyboardHide)) {
            Animation alphaAnim = AnimationUtils.loadAnimation(getActivity(), isKeyboardHide ? R.anim.trans_fade_in : R.anim.trans_fade_out);
            alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if(!isKeyboardHide) {
                        mDecorPresenter.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    int visibility = isKeyboardHide ? View.VISIBLE : View.INVISIBLE;
                    dynamicAdjustContain.setVisibility(visibility);
                    VdsAgent.onSetViewVisibility(dynamicAdjustContain, visibility);
                    if(isKeyboardHide) {
                        mDecorPresenter.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            dynamicAdjustContain.startAnimation(alphaAnim);
        }

        // Margins are only adjusted once the comment bar has been laid out and has a height.
        if(llComment.getHeight() > 0) {
            // For example, a keyboard height of 900 px and a hidden navigation height of 120 px
            // give a bottom margin of 780 px.
            int bottomMargin = softKeyboardHeight - getNavigationHideHeight();
            int marqueeMargin;
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llComment.getLayoutParams();
            layoutParams.bottomMargin = bottomMargin;
            llComment.setLayoutParams(layoutParams);

            marqueeMargin = bottomMargin + llComment.getHeight() + mChatContainer.getHeight();
            // With the game view visible, an open keyboard pulls the chat elements down by the
            // game height (the comment bar already got its margin), while a hidden keyboard lifts
            // the marquee above the game view.
            if(isGameVisible()){
                if(!isKeyboardHide){
                    bottomMargin -= mGamePresenter.getGameViewHeight();
                }else{
                    marqueeMargin += mGamePresenter.getGameViewHeight();
                }
            }
            FrameLayout.LayoutParams marqueeLayoutParams = (FrameLayout.LayoutParams) mEnterMarqueeView.getLayoutParams();
            marqueeLayoutParams.bottomMargin = marqueeMargin;
            mEnterMarqueeView.setLayoutParams(marqueeLayoutParams);

            LinearLayout.LayoutParams chatPlaceHolderLayoutParams = (LinearLayout.LayoutParams) mChatPlaceHolder.getLayoutParams();
            chatPlaceHolderLayoutParams.bottomMargin = bottomMargin;
            mChatPlaceHolder.setLayoutParams(chatPlaceHolderLayoutParams);

            FrameLayout.LayoutParams chatContainerLayoutParams = (FrameLayout.LayoutParams) mChatContainer.getLayoutParams();
            chatContainerLayoutParams.bottomMargin = bottomMargin + llComment.getHeight();
            mChatContainer.setLayoutParams(chatContainerLayoutParams);

            //底部tab业务层动画的调整
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDecorPresenter.adjustAnimation();
                }
            }, 200);

            FrameLayout.LayoutParams chatRoomLayoutParams = (FrameLayout.LayoutParams) mChatRoomBg.getLayoutParams();
            chatRoomLayoutParams.bottomMargin = bottomMargin;
            mChatRoomBg.setLayoutParams(chatRoomLayoutParams);
            mChatRoomBg.setSelected(!isKeyboardHide);

            // The living area grows by the change in keyboard height when it opens and shrinks
            // back when it closes. Example: 1200 px with a previous height of 0 and a 800 px
            // keyboard becomes 2000 px, and closing with a previous height of 800 and no hidden
            // navigation returns it to 1200 px.
            if(llLiving.getHeight() > 0){
                FrameLayout.LayoutParams livingViewParams = (FrameLayout.LayoutParams) llLiving.getLayoutParams();
                if(isKeyboardHide) {
                    if(getPreviousKeyboardHeight() <= 0) {
                        livingViewParams.height = llLiving.getHeight();
                    } else {
                        livingViewParams.height = llLiving.getHeight() - (getPreviousKeyboardHeight() - getNavigationHideHeight());
                    }
                } else {
                    livingViewParams.height = llLiving.getHeight() + (softKeyboardHeight - getPreviousKeyboardHeight());
                }

                llLiving.setLayoutParams(livingViewParams);
            }

            // With a transparent status bar, the top rank view gets the status bar margin while
            // typing and a plain 8 dp top margin otherwise.
            if(AppUtils.isSupportForTransparentStatusBar()) {
                if(!isKeyboardHide){
                    AppUtils.addSupportForTransparentStatusBarMargin(mTopThreeView);
                } else {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTopThreeView.getLayoutParams();
                    lp.topMargin = WindowUtils.dp2Px(8);
                    mTopThreeView.setLayoutParams(lp);
                }
            }
        }
    }

    /**
     * Puts the entrance marquee above the action bar and chat container, adding the game view
     * height when it is visible, and passes the same extra height on to the mic presenter.
     */
    public void dynamicUpdateEnterMarqueeLocation(){
        int marqueeMargin = llAction.getHeight() + mChatContainer.getHeight();
        int micMargin = mMicPresenter.getMicMarginBottom();

        if(isGameVisible()){
            marqueeMargin += mGamePresenter.getGameViewHeight();
            micMargin += mGamePresenter.getGameViewHeight();
        }

        FrameLayout.LayoutParams marqueeLayoutParams = (FrameLayout.LayoutParams) mEnterMarqueeView.getLayoutParams();
        marqueeLayoutParams.bottomMargin = marqueeMargin;
        mEnterMarqueeView.setLayoutParams(marqueeLayoutParams);

        mMicPresenter.dynamicUpdateMicLocation(micMargin);
    }

    public int getNavigationHideHeight() {
        return mKeyboardUtils.getNavigationHideHeight();
    }

    public int getPreviousKeyboardHeight() {
        return mKeyboardUtils.getPreviousKeyboardHeight();
    }

    public boolean isKeyboardHide() {
        return mKeyboardUtils.isKeyboardHide();
    }

    public int getGameViewHeight(){
        return mGamePresenter.getGameViewHeight();
    }

    /**
     * 去看一下当前房间的管理员名单
     */
    public void showAdminList() {
        // The admin dialog is created once and reloaded on later calls; it only opens while the
        // activity is resumed and not finishing.
        if (isFinishing() || !isOnResume) return;
        if (null == mAdminListDialog) {
            mAdminListDialog = new AdminListDialog(getActivity(), getRoomId());
            mAdminListDialog.setCanceledOnTouchOutside(true);
        } else {
            mAdminListDialog.loadData();
        }

        WindowUtils.setNonTransparentNavigationBar(this);
        mAdminListDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                setTransparentNavigationBarIfNeed();
            }
        });

        mAdminListDialog.show();
        VdsAgent.showDialog(mAdminListDialog);
    }

    /**
     * note:显示直播结束状态下的各种UI
     */
    protected void showLiveEndLayout() {
        // Switches the screen into the ended state: it closes every open dialog and input, stops
        // the PK, game and mic views, hides every live layer, shows the background and lets the
        // screen turn off.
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
            VdsAgent.onSetViewVisibility(mCameraView, View.GONE);
        }
        llAction.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(llAction, View.GONE);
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

        // A running PK is ended through the presenter; otherwise only its background is hidden.
        if (isInPkMode()) {
            mPkPresenter.doPkPunishEnd();
        } else {
            View view = findViewById(R.id.view_pk_bg);
            if (view != null) {
                view.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(view, View.GONE);
            }
        }

        // The background is chosen before the PC type is reset below, so a PC live still gets its
        // PC background.
        showLoadingBackground();
        if (isPCLive()) {
            mLive.live_type = 0;
        }
        if (mShadowView != null) {
            mShadowView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mShadowView, View.GONE);
        }

        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * note:显示直播开始状态下的各种UI
     */
    protected void showLiveStartLayout() {
        // Restores the live header and counters from the stored values, adds the game entry and
        // shows the buttons before hiding the keyboard.
        llLiving.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(llLiving, View.VISIBLE);
        tvOnlineUserCount.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(tvOnlineUserCount, View.VISIBLE);
        if (vfGiftCount != null) {
            vfGiftCount.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(vfGiftCount, View.VISIBLE);
        }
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

    /**
     * Background choice goes PC live first, then PK, then the blurred cover of mLive; the
     * background is always made visible and fully opaque.
     */
    public void showLoadingBackground() {
        if (isPCLive()) {
            ivBackground.setImageURI(UriUtil.getUriForResourceId(R.drawable.live_pc_gradient_bg));
        } else if (isPKLive() || isInPkMode()) {
            ivBackground.setImageURI(UriUtil.getUriForResourceId(R.drawable.bg_live_pk));
        } else {
            if (mLive != null) {
                AppUtils.getInstance().getImageProvider().loadBlurImage(ivBackground, mLive.getLiveBgUrl(), 5, 10);
            }
        }
        ivBackground.setVisibility(View.VISIBLE);
        ivBackground.setAlpha(1.0f);
    }

    public boolean isPCLive() {
        return mLive != null && mLive.isPCLive();
    }

    /**
     * Any pk_status from 6 to 9 counts as a PK live.
     */
    public boolean isPKLive() {
        return mLive != null && (mLive.pk_status == 6 || mLive.pk_status == 8 || mLive.pk_status == 9 || mLive.pk_status == 7);
    }

    @Override
    public void onClick(View v) {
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
            mScrollToBottomRequired = true;
            scrollToBottom();
        } else if (id == R.id.tv_barrage_switch) {
            doTriggerBarrageSwitch();
        } else if (id == R.id.fl_follow_anchor) {
            // An anchor the user already follows opens the guard screen; otherwise the button
            // follows.
            if (getLiveUser() != null && getLiveUser().is_follow) {
                GuardActivity.launch(this, getLiveUser(), REQUEST_CODE_GUARD);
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
            GuardActivity.launch(this, getLiveUser(), REQUEST_CODE_GUARD);
        }
    }

    /**
     * A non-empty jump URI is routed through ARouter and wins over the action code. Otherwise each
     * code opens one screen or action; for 11, a digits-only URL is parsed as the gift target,
     * otherwise the plain gift box opens.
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
                UserTaskActivity.launch(getActivity(), 1, LiveButtonPresenter.REQUEST_FOR_TASK);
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
                GuardActivity.launch(this, getLiveUser(), REQUEST_CODE_GUARD);
                break;
            case 15:
                doGameOption(1026L);
                break;
        }
    }

    public void showNobleList() {
        // A new noble list dialog is built on every call; the navigation bar turns opaque while it
        // shows and transparent again on dismiss.
        NobleListDialog nobleListDialog = new NobleListDialog(this, getLiveUser(), getRoomId());
        nobleListDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                WindowUtils.setTransparentNavigationBar(getActivity());
            }
        });
        nobleListDialog.show();
        VdsAgent.showDialog(nobleListDialog);
        WindowUtils.setNonTransparentNavigationBar(this);
    }

    /**
     * Copies the anchor's profile fields, the weekly gift count and the weekly rank into a
     * GiftRankData and opens the rank screen on page 1 by class name; with no anchor nothing
     * happens.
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
     * Showing the game view hides the PK first-gift entry and makes the navigation bar opaque;
     * hideGameView undoes both.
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

    /**
     * Game 1024 is refused while the first-charge offer is active. Choosing the game already
     * running toggles its content visible, or just reports it for 1024; choosing another game
     * replaces the current one.
     */
    public void doGameOption(long gameId) {
        if (gameId == 1024L && ConfigInfoUtil.instance().isFirstCharge()) {
            ToastUtil.Short(R.string.live_game_lottery_error);
            return;
        }

        mLiveButtonPresenter.mGameOptionsContainer.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mLiveButtonPresenter.mGameOptionsContainer, View.GONE);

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

    public void doFollowAnchor() {
        doFollowAnchor(false);
    }

    /**
     * Requires login, hides the follow tip and posts the follow. Success marks the user followed
     * and runs onFollowAnchorSuccess; failure restores the follow button, hides the guard
     * animation and shows the server's error.
     */
    public void doFollowAnchor(final boolean showSuccessToast) {
        if (forwardIfNotLogin()) {
            return;
        }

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
                user.is_follow = true;
                onFollowAnchorSuccess(user);
            }

            @Override
            public void onFailed(int errorCode, String error) {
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
     * Turning it off stores "off". Turning it on stores the only configured type, or "on" when
     * none are configured. With several types the stored value stays "off" and the popup picker
     * saves the chosen one.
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
                showBarrageOptionList(barrageList);
            } else {
                barrageType = "on";
            }
        }
        showBarrageSwitch(barrageType);
        PreferenceUtils.instance().putString("live_barrage_switch", barrageType);
    }

    private void showBarrageOptionList(final List<BarrageData> list) {
        final BarrageListAdapter adapter = new BarrageListAdapter(this, list);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                BarrageData data = list.get(position);
                String btype = data.t;
                showBarrageSwitch(btype);
                PreferenceUtils.instance().putString("live_barrage_switch", btype);
                hidePopupListView();
            }
        });
        showPopupListView(adapter, tvBarrageSwitch);
    }

    /**
     * Builds the barrage picker once; a second call while it is shown does nothing. Rows are 40 dp
     * plus 1 px per divider, so 3 rows take dp2Px(120) + 3 px, and the popup sits 5 dp above the
     * anchor.
     */
    public void showPopupListView(RecyclerView.Adapter adapter, View anchor) {
        if (mPopupListView == null) {
            mPopupListView = LayoutInflater.from(this).inflate(R.layout.live_barrage_list, flLayoutContent, false);
            final int COUNT = adapter.getItemCount();
            final int listHeight = WindowUtils.dp2Px(40 * COUNT) + COUNT; //每列高度40dp,分割线高度1dp

            RecyclerView barrageList = mPopupListView.findViewById(R.id.barrage_list);
            barrageList.setAdapter(adapter);
            barrageList.setLayoutManager(new LinearLayoutManager(this));

            barrageList.getLayoutParams().height = listHeight;

            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = location[0];
            // The popup is 140 dp wide and kept 16 dp from the right edge. At 3x density on a 1080
            // px screen, an anchor at x 800 moves the popup to 612 and its arrow to 800 − 612 + 48
            // = 236 px.
            if (layoutParams.leftMargin + WindowUtils.dp2Px(140) > WindowUtils.getScreenWidth() - WindowUtils.dp2Px(16)) {
                layoutParams.leftMargin = WindowUtils.getScreenWidth() - WindowUtils.dp2Px(16) - WindowUtils.dp2Px(140);
                ((ViewGroup.MarginLayoutParams) mPopupListView.findViewById(R.id.iv_barrage_arrow).getLayoutParams()).leftMargin = location[0] - layoutParams.leftMargin + WindowUtils.dp2Px(16);
            }
            layoutParams.topMargin = location[1] - listHeight - WindowUtils.dp2Px(5);
            mPopupListView.setLayoutParams(layoutParams);
            flLayoutContent.addView(mPopupListView);
        }
    }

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
            VdsAgent.onSetViewVisibility(tvBarrageSwitch, View.GONE);
        }
    }

    /**
     * A type is stored under "live_barrage_switch"; a missing value means "off".
     */
    private String getBarrageType() {
        return PreferenceUtils.instance().getString("live_barrage_switch", "off");
    }

    private boolean isBarrageOn() {
        return isBarrageOn(getBarrageType()) && isBarrageSwitchOpen();
    }

    private boolean isBarrageOn(String barrageType) {
        return !"off".equals(barrageType);
    }

    /**
     * The barrage switch never exists for the anchor or in the special app build, and only appears
     * when the config lists barrage types.
     */
    protected boolean isBarrageSwitchOpen() {
        if (isAnchor()) return false;

        if (AppUtils.getInstance().isSpecialApp()) return false;

        List<BarrageData> barrageDatas = ConfigInfoUtil.instance().getBarrageList();
        return barrageDatas != null && !barrageDatas.isEmpty();
    }

    /**
     * Shows the switch in the given state; when it is on, the input hint comes from that type's
     * config entry, falling back to the generic barrage hint.
     */
    private void showBarrageSwitch(String barrageType) {
        boolean isBarrageOpen = isBarrageOn(barrageType);
        tvBarrageSwitch.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(tvBarrageSwitch, View.VISIBLE);
        tvBarrageSwitch.setTag("barrage");
        tvBarrageSwitch.setSelected(isBarrageOpen);
        if (isBarrageOpen) {
            tvBarrageSwitch.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            Map<String, BarrageData> barrageDataMap = ConfigInfoUtil.instance().getBarrageMap();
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
        // A back press closes with FALSE, while the close buttons in onClick pass TRUE.
        doClose(Boolean.FALSE);
    }

    protected void onLiveUserClicked() {
        onUserNameClicked(getLiveUser());
    }

    protected void doComment() {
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

    /**
     * Only works in the pull activity. It sends the tap, plays the button animation, and adds this
     * user's own heart plus 0–3 plain hearts chosen from the clock; a time ending in …7 ms gives 7
     * % 4 = 3 extra.
     */
    public void doSendLove() {
        if (btnLove != null && this instanceof LivePullActivity) {
            LiveMessage msg = LiveMessage.createLoveMessage(mUser.getOriginId(), mLoveColorIndex);
            sendLiveMessageAndRefreshUI(msg);

            if (btnLove.getVisibility() == View.VISIBLE && !btnLove.isPlaying()) {
                btnLove.play();
            }
            mFavorAnimLayout.addFavor(mLoveColorIndex, 1, 0);
            long time = System.currentTimeMillis();
            long loveCount = time % 4;
            for (int i = 0; i < loveCount; i++) {
                mFavorAnimLayout.addFavor(0, 1, 0);
            }
        }
    }


    protected void doSendComment() {
        String comment = etComment.getText().toString();
        // Text is trimmed and newlines become spaces before the empty check.
        comment = comment.trim().replaceAll("\n", " ");
        if (TextUtils.isEmpty(comment)) {
            ToastUtil.Short(R.string.empty_input);
            return;
        }
        // The literal "@@ping" opens network diagnosis for the stream URL instead of posting.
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
        // A barrage first checks the balance for its configured price and opens the pay dialog
        // when short; a "b2" barrage keeps the text in the box after sending.
        if (isBarrageOn()) {
            String barrageType = getBarrageType();
            long barrageAmount = ConfigInfoUtil.instance().getBarragePrice(barrageType);
            if (isInsufficientBalance(barrageAmount)) {
                showToPayDialog();
                return;
            }
            LiveMessage msg = LiveMessage.createBarrageMessage(mUser.getOriginId(), comment, barrageType, barrageAmount, getAtUser(comment));
            sendLiveMessageAndRefreshUI(msg);
            isClearText = !"b2".equals(barrageType);
        } else {
            sendComment(comment);
        }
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
        // The mention is attached only while the text still contains the trimmed mention name.
        if (!TextUtils.isEmpty(mAtUserName) && comment.trim().contains(mAtUserName.trim())) {
            return mAtUser;
        }
        return null;
    }

    protected String getRoomType() {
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
     * Closes the topmost overlay in a fixed order and returns true; when nothing is open it makes
     * sure the action bar is visible and returns false, letting the caller continue.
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
                VdsAgent.onSetViewVisibility(llAction, View.VISIBLE);
            }
            return false;
        }
        return true;
    }

    public void onUserNameClicked(User user) {
        if (forwardIfNotLogin()) return;
        if (user != null && user.getOriginId() > 0) {
            // While the input box is open a tapped name becomes a mention, and only if the box is
            // empty or holds nothing but the current mention.
            if (isShowingInputCommentView()) {
                if (mAtUserName == null || etComment.getText().toString().trim().equals(mAtUserName.trim())) {
                    onAtTa(user);
                }
                return;
            }
            // If an overlay was open, this tap only closes it and no card opens.
            if (onInterceptBackPressed()) return;
            // The last argument is true when getUserPosition returns 0 for the tapped user; the
            // base getUserPosition returns -1.
            mUserCardDialog = new UserCardDialog(this, getLiveUser(), mUser, user, getRoomId(), getUserPosition(user.getOriginId()) == 0);
            mUserCardDialog.setOnUserCardBtnClickListener(this);
            mUserCardDialog.setCanceledOnTouchOutside(true);

            if (!isFinishing() && isOnResume) {
                mUserCardDialog.show();
                VdsAgent.showDialog(mUserCardDialog);
            }
            WindowUtils.setNonTransparentNavigationBar(this);
            mUserCardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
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

    /**
     * A named user becomes the mention and the input opens 100 ms later; a null or nameless user
     * clears the mention.
     */
    public void onAtTa(User user) {
        if (user != null && !TextUtils.isEmpty(user.name)) {
            mAtUser = user;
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
        // Label 0 does nothing, 1 asks to silence the user, and any other value asks to lift the
        // silence; the message is sent only on confirm.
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

    /**
     * For the room's anchor it updates both user objects, plays the follow animation, and sends a
     * follow message. In PK mode the PK presenter refreshes its follow state for any followed
     * user.
     */
    public void onFollowAnchorSuccess(User user) {
        if (isAnchor(user)) {
            // The room's anchor may be a newer copy than the one followed (a detail that came in meanwhile).
            user.is_follow = getLiveUser().is_follow = true;
            if (llTipsFollowAnchor != null) {
                llTipsFollowAnchor.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(llTipsFollowAnchor, View.GONE);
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
                        VdsAgent.onSetViewVisibility(btnFollowAnchor, View.INVISIBLE);
                        // The anchor label fades out over 1200 ms during the animation;
                        // onGuardSVGAAnimEnd fades it back in over 400 ms if it is still fully
                        // transparent.
                        ObjectAnimator.ofFloat(findViewById(R.id.ll_anchor), View.ALPHA, 1f, 0f).setDuration(1200).start();
                    }

                    // Runs when the animation ends and also when the asset fails to parse, so the
                    // follow button always ends up visible and selected.
                    private void onGuardSVGAAnimEnd() {
                        if (frameViewGuard != null) {
                            frameViewGuard.setVisibility(View.GONE);
                        }
                        if (btnFollowAnchor != null) {
                            btnFollowAnchor.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(btnFollowAnchor, View.VISIBLE);
                            btnFollowAnchor.setSelected(true);
                        }
                        View llAnchor = findViewById(R.id.ll_anchor);
                        if (llAnchor != null && llAnchor.getAlpha() == 0) {
                            ObjectAnimator.ofFloat(llAnchor, View.ALPHA, 0f, 1f).setDuration(400).start();
                        }
                    }
                });
            } else if (btnFollowAnchor != null) {
                btnFollowAnchor.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(btnFollowAnchor, View.VISIBLE);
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

    /**
     * 同步消息列表中该用户的管理员状态
     */
    public void onAdminStatusUpdate(User userinfo) {
        for (LiveMessage message : mItems) {
            if (message.getUserId() == userinfo.getOriginId()) {
                if (message.getUser() != null) {
                    message.getUser().m = userinfo.is_admin;
                }
            }
        }
    }

    /**
     * A message is the user's own only when both the id and the origin match; the same id from
     * another origin is someone else.
     */
    public boolean isMe(final LiveMessage message) {
        return message.getUserId() == mUser.getOriginId()
                && message.getOrigin() == mUser.getOrigin();
    }

    public boolean isMe(final LiveUser liveUser) {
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

    /**
     * False whenever getLiveUser returns null.
     */
    public boolean isAnchor(long userId, long userOrigin) {
        final User liveUser = getLiveUser();
        return liveUser != null
                && liveUser.getOriginId() == userId
                && liveUser.getOrigin() == userOrigin;
    }

    /**
     * A single tap first checks login and then closes the topmost overlay; true means the tap was
     * used up.
     */
    public boolean onSingleTap() {
        return this.forwardIfNotLogin() || this.onInterceptBackPressed();
    }

    @Override
    public void receiveMessageAndRefreshUI(LiveMessage message) {
        receiveMessageAndRefreshUI(message, true);
    }

    /**
     * Only messages with a sequence id of 0 or less are processed; anything else is ignored. First
     * it updates counters and the user's own state, then it routes the message by type into a
     * queue, an animation layer or a presenter.
     */
    protected void receiveMessageAndRefreshUI(final LiveMessage message, final boolean shouldShowInUI) {
        if (message.getSeqId() <= 0) {

            // Counts of 0 or less mean "not included" and never overwrite the stored values.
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

            if (updateCountMarquee) {
                marqueeGiftCount();
            }

            // The room notice is scheduled once, on the first processed message; if that message
            // is a history comment, the notice waits 3000 ms.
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
                    // The login user becomes the server copy, keeping the larger fl value of the
                    // old and new copies.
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
                // Love taps without a colour get one from the sender id, for example id 1234 gives
                // 4 + 1 = 5, and only a user's first tap is added to the chat.
                if (message.getMessageType() == 3 && userId > 0) {//点赞练爱心颜色分配
                    LiveLoveMessage loveMessage = (LiveLoveMessage) message;
                    if (loveMessage.getLoveColor() == 0)
                        loveMessage.setLoveColor((int) (message.getUserId() % 10) + 1);
                    if (!mLoveCountMap.containsKey(userId)) {
                        mLoveCountMap.put(userId, true);
                        mShowQueue.add(message);
                    }
                }

                // 从发送消息队列中取消当前消息
                LinkedBlockingDeque<Object> mSendedQueue = mWebSocketPresenter.getSendedQueue();
                // A message matching one this client sent is removed from the sent queue; the
                // user's own love and comment messages stop here because
                // sendLiveMessageAndRefreshUI already echoed them.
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

            // Messages that redirect to action 1 are dropped while the first-charge offer is
            // active, matching doGameOption's refusal.
            if (message.redirect != null && message.redirect.type == 1 && ConfigInfoUtil.instance().isFirstCharge()) {
                return;
            }
            switch (message.getMessageType()) {
                case 22:
                    // Replaces the viewer list completely, even with an empty one, and then fills
                    // in the avatars.
                    List<LiveOnlineUser> onlineUsers = ((LiveOnlineUserMessage) message).getOnlineUsers();
                    mOnlineUsers.clear();
                    if (onlineUsers != null && onlineUsers.size() > 0)
                        mOnlineUsers.addAll(onlineUsers);
                    getOnlineUserAvatarCache(mOnlineUsers, mOnlineUserAdapter);
                    return;
                case 3://爱心
                    if (isOnStop) return;
                    // The pump is scheduled before adding: immediately when the queue was empty,
                    // otherwise after the normal pace. Taps arriving while stopped are dropped.
                    postDelayed(mShowLoveLiveMessageRunnable, mShowLoveQueue.isEmpty() ? 0 : getShowLiveMessageDelay());
                    mShowLoveQueue.add((LiveLoveMessage) message);
                    return;
                case 6:
                case 56: {
                    // While stopped, or while the close-scroll button is visible, gifts go
                    // straight into the chat without any animation or combo handling.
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
                                // With 99 or more sent of a combo-capable gift whose l is not 1,
                                // the "+10" button appears; otherwise the send-continue button
                                // does. Doodle gifts with points get neither.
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
                    // A hit joins an existing combo with the same sender, gift and recipient,
                    // unless it is a group send or the gift is known not to combo. The entry keeps
                    // the highest count seen, so hits of 1, 5 and 3 leave it at 5.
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

                        // When a balance update shows no package coins but a positive balance, and
                        // send-continue is visible, the gift box and game content are redrawn in
                        // diamond mode.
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
                            // The dialog dismisses after any tap; only "noble", "charge" and "web"
                            // redirects do something first.
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();
                    VdsAgent.showDialog(alertDialog);
                    break;


                case 29:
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
                        // A count above 0 is shown, 0 clears the label, and negative counts are
                        // ignored.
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
                        // Type 4 entrances are never queued for the anchor, since isShowEnter
                        // counts them as already shown; for others enter, share and follow lines
                        // appear once per user id.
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
                        boolean isFound = isShowEnter || userCountMap.containsKey(userId);
                        if (!isFound) {
                            userCountMap.put(userId, true);
                        }
                        if (isFound) {// 已经显示过了
                            break;
                        }
                    } else if (message.getMessageType() == 24) {//弹幕
                        // Barrages are dropped while not resumed; otherwise the animation is
                        // posted and the line also falls through into the chat queue.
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
                        // History comments (client id -1) are skipped once history has been shown.
                        if (message.getClientMessageId() == -1 && isAlreadyShowHistoryMessage)
                            break;
                    } else {//新结构留给自己
                        // Unknown types are offered to each presenter in turn; the first to claim
                        // one stops the chain, and the message reaches the chat only if none
                        // claims it.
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
                    mShowQueue.add(message);
                    return;
                }
            }
        }
    }

    protected void showAddTenButton() {
        if (mGiftSendPresenter != null) {
            mGiftSendPresenter.showAddTenButton();
        }
    }

    protected void showSendContinueBtn() {
        if (mGiftSendPresenter != null) {
            mGiftSendPresenter.showSendContinueBtn();
        }
    }

    protected void hideGiftBoxIfNeed(LiveGiftMessage message) {
        if (mGiftSendPresenter != null) {
            mGiftSendPresenter.hideGiftBoxIfNeed(message);
        }
    }

    /**
     * Fills each user's avatar from mAvatarCacheMap, keyed "id_source", and requests only the
     * misses as one comma-joined list, e.g. "12_1,40_2". After a successful response it fills in
     * the now-cached avatars and refreshes the adapter, without requesting again.
     */
    public void getOnlineUserAvatarCache(final List<LiveOnlineUser> onlineUsers, final LiveOnlineUserAdapter onlineUserAdapter) {
        StringBuilder ids = new StringBuilder();
        for (LiveOnlineUser onlineUser : onlineUsers) {
            String key = onlineUser.id + "_" + onlineUser.source;
            if (mAvatarCacheMap.containsKey(key)) {
                onlineUser.avatar = mAvatarCacheMap.get(key);
            } else {
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(key);
            }
        }
        if (ids.length() > 0 && !isFinishing()) {
            final String idsStr = ids.toString();
            NetRequest.getInstance().get(UrlConstants.LIVE_USER_AVATAR, new NetworkCallback() {

                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("ids", idsStr);
                    return params;
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    JSONArray data = jsonObject.optJSONArray("a");
                    if (data != null && data.length() > 0) {
                        Map<String, String> imageTemplateMap = mWebSocketPresenter.getImageTemplateMap();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject user = data.optJSONObject(i);
                            // Entries are skipped while the image template map is empty; otherwise
                            // the avatar replaces "$" in the template named by the entry.
                            if (user != null && !imageTemplateMap.isEmpty()) {
                                String id = user.opt("i") + "_" + user.opt("s");
                                String avatar = user.optString("a");
                                String templateKey = user.optString("t");
                                avatar = imageTemplateMap.get(templateKey).replace("$", avatar);
                                mAvatarCacheMap.put(id, avatar);
                            }
                        }
                        for (LiveOnlineUser onlineUser : onlineUsers) {
                            String key = onlineUser.id + "_" + onlineUser.source;
                            if (mAvatarCacheMap.containsKey(key)) {
                                onlineUser.avatar = mAvatarCacheMap.get(key);
                            }
                        }
                        onlineUserAdapter.notifyDataSetChanged();
                    }
                }
            }, "live_user_avatar_" + idsStr, true);
        }
        // Cached avatars are shown right away; the lookup's success handler notifies again after
        // filling the rest.
        onlineUserAdapter.notifyDataSetChanged();
    }

    protected int genRandomLoveColorIndex() {
        // Yields 1 to 10 from the clock's millisecond value.
        return (int) (1 + System.currentTimeMillis() % 10);
    }

    public void updateBalance(long balance, long giftBlance) {
        AppUtils.getInstance().getUserInfoProvider().setBalance(balance, giftBlance);
        mGamePresenter.updateBalance(balance, giftBlance);
        if (mGiftBox != null) {
            mGiftBox.setBalanceView(balance, giftBlance);
        }
    }

    /**
     * Sends through the web socket presenter and, once the chat has any line, echoes love and
     * comment messages locally. The echo passes shouldShowInUI false, so it skips sent-queue
     * matching and goes straight to routing.
     */
    public void sendLiveMessageAndRefreshUI(LiveMessageBase liveMessage) {
        if (liveMessage != null) {
            mWebSocketPresenter.sendMessage(liveMessage);
            if (mItems.size() > 0) {
                LiveMessage message = null;
                if (liveMessage.getMessageType() == 3) {
                    message = LiveMessage.createLoveLiveMessage(mUser.getOriginId(), 1, mLoveColorIndex);
                } else if (liveMessage.getMessageType() == 1) {
                    message = LiveMessage.createCommentLiveMessage(mUser.getOriginId(), ((LiveCommentMsg) liveMessage).m.c);
                }
                if (message != null) {
                    // Without a valid login user, a minimal one is built from mUser's name,
                    // avatar, level and family level so the echo has a sender to show.
                    if ((mLoginUser == null || !mLoginUser.isValid()) && mUser != null) {
                        mLoginUser = new LiveUser();
                        mLoginUser.name = mUser.name;
                        mLoginUser.avatar = mUser.headurl;
                        mLoginUser.level = mUser.level;
                        mLoginUser.fl = mUser.family_level;
                    }
                    message.setUser(mLoginUser);
                    receiveMessageAndRefreshUI(message, false);
                }
            }
        }
    }

    /**
     * Drops up to 200 lines from the head of mItems, which is the oldest end; callers must notify
     * the adapter afterwards.
     */
    public void removeOldMessages() {
        Iterator<LiveMessage> iterator = mItems.iterator();
        for (int i = 0; iterator.hasNext() && i < 200; i++) {
            iterator.next();
            iterator.remove();
        }
    }

    /**
     * The last line gives way when it is a plain entrance at or below the marquee level with no
     * animation, or when both are bets from the same player and role and the new total is not
     * lower.
     */
    private boolean canBeReplaced(LiveMessage addMessage, LiveMessage lastMessage) {
        if (lastMessage != null) {
            if (lastMessage.isEnterMessage()) {
                return lastMessage.getUserLevel() <= ConfigInfoUtil.instance().getEnterMarqueeMinLevel()
                        && ((LiveEnterMessage) lastMessage).getEnterAnimId() == 0;
            } else if (addMessage.getMessageType() == 48 &&
                    lastMessage.getMessageType() == 48 &&
                    ((LiveGameBetMessage) addMessage).getGameUserId() == ((LiveGameBetMessage) lastMessage).getGameUserId() &&
                    ((LiveGameBetMessage) addMessage).getGameUserOrigin() == ((LiveGameBetMessage) lastMessage).getGameUserOrigin() &&
                    ((LiveGameBetMessage) addMessage).getRoleId() == ((LiveGameBetMessage) lastMessage).getRoleId() &&
                    ((LiveGameBetMessage) addMessage).getGameRoleBetTotal() >= ((LiveGameBetMessage) lastMessage).getGameRoleBetTotal()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 500 ms when overloaded, low-spec or not resumed, otherwise 250 ms.
     */
    protected long getShowLiveMessageDelay() {
        return isMessageOverloadOrLowDevice() || !isOnResume ? SHOW_LIVE_MESSAGE_MAX_DELAY_MILLIS : SHOW_LIVE_MESSAGE_DELAY_MILLIS;
    }

    // Handles the side effects of an incoming message; the result tells whether it is filtered out.
    protected boolean filterMessage(final LiveMessage liveMessage) {
        int messageType = liveMessage.getMessageType();
        switch (messageType) {
            case -2:
            case -1:
                return false;
            // A close message stops the live and calls doLiveClose at once, or 5 s later in the
            // pull activity; the line itself stays in the chat.
            case 12: {
                mLiving = false;
                long liveCloseDelay = 0;
				if (getActivity() instanceof LivePullActivity) {
                    liveCloseDelay = 5000;
                }
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.d(TAG, "live close message");
                        doLiveClose();
                    }
                }, liveCloseDelay);
                return false;
            }
            case 13:
                return true;
            case 27:
            case 28: {
                // Type 27 grants and 28 revokes the user's admin flag, updates their existing
                // lines and shows the message as a dialog instead of a chat line.
                mUser.is_admin = messageType == 27 ? 1 : 0;
                onAdminStatusUpdate(mUser);
                showConfirmDialog(liveMessage, R.string.setting_confirm);
                return true;
            }
            case 104:
                return AppUtils.getInstance().isSpecialApp();
            case 105:
                return false;
            case 118:
            case 119:
                showBigGiftBox(liveMessage);
                return true;
            case 1:
            case 24: {
                // A repeat of the last comment or barrage from someone else, not from history, is
                // marked for the "+1" display; -1024 clears the mark.
                if (mAdapter != null) {
                    if (mLastShowComment != null && !liveMessage.isHistoryCommentMessage() && !isMe(liveMessage)
                            && TextUtils.equals(mLastShowComment.getContent(), liveMessage.getContent())) {
                        mAdapter.setShowCommentAddOneMsgId(liveMessage.getClientMessageId());
                    } else {
                        mAdapter.setShowCommentAddOneMsgId(-1024L);
                    }
                }
                mLastShowComment = liveMessage;
                return false;
            }
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
                return false;
            case 4:
            case 144: {
                // Entrances of the anchor, and for the anchor every type 4, are dropped; while
                // stopped other entrances stay in the chat without an animation.
                boolean hasReceived = isAnchor(liveMessage) || (isAnchor() && liveMessage.getMessageType() == 4);
                if (isOnStop || hasReceived) {
                    return hasReceived;
                }
                LiveEnterMessage enterMessage = (LiveEnterMessage) liveMessage;
                if ((isMe(liveMessage) || !isMessageOverloadOrLowDevice())
                        && !liveMessage.isMysteryMan()) {
                    boolean isSuperUserComing = isSuperUserComing(enterMessage);
                    // The large layer takes super users without the small frame; otherwise, in
                    // order, a level config, a level above the marquee minimum or the small frame,
                    // or a family effect sends the entrance to the marquee.
                    if (isSuperUserComing && !enterMessage.isSmallFrameAnim()) {
                        if (mSuperUserEnterAnimLayout == null) {
                            ViewStub superUserEnterViewStub = findViewById(R.id.special_user_enter_view_stub);
                            if (superUserEnterViewStub != null) {
                                mSuperUserEnterAnimLayout = (SuperUserEnterAnimLayout) superUserEnterViewStub.inflate();
                                mSuperUserEnterAnimLayout.setLiveMessageListener(this);
                            }
                        }
                        if (mSuperUserEnterAnimLayout != null) {
                            mSuperUserEnterAnimLayout.addEnterMessage(enterMessage);
                        }
                    } else if (ConfigInfoUtil.instance().getEnterConfigByLevel(enterMessage.getActivityLevel()) != null) {
                        mEnterMarqueeView.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(mEnterMarqueeView, View.VISIBLE);
                        mEnterMarqueeView.addEnterMessage(enterMessage);
                    } else if (enterMessage.getUserLevel() > ConfigInfoUtil.instance().getEnterMarqueeMinLevel()
                            || enterMessage.isSmallFrameAnim()) {
                        mEnterMarqueeView.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(mEnterMarqueeView, View.VISIBLE);
                        mEnterMarqueeView.addEnterMessage(enterMessage);
                    } else if (enterMessage.getUser() != null && enterMessage.getUser().showFamilyEnterEffect()) {
                        mEnterMarqueeView.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(mEnterMarqueeView, View.VISIBLE);
                        mEnterMarqueeView.addEnterMessage(enterMessage);
                    }
                }
                return false;
            }
            case 9: {
                LiveSendErrorMessage errorMessage = (LiveSendErrorMessage) liveMessage;
                final int errorCode = errorMessage.getErrorCode();
                // Send error codes from -199 to -100 trigger a config refresh; -101 to -103 also
                // reset the stored barrage type, since the switch falls back to "off" when the key
                // is missing.
                if (errorCode > -200 && errorCode <= -100) {
                    ConfigInfoUtil.instance().setUpdateConfigCallback(new ConfigInfoUtil.UpdateConfigCallback() {
                        @Override
                        public void onSuccess() {
                            if (errorCode == -101
                                    || errorCode == -102
                                    || errorCode == -103) {
                                PreferenceUtils.instance().removeKey("live_barrage_switch");
                                showBarrageSwitch();
                            }
                        }
                    });
                    ConfigInfoUtil.instance().updateConfigInfo(true);
                }
                break;
            }
            case 41: {
                LiveProTopMessage proTopMessage = (LiveProTopMessage) liveMessage;
                mTopThreeView.addProMessage(proTopMessage);
                break;
            }
            case 48: {
                boolean hasReceived = true;
                // Bets are dropped from the chat unless the anchor is looking at the game content;
                // during a game live their content is replaced by the role name.
                if (isAnchor() && mGamePresenter.isGameContentVisible()) {
                    hasReceived = false;
                }
                if (isGameLive()) {
                    LiveGameBetMessage msg = (LiveGameBetMessage) liveMessage;
                    msg.setContent(mGamePresenter.getGameRoleName(msg.getRoleId()));
                }
                return hasReceived;
            }
            case 51:
            case 133:
            case 138:
            case 154:
            case 225:
                return false;
            case 61: {
                mLiveActivityPresenter.showFullActivity(((LiveActivityMessage) liveMessage).getWebUrl(), ((LiveActivityMessage) liveMessage).getShowTime());
                break;
            }
            case 131: {
                openBigGiftBox(liveMessage);
                break;
            }
            case 150:
                onUpdateGuardCount(((LiveGuardCountMessage) liveMessage).getGuardCount());
                break;
            case 16: {
                doFilterAndBeauty(liveMessage.getLiveMessageContent());
                break;
            }
            case 17: {
                doAnchorSuspend();
                return false;
            }
            case 18: {
                doAnchorContinue();
                return false;
            }
            case 19: {
                // Live statistics update the counters and the data view, and the line is dropped.
                LiveDataMessageContent content = (LiveDataMessageContent) liveMessage.getLiveMessageContent();
                if (content != null) {
                    mOnlineUserCount = content.i;
                    mLiveGiftCount = content.c;
                    mLiveDuration = content.d;
                    mLiveLikeCount = content.v;
                    mLiveGiftTotal = content.p;
                    refreshLiveData();
                }
                break;
            }
            case 21:
            case 22:
                return false;
            case 23: {
                LiveUser user = liveMessage.getUser();
                if (user != null) {
                    doUserLevelUp(user);
                    if (isMe(liveMessage)) {
                        AppUtils.getInstance().getUserInfoProvider().setLevel(user.level);
                        postDelayed(mForceUpdateGiftConfigRunnable, 20 * 1000);
                        if (mGiftBox instanceof LiveGiftBox) {
                            ((LiveGiftBox) mGiftBox).onUpdateLevel();
                        }
                    }
                }
                break;
            }
            case 71: {
                // A free gift round shows the button (hidden while the game view covers it),
                // disables it and starts the countdown.
                this.mFreeGiftView.setVisible(!mGamePresenter.isOutsideVisible(), true);
                this.mFreeGiftView.setEnabled(false);
                LiveFreeGiftStartMessage message = (LiveFreeGiftStartMessage) liveMessage;
                this.mFreeGiftView.startNewTask(message.getGiftUrl(), message.getDuration());
                break;
            }
            case 72: {
                if (!TextUtils.isEmpty(((LiveFreeGiftAvailableMessage) liveMessage).getGiftUrl())) {
                    this.mFreeGiftView.setVisible(!mGamePresenter.isOutsideVisible(), true);
                    this.mFreeGiftView.startNewTask(((LiveFreeGiftAvailableMessage) liveMessage).getGiftUrl(), 0);
                }
                break;
            }
            case 73: {
                this.mFreeGiftView.setEnabled(false);
                // When collected, the button stays only if another round follows, the count is
                // updated and the gift box opens on target 6.
                boolean hasNextRound = ((LiveFreeGiftGetMessage) liveMessage).hasNextRound();
                this.mFreeGiftView.setVisible(!mGamePresenter.isOutsideVisible() && hasNextRound, hasNextRound);
                onUpdateFreeGiftCount(((LiveFreeGiftGetMessage) liveMessage).getGiftId(), ((LiveFreeGiftGetMessage) liveMessage).getGiftCount());
                doGift(6);
                break;
            }
            default:
                break;
        }
		// Any type not returned above is dropped from the chat after its side effects run.
		return true;
    }

    public void doGift() {
        doGift(-1);
    }

    /**
     * Does nothing without a gift box or while it is already open; opening it hides the game
     * content.
     */
    public void doGift(long targetId) {
        if (mGiftBox != null && !mGiftBox.isShowing()) {
            mGiftSendPresenter.showChooseGift(targetId);
            mGamePresenter.hideGameContent();
        }
    }

    /**
     * Stores a changed count. A gift going from 0 rebuilds the gift view. A gift dropping to 0
     * refreshes the list if it is a free gift, or if it is a prop in the bag category (6) while
     * that tab is open; with another tab open the refresh waits until the bag is selected.
     */
    private void onUpdateFreeGiftCount(long giftId, int count) {
        if (mGiftBox != null) {
            int oldCount = ConfigInfoUtil.instance().getGiftCountById(giftId);
            if (oldCount != count) {
                ConfigInfoUtil.instance().setGiftCountById(giftId, count);
                if (oldCount == 0) {
                    mGiftBox.initGiftView();
                } else {
                    boolean isRefresh = count == 0;
                    if (isRefresh) {
                        GiftData data = ConfigInfoUtil.instance().getGiftDataById(giftId);
                        if (data == null || !data.isFreeGift()) {//道具礼物不更新列表, 免费礼物更新
                            isRefresh = false;
                            List<GiftCategory> categories = ConfigInfoUtil.instance().getGiftCategories();
                            if (categories != null) {
                                for (GiftCategory category : categories) {
                                    if (category.id == 6 && category.order.contains(giftId)) {//背包分类中的道具礼物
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
                    mGiftBox.notifyDataSetChanged(isRefresh);
                }
            }
        }
    }

    /**
     * Inflates the big gift box stub once; later calls reuse the found view.
     */
    private void initBigGiftBox() {
        if (mBigGiftBoxView == null) {
            ViewStub vs = findViewById(R.id.view_stub_big_gift_box);
            if (vs != null) {
                vs.inflate();
            }
            mBigGiftBoxView = findViewById(R.id.big_gift_box);
        }
    }

    private void showBigGiftBox(LiveMessage message) {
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
        rePullIfMicStateChange(user, 5 * 1000);
    }

    /**
     * Viewers (not the anchor) restart the stream after the delay, 5 s by default, unless the
     * change is the viewer's own.
     */
    public void rePullIfMicStateChange(User user, long delay) {
        if ((user == null || !user.isMe()) && !isAnchor()) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    passiveCloseLive();
                    toStartLive();
                }
            }, delay);
        }
    }

    public void showSendRedEnvelopesDialog() {
        mRedEnvelopesPresenter.showSendRedEnvelopesDialog();
    }

    /**
     * True for one configured user id and origin while its config flag is on, for users at or
     * above the super user level, and for entrances that carry a frame or SVGA animation.
     */
    public boolean isSuperUserComing(LiveEnterMessage message) {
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

    /**
     * Shows the connecting state and restarts the stream 5 s later.
     */
    protected void doAnchorContinue() {
        showConnecting();
        postDelayed(mDoAnchorContinueRunnable, 5000);
    }

    private void doFilterAndBeauty(LiveCommonMessageContent liveMessageContent) {
        if (liveMessageContent != null) {
            LiveBeautyMessageContent content = (LiveBeautyMessageContent)liveMessageContent;
            doFilterAndBeauty(content.f, content.b);
        }
    }

    /**
     * Values below 1 are raised to 1 before display.
     */
    private void refreshOnlineUserCount() {
        if(mOnlineUserCount < 1) {
            mOnlineUserCount = 1;
        }
        tvOnlineUserCount.setText(String.valueOf(mOnlineUserCount));
    }

    private void onUpdateGuardCount(int guardCount) {
        mGuardCount = guardCount;
        if (tvGuardCount1 != null) {
            if (guardCount <= 0) {
                tvGuardCount1.setText(getString(R.string.live_guard_count_zero));
                tvGuardCount2.setText(getString(R.string.live_guard_count_zero));
            } else {
                tvGuardCount1.setText(getString(R.string.live_guard_count, guardCount));
                tvGuardCount2.setText(getString(R.string.live_guard_count, guardCount));
            }
        }
    }

    /**
     * Colours the number in both counters, clamping negative counts to 0. The weekly span runs
     * from the "%" position of the raw template to the end of the formatted weekly text, so an
     * appended rank part stays uncoloured; the total also gets a bold italic font.
     */
    private void marqueeGiftCount() {
        if (tvGiftCountTotal != null && tvGiftCountWeek != null) {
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
                str += "  |  " + getString(R.string.live_gift_week_rank, mGiftWeekRank <= 100 ? "" + mGiftWeekRank : "100+");
            }

            ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.remix_color_yellow));
            SpannableStringBuilder weekGiftTextBuilder = new SpannableStringBuilder(str);
            weekGiftTextBuilder.setSpan(span, startIndex, getString(R.string.live_week_gift, String.valueOf(mGiftWeekCount)).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            startIndex = getString(R.string.live_gift_count).indexOf("%");
            String totalStr = getString(R.string.live_gift_count, mGiftCount + " ");
            SpannableStringBuilder totalWeekGiftTextBuilder = new SpannableStringBuilder(totalStr);
            totalWeekGiftTextBuilder.setSpan(span, startIndex, totalStr.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            totalWeekGiftTextBuilder.setSpan(new CustomTypefaceSpan(FontUtils.getBloggerSansFontBoldItalic()), startIndex, totalStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvGiftCountTotal.setText(totalWeekGiftTextBuilder);
            tvGiftCountWeek.setText(weekGiftTextBuilder);
        }
    }

    /**
     * Takes the room from the web socket presenter. An ended room (status 0) shows the end layout;
     * otherwise the chat pump and socket start and activities, filters, decoration and buttons
     * load, and a PK ends when pkStatus is outside 6 to 9.
     */
    public void parseLiveRoomData(JSONObject responseObject) {
        mLiveRoom = mWebSocketPresenter.getLiveRoom();
        if (mLiveRoom!= null) {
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

                int pkStatus = responseObject.optInt("pkStatus");
                if (pkStatus != 6 && pkStatus != 7 && pkStatus != 8
                        && pkStatus != 9 && isInPkMode()) {
                    mPkPresenter.doPkPunishEnd();
                }
                mLiveButtonPresenter.showCustomButtons();
            }
        }
    }

    /**
     * Room id from the room data when positive, else from mLive, else 0.
     */
    public long getRoomId() {
        long roomId = 0l;
        if(mLiveRoom != null && mLiveRoom.roomID > 0) {
            roomId = mLiveRoom.roomID;
        } else if (mLive != null) {
            roomId = mLive.room_id;
        }
        return roomId;
    }

    /**
     * Connection notices are only wanted after at least one retry step and at least 3 s since the
     * room first started connecting.
     */
    protected boolean isRequiredShowLiveConnectMessage() {
        return mWebSocketPresenter.getTryReconnectWebSocketDelay() > 1 && mLiveChatRoomFirstConnectingDelta.getDelta() >= 3000L;
    }

    /**
     * After connecting it posts a success notice if the last line said "connecting", shows the
     * notice right away for logged-out users, reports a paused anchor, starts the chat pump,
     * fetches the balance and runs any one-shot action.
     */
    public void onWebSocketConnected() {
        if (isRequiredShowLiveConnectMessage() && isLastConnectingMessage()) { //上次是正在连接
            receiveMessageAndRefreshUI(LiveMessage.createConnectMessage(mLiveChatRoomConnectSuccess));
        }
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
        // The effect always plays for the sender and the anchor, and for others while the luck
        // effect preference is on (default on). It flies to the gift button for the sender, or to
        // a point 20 dp from the left and 10 dp above the start otherwise.
        if (isMe(liveGiftMessage) || isAnchor() || PreferenceUtils.instance().getBoolean("config_luck_reward_effect_on", true)) {
            Point toPoint;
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

    /**
     * 75 dp in from the right and 32 dp plus the hidden navigation height up from the bottom.
     */
    public Point getGiftBtnCenterPoint() {
        Point toPoint = new Point();
        toPoint.x = WindowUtils.getScreenWidth() - WindowUtils.dp2Px(75);
        toPoint.y = WindowUtils.getScreenExactHeight() - (WindowUtils.dp2Px(32) + getNavigationHideHeight());
        return toPoint;
    }

    @Override
    public void onGlobalBarrageClicked(LiveMessage message) {
        User user = getLiveUser();
        // Ignored without an anchor, on a fast double tap, or for the anchor themself. Links to
        // the current room only show a toast.
        if (user == null || AppUtils.isFastDoubleClick() || user.isMe()) {
            return;
        }
        if (message instanceof LiveGlobalRedEnvelopesMessage) {
            LiveGlobalRedEnvelopesMessage redEnvelopesMessage = (LiveGlobalRedEnvelopesMessage) message;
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
                    if (mGamePresenter.getGameId() == 1024L && mGamePresenter.isGameContentVisible()) {
                        ToastUtil.Short(R.string.game_lottery_go_now);
                    } else {
                        doGameOption(1024L);
                    }
                    break;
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
        // Before a reconnect it posts "failed" if the last line said "connecting", or "lost"
        // otherwise, and never repeats a failure or IP-fetch notice that is already the last line.
        if (mItems.size() > 0 && isRequiredShowLiveConnectMessage() && !mWebSocketPresenter.isConnecting() && !isLastFetchIpAddressFailedMessage() && !isLastConnectFailedMessage()) {
            receiveMessageAndRefreshUI(LiveMessage.createConnectMessage(isLastConnectingMessage() ? mLiveChatRoomConnectFailed : mLiveChatRoomConnectionLost));
        }
    }

    /**
     * Grows the delay 0 → 1 → 3 → 7, capped at 5, and posts the runnable after that many seconds.
     */
    protected void doReconnectLive(Runnable runnable) {
        if (mLiveRetryCountOnError < LIVE_RETRY_INTERVAL) {
            mLiveRetryCountOnError = mLiveRetryCountOnError * 2 + 1;
        }
        if (mLiveRetryCountOnError > LIVE_RETRY_INTERVAL) {
            mLiveRetryCountOnError = LIVE_RETRY_INTERVAL;
        }
        postDelayed(runnable, mLiveRetryCountOnError * 1000);
    }

    /**
     * The connect helpers read only the last chat line; any other line in between hides the state.
     */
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

    private String getLastConnectMessageContent() {
        if (mItems != null && mItems.size() > 0) {
            LiveMessage message = mItems.get(mItems.size() - 1);
            if (message != null && message.isConnectMessage()) {
                return message.getContent();
            }
        }
        return "";
    }

    /**
     * Skipped when logged out; the reply's coin and package_coin fields update the balance
     * everywhere.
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

    /**
     * Registers the receiver and share callback again on each resume, resets the retry count and
     * reconnects the socket.
     */
    @Override
    protected void onResume() {
        super.onResume();

        LiveHelper.setLivingActivity(this);

        checkGiftResUpdate();
        mLiveRetryCountOnError = 0;  // 重置错误次数

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        if (mLiveReceiver == null) {
            mLiveReceiver = new LiveReceiver();
        }
        registerReceiver(mLiveReceiver, filter);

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
     * Text mode keeps the barrage switch, the mention, a 60-character limit and the send action.
     * Any other mode shows the gift box's current count with a 4-character limit. The cursor moves
     * to the end and the keyboard opens last.
     */
    public void showInputCommentView(int inputType) {
        WindowUtils.setNonTransparentNavigationBar(LiveBaseActivity.this);
        llAction.setVisibility(View.INVISIBLE);
        llComment.setVisibility(View.VISIBLE);
        if (inputType == InputType.TYPE_CLASS_TEXT) {
            showBarrageSwitch();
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
     * Ensures the retry count is at least 1, closes the mic, stops the stream and disconnects;
     * audio rooms and PKs also close the activity.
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

    protected void tryConnectWebSocket() {
        mWebSocketPresenter.tryReconnectWebSocket(false);
    }

    /**
     * The unregister is wrapped because the receiver may not be registered when onPause runs.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LiveHelper.setLivingActivity(this);
        if (mLiveReceiver != null) {
            try {
                unregisterReceiver(mLiveReceiver);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        LogUtils.d(TAG, "live onPause " + isOnResume);
    }

    /**
     * Resources are released before the activity finishes; the exit animation is skipped after an
     * edge-slide close.
     */
    @Override
    public void finish() {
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
        // The mic is closed before the superclass's stop handling.
        mMicPresenter.doMicCloseConfirm();
        super.onStop();

        LogUtils.d(TAG, "live onStop ");
    }

    /**
     * Clears the config callback, removes the share callback, flushes statistics and releases
     * resources, which also ran in finish.
     */
    @Override
    protected void onDestroy() {
        LogUtils.d(TAG, "live onDestroy ");

        ConfigInfoUtil.instance().setUpdateConfigCallback(null);

        ShareCallbackHelper.getInstance().removeShareCallback(mShareCallback);
        mLiveActivityPresenter.detachActivity();
        StatSDK.forceReport(getApplicationContext());
        releaseResource();
        super.onDestroy();
        System.gc();
    }

    /**
     * Empties every list, queue, map and cache, releases every animation layer and presenter, and
     * unregisters the phone state receiver.
     */
    private void releaseResource() {
        mLiving = false;
        LiveHelper.setLivingActivity(null);
        hideConnecting();

        AppUtils.getInstance().getImageProvider().clearMemoryCaches();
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
        return PreferenceUtils.instance().getBoolean("show_live_info", false) && AppUtils.getInstance().isTestOnlyChannel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The volume keys are handled here and never reach the superclass.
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
     * During a mic connection or PK both the music and call streams move and the bar shows their
     * sum, for example 5/15 and 3/7 shown as 8/22.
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
     * dim and light switch the action bar and chat to 20% and full opacity.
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
        // The newer-gift pay, task and guard codes act only on RESULT_OK.
        if (requestCode == CapturePresenter.REQUEST_CODE_FOR_SCREEN_RECORD && mCapturePresenter != null) {
            mCapturePresenter.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == PayPresenter.REQUEST_CODE_PAY_ACTIVITY) {
            long balance = mPayPresenter.getBalance();
            long packageCoin = mPayPresenter.getPackageCoin();
            mGamePresenter.updateBalance(balance, packageCoin);
            if (mGiftBox != null) {
                mGiftBox.setBalanceView(balance, packageCoin);
            }
        } else if (requestCode == PayPresenter.REQUEST_CODE_NEWER_SPECIAL_GIFT_PAY_ACTIVITY && resultCode == Activity.RESULT_OK) {
            mPayPresenter.dismissDialog();
        } else if (requestCode == LiveButtonPresenter.REQUEST_FOR_TASK && resultCode == Activity.RESULT_OK) {
            mLiveButtonPresenter.showCustomBtnRedDot("task", false);
        } else if (requestCode == REQUEST_CODE_GUARD && resultCode == Activity.RESULT_OK) {
            // The guard screen must return data here; its category id opens the gift box on that
            // target.
            long categoryId = data.getLongExtra("giftCategoryId", -1);
            doGift(categoryId);
        }
        if (mPlugin != null) {
            mPlugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 以下为实现WebInterface接口的方法
     */
    @Override
    public void startActivityForResult(Plugin plugin, Intent intent, int requestCode) {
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

    /**
     * The placeholder always gets the same height as the chat container, and the living area
     * returns to wrap content.
     */
    public void setChatRoomHeight(int height) {
        mChatContainer.getLayoutParams().height = height;
        llLiving.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        //同时设置placeholder高度
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mChatPlaceHolder.getLayoutParams();
        params.height = height;
        mChatPlaceHolder.setLayoutParams(params);
    }

    /**
     * PC lives use 72 dp with the game view or their base height otherwise; PK mode fills the
     * screen minus 430 dp, the action bar, status bar and hidden navigation; other rooms use 144
     * dp.
     */
    public void onAutoAdjustChatRoomHeight() {
        int newHeight;
        if (isPCLive()) {
            if (isGameVisible()) {
                newHeight = WindowUtils.dp2Px(72);
            } else {
                newHeight = mPCLiveChatHeight - getNavigationHideHeight();
            }
        } else if (isInPkMode()) {
            newHeight = mScreenHeight - WindowUtils.dp2Px(430) - llAction.getHeight() - WindowUtils.getStatusBarHeight() - getNavigationHideHeight();
        } else {
            newHeight = WindowUtils.dp2Px(144);
        }
        setChatRoomHeight(newHeight);
    }

    //<editor-fold desc="override and function">
    protected class LiveReceiver extends BroadcastReceiver {
        private boolean mLastNetworkAvailable = NetworkUtils.getInstance().isNetworkAvailable();

        public LiveReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            LogUtils.e(TAG, "live receiver " + action);
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                boolean isNetworkAvailable = NetworkUtils.getInstance().isNetworkAvailable();
                if (isNetworkAvailable != mLastNetworkAvailable) {
                    if (isNetworkAvailable && isOnResume) {
                        onNetworkConnected();
                    } else {
                        onNetworkDisconnected();
                    }
                }
                mLastNetworkAvailable = isNetworkAvailable;
            }
        }
    }

    /**
     * Hooks below do nothing by default; subclasses override the ones they need.
     */
    protected void refreshLiveData() {
    }

    protected void doFilterAndBeauty(String filterflag, boolean isFilter) {
    }

    /**
     * The base returns -1, so no user counts as being at position 0.
     */
    protected int getUserPosition(long userId) {
        return -1;
    }

    protected void doLiveClose() {

    }

    protected void showBtnActions() {

    }

    public void doConfirm(boolean isAll) {
    }

    public abstract void doClose(Boolean fromView);

    public abstract void toStartLive();

    /**
     * 被动关闭直播
     **/
    public abstract void passiveCloseLive();

    protected void anchorSendExitMsgWhenPull() {

    }

    public abstract User getLiveUser();

    @Override
    public void doMicConnect(User applyUser) {

    }

    @Override
    public Activity getCurActivity() {
        return this;
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    @Override
    protected boolean isNeedImmersiveNavigationBar() {
        return true;
    }

    //</editor-fold>
}
