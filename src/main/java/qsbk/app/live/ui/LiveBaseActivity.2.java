package qsbk.app.live.ui;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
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
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.CachePath;
import qsbk.app.core.utils.DeviceUtils;
import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.core.web.ui.WebInterface;
import qsbk.app.core.widget.CommonEditText;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.core.widget.VolumeControllerView;
import qsbk.app.live.R;
import qsbk.app.live.presenter.CapturePresenter;
import qsbk.app.live.presenter.DecorPresenter;
import qsbk.app.live.presenter.FamilyPresenter;
import qsbk.app.live.presenter.GamePresenter;
import qsbk.app.live.presenter.GiftSendPresenter;
import qsbk.app.live.presenter.LiveActivityPresenter;
import qsbk.app.live.presenter.LiveButtonPresenter;
import qsbk.app.live.presenter.LiveMessagePresenter;
import qsbk.app.live.presenter.LiveTouchPresenter;
import qsbk.app.live.presenter.LiveWidgetPresenter;
import qsbk.app.live.presenter.MicPresenter;
import qsbk.app.live.presenter.PayPresenter;
import qsbk.app.live.presenter.PkPresenter;
import qsbk.app.live.presenter.RedEnvelopesPresenter;
import qsbk.app.live.receiver.PhoneStateReceiver;
import qsbk.app.live.ui.helper.LiveMessageListener;
import qsbk.app.live.ui.mic.MicConnectBaseActivity;
import qsbk.app.live.widget.LoadingBar;
import qsbk.app.live.widget.UserCardDialog;
import qsbk.app.live.widget.barrage.BarrageLayout;
import qsbk.app.live.widget.barrage.GlobalBarrageLayout;
import qsbk.app.live.widget.barrage.GlobalGiftView;
import qsbk.app.live.widget.barrage.HighLevelUserEnterView;
import qsbk.app.live.widget.gift.CustomFadingEdgeRecyclerView;
import qsbk.app.live.widget.gift.FavorLayout;
import qsbk.app.live.widget.gift.FreeGiftView;
import qsbk.app.live.widget.gift.GiftLayout;
import qsbk.app.live.widget.gift.LargeGiftLayout;
import qsbk.app.live.widget.level.LevelUpView;
import qsbk.app.live.widget.live.ProTopRankView;
import qsbk.app.live.widget.live.WeekStarView;

/**
 * Abstract base for the live room screens. initView binds the shared views and then creates the
 * presenters. Any subclass layout must contain every id looked up here without a null check; the
 * guarded ones may be absent.
 */
