package qsbk.app.live.ui;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.core.utils.NetworkUtils;
import qsbk.app.core.utils.NobleUtil;
import qsbk.app.core.utils.TextLengthFilter;
import qsbk.app.core.utils.TimeDelta;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.web.ui.WebInterface;
import qsbk.app.core.widget.CommonEditText;
import qsbk.app.live.R;
import qsbk.app.live.adapter.LiveMessageAdapter;
import qsbk.app.live.adapter.LiveOnlineUserAdapter;
import qsbk.app.live.model.LiveGameLotteryNoticeMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveOnlineUser;
import qsbk.app.live.model.LiveRemindMessage;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.presenter.DecorPresenter;
import qsbk.app.live.presenter.FamilyPresenter;
import qsbk.app.live.presenter.GamePresenter;
import qsbk.app.live.presenter.LiveWebSocketPresenter;
import qsbk.app.live.presenter.MicPresenter;
import qsbk.app.live.receiver.PhoneStateReceiver;
import qsbk.app.live.ui.helper.LiveMessageListener;
import qsbk.app.live.ui.mic.MicConnectBaseActivity;
import qsbk.app.live.widget.UserCardDialog;
import qsbk.app.live.widget.barrage.HighLevelUserEnterView;
import qsbk.app.live.widget.gift.CustomFadingEdgeRecyclerView;
import qsbk.app.live.widget.gift.GiftBox;
import qsbk.app.live.widget.live.AdminListDialog;
import qsbk.app.live.widget.live.ProTopRankView;

public abstract class LiveBaseActivity extends MicConnectBaseActivity implements View.OnClickListener, View.OnTouchListener, UserCardDialog.OnUserCardBtnClickListener, LiveMessageListener , WebInterface, PhoneStateReceiver.OnPhoneStateListener {
    public HighLevelUserEnterView mEnterMarqueeView;
    public FrameLayout flLayoutContent;
    public RelativeLayout dynamicAdjustContain;
    //render draw
    public LinearLayout llLiving;

    protected KeyBoardUtils mKeyboardUtils;

    protected CommonEditText etComment;
    public LinearLayout llComment;

    public LinearLayout llAction;

    public View mChatContainer;
    protected View mChatRoomBg;
    protected View mChatPlaceHolder;

    public RecyclerView mRecyclerView;
    protected LinearLayoutManager mLinearLayoutManager;
    protected LiveMessageAdapter mAdapter;
    protected boolean isAlreadyShowHistoryMessage;// 标识是否加载过历史消息
    private boolean mRecyclerViewIdle = true;

    protected List<LiveMessage> mItems = new LinkedList<>();
    protected List<LiveOnlineUser> mOnlineUsers = new ArrayList<>();

    protected CustomFadingEdgeRecyclerView mOnlineUserRecyclerView;
    protected LiveOnlineUserAdapter mOnlineUserAdapter;

    protected ProTopRankView mTopThreeView;

    public GiftBox mGiftBox;
    public LiveRoom mLiveRoom;
    public User mUser;

    protected LiveWebSocketPresenter mWebSocketPresenter;

    public DecorPresenter mDecorPresenter;
    public FamilyPresenter mFamilyPresenter;

    public MicPresenter mMicPresenter;
    public GamePresenter mGamePresenter;

    private boolean mScrollToBottomRequired = true;

    protected TimeDelta mLiveChatRoomFirstConnectingDelta;

    protected int mLoveColorIndex = 0;

    private String mLiveChatRoomFetchIpAddressFailedAndRetrying;
    private String mLiveChatRoomConnecting;
    private String mLiveChatRoomConnectFailed;
    private String mLiveChatRoomConnectionLost;
    private String mLiveChatRoomConnectSuccess;

    private PhoneStateReceiver mPhoneStateReceiver;
    private AdminListDialog mAdminListDialog;


