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

/**
 * Shared base for live room screens. It owns the presenters, the chat list and the three display
 * queues (chat, like, gift), each drained by its own posted runnable.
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
     * Upper bound in milliseconds, paired with the 250 ms base interval above.
     */
    protected static final int SHOW_LIVE_MESSAGE_MAX_DELAY_MILLIS = 500;
    protected static final int LIVE_RETRY_INTERVAL = 5;
    /**
     * 5 seconds, in milliseconds.
     */
    protected static final long MAX_LIVE_DELAY = 5 * 1000;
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
    public LiveWidgetPresenter mLiveWidgetPresenter;
    private Plugin mPlugin;
    /**
     * Screen size is read once, when the activity object is created.
     */
    public int mScreenWidth = WindowUtils.getScreenWidth();
    public int mScreenHeight = WindowUtils.getScreenExactHeight();

    public String mLiveStreamId;
    public CommonVideo mLive;
    public LiveRoom mLiveRoom;
    public User mUser; // 当前直播间主播（或PK）用户
    public String mUserOnlineName;
    public LiveUser mLoginUser; // 当前登录用户
    public boolean mLiving = false; // 直播状态

    protected LiveMessageAdapter mAdapter;
    public RecyclerView mRecyclerView;
    private boolean mRecyclerViewIdle = true;
    /* 展示的聊天消息 */
    protected List<LiveMessage> mItems = new LinkedList<>();
    /* 在线用户 */
    protected List<LiveOnlineUser> mOnlineUsers = new ArrayList<>();
    protected LinearLayoutManager mLinearLayoutManager;
    protected VolumeControllerView mVolumeControllerView;
    public ImageView btnCloseScroll;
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
    public TextureView mCameraView;
    public FrameLayout mTouchView;
    protected SimpleDraweeView btnFirstCharge;
    protected FrameLayout flFollowAnchor;
    protected TextView btnFollowAnchor;
    protected LinearLayout llTipsFollowAnchor;
    public View mChatContainer;
    public RelativeLayout dynamicAdjustContain;
    //关闭按钮
    public ImageView btnClose;
    //点赞按钮
    public FrameAnimationView btnLove;

    protected LevelUpView mLevelUpView;
    public FrameLayout flLayoutContent;

    public SimpleDraweeView ivBackground;

    protected LiveOnlineUserAdapter mOnlineUserAdapter;
    /**
     * 观众头像列表
     */
    protected CustomFadingEdgeRecyclerView mOnlineUserRecyclerView;
    /**
     * 显示私聊挤出来的透明View
     */
    protected View mChatPlaceHolder;
    protected View mShadowView;
    protected SVGAImageView frameViewGuard;

    protected UserCardDialog mUserCardDialog;
    protected FollowTipsDialog mFollowTipsDialog;

    public BarrageLayout mBarrageAnimLayout;
    public GlobalBarrageLayout mGlobalBarrageAnimLayout;
    public HighLevelUserEnterView mEnterMarqueeView;
    protected FavorLayout mFavorAnimLayout;
    public GlobalGiftView mGlobalGiftView;
    public FreeGiftView mFreeGiftView;
    protected GiftLayout mGiftAnimLayout;
    public LargeGiftLayout mLargeGiftAnimLayout;
    private BigGiftBoxView mBigGiftBoxView;
    public GiftBox mGiftBox;
    public LinearLayout llLiving;
    // 观众榜
    protected ProTopRankView mTopThreeView;
    // 周星榜
    protected WeekStarView mWeekStarView;

    protected RelativeLayout rlGiftCount;
    public FamilyPresenter mFamilyPresenter;
    protected TextView tvOnlineUserCount;
    protected TextView tvNobleCount;
    protected TextView tvName;
    protected TextView tvStat;
    protected TextView tvBarrageSwitch;
    protected ViewFlipper vfGiftCount;
    protected TextView tvGiftCountWeek;
    protected TextView tvGiftCountTotal;
    protected TextView tvGiftWeekStarRank;
    protected TextView tvGuardCount1;
    protected TextView tvGuardCount2;

    /**
     * Chat messages wait here before being moved into mItems by mShowLiveMessageRunnable.
     */
    protected LinkedBlockingDeque<LiveMessage> mShowQueue = new LinkedBlockingDeque<>();
    protected LinkedBlockingDeque<LiveLoveMessage> mShowLoveQueue = new LinkedBlockingDeque<>();//点赞队列
    protected LinkedBlockingDeque<LiveGiftMessage> mShowGiftQueue = new LinkedBlockingDeque<>();
    private boolean mScrollToBottomRequired = true;
    protected int mLiveRetryCountOnError = 0;
    protected boolean mToStatLiveData = false;
    /**
     * Starts at 1 rather than 0.
     */
    protected long mOnlineUserCount = 1;
    protected boolean isAlreadyShowSystemMessage; // 直播间公告
    protected boolean isAlreadyShowHistoryMessage; // 直播间历史消息
    protected Map<Long, Boolean> mEnterCountMap = new HashMap<>();
    protected Map<Long, Boolean> mShareCountMap = new HashMap<>();
    protected Map<Long, Boolean> mLoveCountMap = new HashMap<>();
    protected Map<Long, Boolean> mFollowCountMap = new HashMap<>();
    protected Map<String, String> mAvatarCacheMap = new HashMap<>();
    protected int mLoveColorIndex = 0;
    protected long mShowSystemMessageDelay = 0;
    /**
     * 直播间总礼物数量
     */
    protected long mGiftCount;
    /**
     * 直播间周榜礼物数量
     */
    protected long mGiftWeekCount;
    protected int mGiftWeekRank;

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
    protected TimeDelta mLiveChatRoomFirstConnectingDelta;
    /**
     * Only a successful share sends the share message. Cancel and failure are ignored.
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
    protected Runnable mForwardLoginRunnable = new Runnable() {
        @Override
        public void run() {
            forwardIfNotLogin();
        }
    };
    /**
     * Stays at -1 until a distance is assigned.
     */
    public double mDistance = -1;
    public double latitude;
    public double longitude;
    protected boolean mShowBottomFollowTipsDialog = true;
    private LiveMessage mLastShowComment;
    /**
     * Scrolls only when there are at least two items, and always targets the last position.
     */
    private Runnable mScrollToBottomRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAdapter.getItemCount() > 1) {
                mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
            }
        }
    };
    private Runnable mShowSystemMessageRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.d(TAG, "live show system message");
            // Nothing is shown when the room has no system message text.
            if (!TextUtils.isEmpty(mLiveRoom.sys_msg)) {
                LiveMessage message = LiveMessage.createSystemMessage(mUser.getOriginId(), mLiveRoom.sys_msg);
                receiveMessageAndRefreshUI(message);
                isAlreadyShowHistoryMessage = true;
            }
        }
    };
    /**
     * Drains mShowQueue into mItems in one pass, then reposts itself. Reposting happens in
     * finally, so the loop keeps running after any Throwable. The spacing comes from
     * getShowLiveMessageDelay().
     */
    private Runnable mShowLiveMessageRunnable = new Runnable() {
        @Override
        public void run() {
            // Drops any pending post of this runnable first, so only one instance stays scheduled
            // when it is also started from elsewhere.
            removeDelayed(this);
            try {
                // The queue is locked for the whole drain, so a drain and the list update that
                // follows are never interleaved with another drain.
                synchronized (mShowQueue) {
                    // This is true whenever anything was queued, even if every message is filtered
                    // out, so the adapter is still notified in that case.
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

                        // A replacement overwrites the last item and keeps the list length the
                        // same. It leaves addNewMsg false, so it neither scrolls nor shows the
                        // new-message hint.
                        if (canBeReplaced(message, lastMessage)) {
                            mItems.set(size - 1, message);
                        } else {
                            mItems.add(message);
                            addNewMsg = true;
                        }
                    }
                    // Trimming only starts above twice the show limit (2 × 200 = 400 items) and
                    // only while mRecyclerViewIdle is true. Otherwise the list just grows and is
                    // fully refreshed.
                    if (mRecyclerViewIdle && mItems.size() > LIVE_MESSAGE_MAX_SHOW_COUNT * 2) {
                        removeOldMessages();
                        mAdapter.notifyDataSetChanged();
                    } else if (commentChanged) {
                        mAdapter.notifyDataSetChanged();
                    }

                    if (mRecyclerView.getVisibility() == View.VISIBLE) {
                        if (addNewMsg) {
                            // When the list follows the bottom, new items scroll into view.
                            // Otherwise the hint is shown, but only when the device is not
                            // overloaded or low-end, and it hides itself after 3000 ms.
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
                postDelayed(mShowLiveMessageRunnable, getShowLiveMessageDelay());
            }
        }
    };
    /**
     * 点赞队列处理定时任务
     */
    private Runnable mShowLoveLiveMessageRunnable = new Runnable() {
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
                        // Likes sent by the current user are skipped. On an overloaded or low-end
                        // device, a like plays only outside game live and only when its e is 0.
                        // Otherwise every like plays.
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
        // Holds each gift message until at least 3200 ms have passed since getShowTime(), then
        // moves it into the chat queue. With a 1000 ms recheck, a message waits roughly 3200 to
        // 4200 ms.
        @Override
        public void run() {
            removeDelayed(this);
            try {
                LiveGiftMessage giftMessage;
                long now = System.currentTimeMillis();
                Iterator<LiveGiftMessage> iterator = mShowGiftQueue.iterator();
                while (iterator.hasNext()) {
                    giftMessage = iterator.next();
                    if (giftMessage != null && (now - giftMessage.getShowTime() >= 3200L)) {
                        // Removal goes through the iterator, which the concurrent deque allows
                        // while it is being walked.
                        iterator.remove();
                        mShowQueue.add(giftMessage);
                        if (giftMessage.getGiftCount() >= 999 && giftMessage.getGiftId() == 9) {
                            // The full-screen animation only runs for gift id 9 sent in a count of
                            // 999 or more. The sender always sees it, other viewers only when the
                            // device is not overloaded or low-end.
                            if (isMe(giftMessage) || !isMessageOverloadOrLowDevice()) {
                                mLargeGiftAnimLayout.showFullScreenAnimation();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.e(LiveBaseActivity.TAG, "live show gift msg error", e);
            } finally {
                // The loop stops once the gift queue is empty, so this runnable must be posted
                // again when new gifts arrive.
                if (!mShowGiftQueue.isEmpty()) {
                    postDelayed(this, 1000);
                }
            }
        }
    };
    private Runnable mShowBottomHasNewMessageRunnable = new Runnable() {
        @Override
        public void run() {
            removeDelayed(this);
            tvHasNewMessage.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvHasNewMessage, View.GONE);
        }
    };
    /**
     * Clears the stored config and requests a fresh copy when run.
     */
    private Runnable mForceUpdateGiftConfigRunnable = new Runnable() {
        @Override
        public void run() {
            ConfigInfoUtil.instance().deleteConfigAndUpdate();
        }
    };
    /**
     * Restarts the live stream through toStartLive() when posted.
     */
    private Runnable mDoAnchorContinueRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.d(TAG, "live author continue");
            toStartLive();
        }
    };
    protected String mScheduleNextRenderTarget;
    protected KeyBoardUtils mKeyboardUtils;
    private BroadcastReceiver mLiveReceiver;
    /**
     * 电话状态监听
     */
    private PhoneStateReceiver mPhoneStateReceiver;
    private String mLiveChatRoomConnecting;
    private String mLiveChatRoomConnectSuccess;
    private String mLiveChatRoomConnectFailed;
    private String mLiveChatRoomConnectionLost;
    private String mLiveChatRoomFetchIpAddressFailedAndRetrying;
    protected int mPCLiveChatHeight;
    protected User mAtUser;
    protected String mAtUserName;
    private View mPopupListView;
    private AdminListDialog mAdminListDialog;
    protected static final int REQUEST_CODE_GUARD = 20001;
    protected SuperUserEnterAnimLayout mSuperUserEnterAnimLayout;

    /**
     * Sets up the window and decides whether this session records live statistics. The current
     * time modulo 100 gives 0 to 99, and recording is on when that value is below the configured
     * percentage. For example, a percentage of 10 turns it on when the value is 0 to 9, roughly
     * one session in ten.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 直播数据记录条件
        mToStatLiveData = System.currentTimeMillis() % 100 < ConfigInfoUtil.instance().getQbaPercent();

        Window window = getWindow();
        // Keeps the screen from turning off while the activity is in front.
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The window background is transparent while the decor view is painted black, so uncovered
        // areas show black.
        window.setBackgroundDrawableResource(R.color.transparent);
        window.getDecorView().setBackgroundColor(Color.BLACK);
    }

}