public abstract class LiveBaseActivity extends MicConnectBaseActivity implements
        View.OnClickListener, View.OnTouchListener, UserCardDialog.OnUserCardBtnClickListener, LiveMessageListener, WebInterface, PhoneStateReceiver.OnPhoneStateListener {
    public ImageView btnClose;
    public ImageView btnCloseScroll;
    protected View btnComment;
    protected SimpleDraweeView btnFirstCharge;
    protected TextView btnFollowAnchor;
    public FrameAnimationView btnLove;
    protected ImageView btnMore;
    protected Button btnSendComment;
    public RelativeLayout dynamicAdjustContain;
    protected CommonEditText etComment;
    protected FrameLayout flFollowAnchor;
    public FrameLayout flLayoutContent;
    protected SVGAImageView frameViewGuard;
    protected SimpleDraweeView ivAvatar;
    public SimpleDraweeView ivBackground;
    protected LoadingBar ivConnecting;
    public LinearLayout llAction;
    public LinearLayout llComment;
    protected ViewGroup llLiveUserInfo;
    public LinearLayout llLiving;
    protected LinearLayout llNickId;
    protected LinearLayout llTipsFollowAnchor;
    protected String mAtUserName;
    public BarrageLayout mBarrageAnimLayout;
    public TextureView mCameraView;
    public CapturePresenter mCapturePresenter;
    public View mChatContainer;
    protected View mChatPlaceHolder;
    protected View mChatRoomBg;
    public DecorPresenter mDecorPresenter;
    public HighLevelUserEnterView mEnterMarqueeView;
    public FamilyPresenter mFamilyPresenter;
    protected FavorLayout mFavorAnimLayout;
    public FreeGiftView mFreeGiftView;
    public GamePresenter mGamePresenter;
    protected GiftLayout mGiftAnimLayout;
    public GiftSendPresenter mGiftSendPresenter;
    public GlobalBarrageLayout mGlobalBarrageAnimLayout;
    public GlobalGiftView mGlobalGiftView;
    protected KeyBoardUtils mKeyboardUtils;
    public LargeGiftLayout mLargeGiftAnimLayout;
    protected LevelUpView mLevelUpView;
    public LiveActivityPresenter mLiveActivityPresenter;
    public LiveButtonPresenter mLiveButtonPresenter;
    public LiveMessagePresenter mLiveMessagePresenter;
    public LiveTouchPresenter mLiveTouchPresenter;
    public LiveWidgetPresenter mLiveWidgetPresenter;
    public MicPresenter mMicPresenter;
    protected CustomFadingEdgeRecyclerView mOnlineUserRecyclerView;
    public PayPresenter mPayPresenter;
    public PkPresenter mPkPresenter;
    public RecyclerView mRecyclerView;
    public RedEnvelopesPresenter mRedEnvelopesPresenter;
    public FrameLayout mScrollView;
    protected ProTopRankView mTopThreeView;
    public FrameLayout mTouchView;
    protected VolumeControllerView mVolumeControllerView;
    protected WeekStarView mWeekStarView;
    protected RelativeLayout rlGiftCount;
    protected TextView tvBarrageSwitch;
    protected TextView tvGiftCountTotal;
    protected TextView tvGiftCountWeek;
    protected TextView tvGiftWeekStarRank;
    protected TextView tvGuardCount1;
    protected TextView tvGuardCount2;
    protected TextView tvHasNewMessage;
    protected TextView tvName;
    protected TextView tvNickId;
    protected TextView tvNickIdPrefix;
    protected TextView tvNobleCount;
    protected TextView tvOnlineUserCount;
    protected TextView tvStat;
    protected ViewFlipper vfGiftCount;

    @Override
    protected void initView() {
        mKeyboardUtils = KeyBoardUtils.build();
        // The callback reads mLiveMessagePresenter, which is assigned only at the end of initView.
        // A keyboard event delivered before then would dereference null.
        mKeyboardUtils.setOnKeyboardHiddenChangedListener(this, new KeyBoardUtils.OnKeyboardHiddenChangedListener() {
            @Override
            public void onKeyboardHiddenChanged(int height, boolean hide) {
                // The delta against the last known keyboard height separates a virtual navigation
                // bar toggling from the soft keyboard opening or closing.
                int deltaHeight = height - getPreviousKeyboardHeight();
                if (isVirtualNavigationChanged(deltaHeight)) {
                    onNavigationBarChanged(height);
                } else if (hide || (etComment != null && etComment.isFocused())) {
                    // The layout is not adjusted while the extra chat label panel is showing.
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
        mCameraView = (TextureView) findViewById(R.id.textureview);

        mTouchView = (FrameLayout) findViewById(R.id.touch_view);
        // Being clickable makes the view consume ACTION_DOWN, so the touch listener keeps
        // receiving the MOVE and UP events of the same gesture even when it returns false.
        mTouchView.setClickable(true);
        mTouchView.setOnTouchListener(this);
        ivConnecting = (LoadingBar) findViewById(R.id.iv_connecting);
        ivConnecting.setVisibility(View.GONE);
        // Keep this paired with the setVisibility call above so the GrowingIO agent sees the same
        // visibility the view has.
        VdsAgent.onSetViewVisibility((View) ivConnecting, View.GONE);
        ivBackground = (SimpleDraweeView) findViewById(R.id.iv_background);

        dynamicAdjustContain = (RelativeLayout) findViewById(R.id.dynamic_adjust_position_contain);
        mGlobalGiftView = (GlobalGiftView) findViewById(R.id.broadbast_marquee);

        llLiveUserInfo = (ViewGroup) $(R.id.ll_live_user_info);
        llLiveUserInfo.setOnClickListener(this);
        ivAvatar = (SimpleDraweeView) findViewById(R.id.iv_avatar);
        tvName = (TextView) findViewById(R.id.tv_name);
        llLiving = (LinearLayout) findViewById(R.id.ll_living);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mChatContainer = findViewById(R.id.chat_container);
        mChatPlaceHolder = findViewById(R.id.chat_placeholder);
        mChatRoomBg = findViewById(R.id.live_chatroom_bg);
        tvOnlineUserCount = (TextView) findViewById(R.id.tv_online_user_count);
        frameViewGuard = (SVGAImageView) findViewById(R.id.guard_frame_view);
        btnFollowAnchor = (TextView) findViewById(R.id.btn_follow_anchor);
        flFollowAnchor = (FrameLayout) findViewById(R.id.fl_follow_anchor);
        flFollowAnchor.setOnClickListener(this);

        tvHasNewMessage = (TextView) findViewById(R.id.tv_has_new_message);
        tvHasNewMessage.setOnClickListener(this);
        llAction = (LinearLayout) findViewById(R.id.ll_action);
        btnClose = (ImageView) findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);
        btnComment = findViewById(R.id.btn_comment);
        btnComment.setOnClickListener(this);

        btnLove = (FrameAnimationView) findViewById(R.id.btn_love);
        // btn_love may be missing from some layouts.
        if (null != btnLove) {
            btnLove.setOnClickListener(this);
        }

        btnMore = (ImageView) findViewById(R.id.btn_more);
        btnMore.setOnClickListener(this);

        btnFirstCharge = (SimpleDraweeView) findViewById(R.id.btn_first_charge);
        btnFirstCharge.setOnClickListener(this);

        llComment = (LinearLayout) findViewById(R.id.ll_comment);
        tvBarrageSwitch = (TextView) findViewById(R.id.tv_barrage_switch);
        tvBarrageSwitch.setOnClickListener(this);
        etComment = (CommonEditText) findViewById(R.id.et_comment);
        etComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action sends, whatever the actionId or event. Returning true
                // consumes it so the IME takes no default action.
                LiveBaseActivity.this.doSendComment();
                return true;
            }
        });
        etComment.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // deleting while only the @mention is left clears the whole mention
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    // The field text is compared with the trimmed mention, so a mention stored
                    // with trailing whitespace still matches once only the name remains.
                    if (mAtUserName != null && etComment.getText().toString().equals(mAtUserName.trim())) {
                        mAtUserName = "";
                        etComment.setText("");
                    }
                }
                // Returning false lets the delete key go on to the field. After the clear above it
                // acts on an empty field.
                return false;
            }
        });
        btnSendComment = (Button) findViewById(R.id.btn_send);
        btnSendComment.setOnClickListener(this);
        mFavorAnimLayout = (FavorLayout) findViewById(R.id.fl_favor_anim);
        mFavorAnimLayout.setLiveMessageListener(this);
        mGiftAnimLayout = (GiftLayout) findViewById(R.id.fl_gift_anim);
        mGiftAnimLayout.setLiveMessageListener(this);
        mBarrageAnimLayout = (BarrageLayout) findViewById(R.id.fl_barrage_anim);
        mBarrageAnimLayout.setLiveMessageListener(this);
        mGlobalBarrageAnimLayout = (GlobalBarrageLayout) findViewById(R.id.fl_global_barrage_anim);
        mGlobalBarrageAnimLayout.setLiveMessageListener(this);
        mEnterMarqueeView = (HighLevelUserEnterView) findViewById(R.id.enter_marquee);
        mEnterMarqueeView.setLiveMessageListener(this);
        mLargeGiftAnimLayout = (LargeGiftLayout) findViewById(R.id.fl_large_gift_anim);
        mLargeGiftAnimLayout.setLiveMessageListener(this);
        mLargeGiftAnimLayout.setGiftPath(CachePath.getGiftPath());

        mVolumeControllerView = (VolumeControllerView) findViewById(R.id.vc);

        llNickId = (LinearLayout) findViewById(R.id.ll_nick_id);
        tvNickIdPrefix = (TextView) findViewById(R.id.tv_nick_id_prefix);
        tvNickId = (TextView) findViewById(R.id.tv_nick_id);

        mTopThreeView = (ProTopRankView) findViewById(R.id.top_three_view);
        mTopThreeView.setLiveMessageListener(this);

        mLevelUpView = (LevelUpView) $(R.id.level_up_view);

        tvGuardCount1 = (TextView) findViewById(R.id.tv_guard_count_1);
        tvGuardCount2 = (TextView) findViewById(R.id.tv_guard_count_2);
        // tvGuardCount2 is assumed present whenever tvGuardCount1 is.
        if (tvGuardCount1 != null) {
            tvGuardCount1.setOnClickListener(this);
            tvGuardCount2.setOnClickListener(this);
        }

        vfGiftCount = (ViewFlipper) findViewById(R.id.vf_gift_count);
        // tvGiftCountTotal is used without a null check, unlike the other gift count views.
        tvGiftCountTotal = (TextView) $(R.id.tv_gift_count_total);
        tvGiftCountTotal.setOnClickListener(this);
        tvGiftCountWeek = (TextView) $(R.id.tv_gift_count_week);
        rlGiftCount = (RelativeLayout) $(R.id.rl_gift_count);

        mWeekStarView = (WeekStarView) findViewById(R.id.fl_zhouxing);
        tvGiftWeekStarRank = (TextView) $(R.id.tv_zhouxing_rank);

        // tvGiftCountWeek and tvGiftWeekStarRank are assumed present whenever vf_gift_count
        // exists.
        if (vfGiftCount != null) {
            vfGiftCount.setOnClickListener(this);
            tvGiftCountWeek.setOnClickListener(this);
            tvGiftWeekStarRank.setOnClickListener(this);
        }

        tvNobleCount = (TextView) findViewById(R.id.tv_noble_count);
        if (tvNobleCount != null) {
            tvNobleCount.setOnClickListener(this);
        }

        mOnlineUserRecyclerView = (CustomFadingEdgeRecyclerView) findViewById(R.id.live_online_user);
        llTipsFollowAnchor = (LinearLayout) findViewById(R.id.tips_follow);

        flLayoutContent = (FrameLayout) findViewById(R.id.layout_content);
        // mScrollView and flLayoutContent refer to the same view.
        mScrollView = flLayoutContent;
        btnCloseScroll = (ImageView) findViewById(R.id.btn_close_scroll);
        // btn_close_scroll is optional. When present it gets a top margin so it clears a
        // transparent status bar.
        if (btnCloseScroll != null) {
            btnCloseScroll.setOnClickListener(this);
            AppUtils.addSupportForTransparentStatusBarMargin(btnCloseScroll);
        }

        tvStat = (TextView) findViewById(R.id.tv_stat);
        if (tvStat != null) {
            tvStat.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true marks the long press as handled, so no click follows it.
                    AppUtils.copyToClipboard(LiveBaseActivity.this.getActivity(), tvStat.getText().toString());
                    return true;
                }
            });
        }

        // This and the volume controller are offset for the transparent status bar.
        View adjustContain = findViewById(R.id.adjust_contain);
        AppUtils.addSupportForTransparentStatusBar(adjustContain);
        AppUtils.addSupportForTransparentStatusBarMargin(mVolumeControllerView);

        String mode = DeviceUtils.getDeviceModel();
        // The fading edge is turned off only when the model string contains "Meitu" or "meitu".
        // Other casings keep it on.
        mRecyclerView.setVerticalFadingEdgeEnabled(!(mode.contains("Meitu") || mode.contains("meitu")));

        mFreeGiftView = (FreeGiftView) findViewById(R.id.ll_free_gift);
        mFreeGiftView.setOnClickListener(this);
        // The free gift button starts disabled and stays that way until something else enables it.
        mFreeGiftView.setEnabled(false);

        // Presenters are created only after every view field above is assigned. Anything a
        // presenter reads from this activity while it is being constructed is therefore already
        // bound. Moving these lines earlier would expose unassigned fields.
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
}