    @Override
    protected void initData() {
        mUser = getCurrentUser();
        if (mUser == null) {
            mUser = new User();
            // Guests get an empty placeholder user and are sent to login after 60 seconds unless
            // forwardIfNotLogin runs first.
            postDelayed(mForwardLoginRunnable, 60000L);
        }
        // The presenter is created here but only connects at the end of initData, once the room is
        // set up. Subclasses may swap in their own presenter.
        initWebSocketPresenter();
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
                                return 250;
                            }
                        };
                linearSmoothScroller.setTargetPosition(position);
                startSmoothScroll(linearSmoothScroller);
            }
        };
        // Stacking from the end keeps a short chat list anchored to the bottom.
        mLinearLayoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mAdapter = new LiveMessageAdapter(getActivity(), mItems, isAnchor());
        mAdapter.setLiveMessageListener(new LiveMessageAdapter.LiveMessageListener() {
            @Override
            public void onItemClick(View view, int position, boolean isRedirect) {
                // A click can arrive after the list has shrunk, so stale positions are ignored.
                if (position < mItems.size()) {
                    LiveMessage liveMessage = mItems.get(position);
                    // The redirect is taken when the redirect part itself was clicked, or when the
                    // redirect has no text of its own.
                    if (null != liveMessage.redirect && (isRedirect || TextUtils.isEmpty(liveMessage.redirect.text))) {
                        onChatMessageClick(liveMessage.redirect.type, liveMessage.redirect.data, liveMessage.redirect.uri);
                    } else if (liveMessage.getMessageType() == 225) {
                        LiveGameLotteryNoticeMessage message = (LiveGameLotteryNoticeMessage) liveMessage;
                        onChatMessageClick(message.getRedirectType(), message.getRedirectUrl(), null);
                    } else if (!liveMessage.isRemindMessage() && !liveMessage.isGuideMessage()) {
                        User user = liveMessage.getConvertedUser();
                        onUserNameClicked(user);
                    }

                    // A remind or guide message is treated as a LiveRemindMessage and removed once
                    // its follow hint is sent. The range change rebinds the rows after it so their
                    // positions stay current. For example, removing index 4 of 10 refreshes 5 rows
                    // from index 4.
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
                if (dy >= 0) {
                    int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
                    int visibleItemCount = mLinearLayoutManager.getChildCount();
                    int totalItemCount = mLinearLayoutManager.getItemCount();
                    // Scrolling down keeps auto-scroll on until history has been shown. After that
                    // it stays on only while the last item is visible. For example, first visible
                    // 20 plus 10 visible children reaches 30 total. Any upward scroll turns it
                    // off.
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
                // Records whether the chat list is at rest.
                mRecyclerViewIdle = (newState == RecyclerView.SCROLL_STATE_IDLE);
            }
        });

        AppUtils.weakenRecyclerViewAnimations(mRecyclerView);

        mOnlineUserAdapter = new LiveOnlineUserAdapter(this, mOnlineUsers);
        mOnlineUserAdapter.setOnItemClickListener(new LiveOnlineUserAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // An online user entry is turned into a User with only id, avatar, source and
                // mystery flag.
                if (position < mOnlineUsers.size()) {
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
        // Comments are limited to 60 by TextLengthFilter, which shows comment_too_long when
        // exceeded.
        filters[0] = new TextLengthFilter(60, R.string.comment_too_long);
        etComment.setFilters(filters);

        IntentFilter broadcastFilter = new IntentFilter();
        // Phone state broadcasts are delivered back to this activity as the receiver's listener.
        broadcastFilter.addAction("android.intent.action.PHONE_STATE");
        mPhoneStateReceiver = new PhoneStateReceiver(this);
        registerReceiver(mPhoneStateReceiver, broadcastFilter);

        // Started before the socket connects, so it times the first chat room connection.
        mLiveChatRoomFirstConnectingDelta = new TimeDelta();

        mLiveChatRoomFetchIpAddressFailedAndRetrying = getString(R.string.live_chat_room_fetch_ip_address_failed_and_retrying);
        mLiveChatRoomConnecting = getString(R.string.live_chat_room_connecting);
        mLiveChatRoomConnectFailed = getString(R.string.live_chat_room_connect_failed);
        mLiveChatRoomConnectionLost = getString(R.string.live_chat_room_connection_lost);
        mLiveChatRoomConnectSuccess = getString(R.string.live_chat_room_connect_success);

        mLoveColorIndex = genRandomLoveColorIndex();

        showBarrageSwitch();
        mFamilyPresenter.loadFamilySupport();

        String mobileState = NetworkUtils.getInstance().getNetworkDetailType();
        // The mobile data toast is only shown for a known non-WiFi type while the network is
        // available.
        if(mobileState != null && !mobileState.equals("WiFi") && NetworkUtils.getInstance().isNetworkAvailable()){
            ToastUtil.Short(R.string.netstate_mobile);
        }

        // The room must exist with a non-zero roomID before the socket is initialised. A roomID of
        // 0 is filled from getRoomId.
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

    protected Runnable mForwardLoginRunnable = new Runnable() {
        @Override
        public void run() {
            forwardIfNotLogin();
        }
    };

    protected boolean mShowBottomFollowTipsDialog = true;

    private void checkGiftResUpdate() {
        ConfigInfoUtil.instance().setUpdateConfigCallback(new ConfigInfoUtil.UpdateConfigCallback() {
            @Override
            public void onSuccess() {
                if(null != mGiftBox) {
                    mGiftBox.initGiftView();
                }
            }
        });
        // Once the config update succeeds, the gift view is rebuilt, but only if a gift box
        // exists.
        ConfigInfoUtil.instance().updateConfigInfo(true);
    }

    /**
     * Turns off the follow tips dialog and cancels the pending login runnable so it cannot fire
     * again. Returns true and opens login with request code 1001 when the user is not logged in.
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
     * Keeps the content clear of the navigation bar, then re-fits the chat room and mic views to
     * the new space.
     */
    protected void onNavigationBarStatusChanged() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) flLayoutContent.getLayoutParams();
        layoutParams.bottomMargin = getNavigationHideHeight();
        flLayoutContent.setLayoutParams(layoutParams);
        onAutoAdjustChatRoomHeight();
        mMicPresenter.onNavigationBarStatusChanged();
    }

    public void onSoftKeyboardChanged(final int softKeyboardHeight, final boolean isKeyboardHide) {
        if (isKeyboardHide) {
            hideInputCommentView();
        } else {
            WindowUtils.setNonTransparentNavigationBar(this);
            ScrollView containerChatLabels = (ScrollView) findViewById(R.id.container_chat_labels);
            if (null != containerChatLabels && containerChatLabels.getVisibility() == View.VISIBLE) {
                containerChatLabels.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility((View) containerChatLabels, View.GONE);
            }
        }

        // Any running fade is cleared first. A new fade only runs when visibility actually has to
        // change: fade in when the keyboard hides, the container is hidden and no PK is on; fade
        // out when the keyboard shows over a visible container.
        dynamicAdjustContain.clearAnimation();
        // 使用fadeIn和fadeOut动画切换显示
        if((!isInPkMode() && dynamicAdjustContain.getVisibility() != View.VISIBLE && isKeyboardHide) ||
                (dynamicAdjustContain.getVisibility() == View.VISIBLE && !isKeyboardHide)) {
            Animation alphaAnim = AnimationUtils.loadAnimation(getActivity(), isKeyboardHide ? R.anim.trans_fade_in : R.anim.trans_fade_out);
            alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Decor is hidden as soon as the fade out starts, but only shown again once
                    // the fade in has ended.
                    if(!isKeyboardHide) {
                        mDecorPresenter.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    int visibility = isKeyboardHide ? View.VISIBLE : View.INVISIBLE;
                    dynamicAdjustContain.setVisibility(visibility);
                    VdsAgent.onSetViewVisibility((View) dynamicAdjustContain, visibility);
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
            // The comment bar sits above the keyboard less the navigation bar. For example, a
            // keyboard of 800 with a navigation bar of 120 gives a margin of 680.
            int bottomMargin = softKeyboardHeight - getNavigationHideHeight();
            int marqueeMargin;
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llComment.getLayoutParams();
            layoutParams.bottomMargin = bottomMargin;
            llComment.setLayoutParams(layoutParams);

            // The marquee sits above the comment bar and the chat. With a game visible, showing
            // the keyboard lowers the chat by the game height, while hiding it lifts the marquee
            // by that height.
            marqueeMargin = bottomMargin + llComment.getHeight() + mChatContainer.getHeight();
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

            // The live view grows by the change in keyboard height when the keyboard shows. For
            // example, 1000 with a keyboard going from 0 to 800 becomes 1800. When the keyboard
            // hides, the view shrinks by the previous keyboard height less the navigation bar.
            if(llLiving.getHeight() > 0){
                FrameLayout.LayoutParams livingViewParams = (FrameLayout.LayoutParams) llLiving.getLayoutParams();
                if(isKeyboardHide) {
                    // With no previous keyboard height, the current height is kept.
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

            // While typing, the top rank view gets the status bar margin. Once the keyboard hides,
            // it goes back to 8 dp.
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
     * The marquee sits above the action bar and the chat. A visible game pushes both the marquee
     * and the mic up by its height.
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
        // Nothing is shown while finishing or not resumed.
        if (isFinishing() || !isOnResume) return;
        // The dialog is built once. Later calls reuse it and reload its data.
        if (null == mAdminListDialog) {
            mAdminListDialog = new AdminListDialog(getActivity(), getRoomId());
            mAdminListDialog.setCanceledOnTouchOutside(true);
        } else {
            mAdminListDialog.loadData();
        }

        // The navigation bar stays opaque while the list is open and is restored on dismiss.
        WindowUtils.setNonTransparentNavigationBar(this);
        mAdminListDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                setTransparentNavigationBarIfNeed();
            }
        });

        mAdminListDialog.show();
        VdsAgent.showDialog((Dialog) mAdminListDialog);
    }

}
