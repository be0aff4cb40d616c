/*
 * Runs the one-to-one paid video or audio call screen between an anchor and a user, from dialing
 * or ringing through the connected call to closing. A websocket presenter holds the call state
 * (roles, call type, accepter, on-call, round id) and drives the activity through public callbacks
 * such as onPrepareMic, onMicConnected, onMicDisconnected, onBalanceAlert and onUpdateCallData. A
 * mic presenter owns the real-time engine and remote video views, and a pay presenter checks the
 * balance. The local camera renders into a texture view, optionally through a beauty renderer, and
 * each drawn frame goes to the mic presenter. initData relies on the presenters created in
 * initView, and while waiting the other party's gallery images or a looping cached video run
 * behind the controls until the call connects.
 */
package qsbk.app.live.ui.adventure;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.cytatro.statsdk.StatSDK;

import io.agora.rtc.RtcEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.Adventure;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.AudioManagerUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.DateUtil;
import qsbk.app.core.utils.DeviceUtils;
import qsbk.app.core.utils.FileUtils;
import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.Md5Utils;
import qsbk.app.core.utils.NetworkUtils;
import qsbk.app.core.utils.NotificationUtils;
import qsbk.app.core.utils.PermissionUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.ReviewUtils;
import qsbk.app.core.utils.SdcardUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.utils.VideoConfigInfoUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.core.widget.SimpleDialog;
import qsbk.app.core.widget.VolumeControllerView;
import qsbk.app.live.R;
import qsbk.app.live.adapter.AdventureMessageAdapter;
import qsbk.app.live.adapter.BeautyFilterAdapter;
import qsbk.app.live.adapter.EffectRecyclerAdapter;
import qsbk.app.live.faceu.Auth;
import qsbk.app.live.faceu.FURenderer;
import qsbk.app.live.faceu.OnDrawFrameListener;
import qsbk.app.live.model.Live1v1GameRequestMessage;
import qsbk.app.live.model.LiveBalanceMessage;
import qsbk.app.live.model.LiveBeautyFilter;
import qsbk.app.live.model.LiveDialRequestMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.presenter.AdventureMicPresenter;
import qsbk.app.live.presenter.AdventureWebSocketPresenter;
import qsbk.app.live.presenter.PayPresenter;
import qsbk.app.live.receiver.PhoneStateReceiver;
import qsbk.app.live.ui.helper.LiveHelper;
import qsbk.app.live.ui.mic.MicConnectBaseActivity;
import qsbk.app.live.utils.PopWindowUtil;
import qsbk.app.live.widget.AdventureUserCardDialog;
import qsbk.app.live.widget.CircleProgressView;
import qsbk.app.live.widget.CountDownProgressBar;
import qsbk.app.live.widget.NumberAnimTextView;
import qsbk.app.live.widget.gift.GiftBox;
import qsbk.app.live.widget.live.LivePermissionDialog;
import qsbk.app.live.widget.live.LivePushBeautyDialog;
import qsbk.app.live.widget.vip.VipHeadView;
import qsbk.app.ye.videotools.camera.CameraHelper;
import qsbk.app.ye.videotools.camera.CameraLoader;
import qsbk.app.ye.videotools.camera.CameraRender;
import qsbk.app.ye.videotools.player.VideoPlayer;

/**
 * Serves as the call screen for both roles; it also receives view clicks and touches, camera
 * surface events, drawn frame textures, beauty effect picks, gift box actions and phone-state
 * changes.
 */
public class AdventureActivity extends MicConnectBaseActivity implements View.OnClickListener,
		View.OnTouchListener, CameraRender.SurfaceListener, OnDrawFrameListener,
		EffectRecyclerAdapter.OnEffectActivatedListener, GiftBox.GiftBoxListener, PhoneStateReceiver.OnPhoneStateListener {
	private final static String TAG = AdventureActivity.class.getSimpleName();

	private TextView tvCallDuration;
	private TextureView mCameraView;
    private CameraLoader mCamera;
    private int frontCameraId;
    private CameraRender mRenderer;
	private RecyclerView mRecyclerView;
	private AdventureMessageAdapter mAdapter;
	/**
	 * Chat messages shown in the list; the adapter is built on this same list, so entries are
	 * appended by showLiveMessage and cleared by onMicDisconnected.
	 */
	private List<LiveMessage> mItems = new ArrayList<>();
    private AdventureUserCardDialog mUserCardDialog;
	private GiftBox mGiftBox;
	private Surface mSurface;

	private FrameLayout mScrollView;
	/**
	 * Raw touch coordinates used by onTouch for the horizontal swipe; lastX and lastY are reset to
	 * 0 on ACTION_UP, and 0 is then read as "no previous point".
	 */
	private int lastX, lastY, downX, downY;
	/**
	 * Delta of the last move event; its sign is compared with the next delta to spot a change of
	 * swipe direction.
	 */
	private int offsetX, offsetY;
	/**
	 * Bound for the swipe container's scroll and the basis of the quarter-width snap threshold in
	 * onTouch.
	 */
	public int mScreenWidth = WindowUtils.getScreenWidth();

	/**
	 * Whether local video is sent; recomputed from role, call type and the saved switch in
	 * initUserInfo and onCameraSwitchChanged, and toggled by the blur button.
	 */
	private boolean mCameraOpen = true;
	private boolean mAudioOpen = true;
	private boolean mSpeakerOpen = true;
	private CameraHelper mCameraHelper;
	/**
	 * Ticks once a second while on call. Elapsed seconds come from mMicConnectedTime, and the ring
	 * shows the seconds within the current minute; for example, 125 s elapsed gives 125 % 60 = 5.
	 */
	private Runnable mRefreshCallDurationRunnable = new Runnable() {
		@Override
		public void run() {
			long duration = (System.currentTimeMillis() - mMicConnectedTime) / 1000;
			String durationString = DateUtil.formatDuration(duration);
			tvCallDuration.setText(getString(R.string.adventure_talk_duration, durationString));
			tvUserDuration.setText(getString(R.string.adventure_talk_duration, durationString));
			tvTipsBig.setText(durationString);

			long seconds = duration % 60;
			mProgressView.setProgress(seconds);
			// At second 59 the ring is filled to 60 and pulses for 400 ms; the "anim" tag marks a
			// running pulse so another tick cannot start a second one until onAnimationEnd clears
			// it.
			if (seconds >= 59 && mProgressView.getTag() == null) {
				mProgressView.setProgress(60);
				mProgressView.setTag("anim");
				ObjectAnimator anim1 = ObjectAnimator.ofFloat(mProgressView, View.SCALE_X, 1f, 1.3f, 1f);
				ObjectAnimator anim2 = ObjectAnimator.ofFloat(mProgressView, View.SCALE_Y, 1f, 1.3f, 1f);
				AnimatorSet set = new AnimatorSet();
				set.playTogether(anim1, anim2);
				set.setDuration(400);
				set.start();
				set.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						mProgressView.setTag(null);
					}
				});
			}

			// The loop reschedules itself only while the presenter reports an active call; once
			// the call ends it stops, and onUpdateCallData starts it again.
			if (mWebSocketPresenter.isOnCall()) {
				postDelayed(this, 1000);
			}
		}
	};

    /**
     * Carousel position in the other party's gallery; -1 means a fresh start, where both image
     * views are filled at once without fading.
     */
    private int mRefreshGalleryIndex = -1;
    /**
     * Fills the background behind the waiting UI with the other party's media: a fading gallery
     * carousel when they have images but no video, otherwise a blurred avatar plus a looping video
     * when a URL is known.
     */
    private Runnable mRefreshAvatarBackgroundRunnable = new Runnable() {
        @Override
        public void run() {
			User user;
			if (!isAnchor()) {
				user = mWebSocketPresenter.getAnchor();
			} else {
				user = mWebSocketPresenter.getUser();
			}
			// The two stacked views swap roles by index parity, so the view faded in last time is
			// the one faded out next. At index 1, "out" fades to 0 and "in" fades to 1; at index 2
			// they reverse.
			final SimpleDraweeView imageView1 = findViewById(Math.abs(mRefreshGalleryIndex) % 2 == 1 ? R.id.image_carousel_out : R.id.image_carousel_in);
			final SimpleDraweeView imageView2 = findViewById(Math.abs(mRefreshGalleryIndex) % 2 == 1 ? R.id.image_carousel_in : R.id.image_carousel_out);
			// When local video is on and this side dialed, its own camera preview fills the
			// screen, so the background views are hidden.
			if (mCameraOpen && !mWebSocketPresenter.isAccepter()) {
				mTextureView.setVisibility(View.GONE);
				imageView1.setVisibility(View.GONE);
				imageView2.setVisibility(View.GONE);
			} else {
				imageView1.setVisibility(View.VISIBLE);
				if (!user.hasVideoUrls() && user.hasGalleryUrls()) {
					mTextureView.setVisibility(View.GONE);
					imageView2.setVisibility(View.VISIBLE);
					// On a fresh start getNextShowUrl runs twice: the first view gets the avatar
					// (index -1 resets to 0) and the second gets gallery entry 0 (index becomes
					// 1).
					if (mRefreshGalleryIndex == -1) {
						imageView1.setImageURI(getNextShowUrl(user));
						imageView2.setImageURI(getNextShowUrl(user));
					} else {
						final User showUser = user;
						ObjectAnimator anim1 = ObjectAnimator.ofFloat(imageView1, View.ALPHA, 1, 0);
						ObjectAnimator anim2 = ObjectAnimator.ofFloat(imageView2, View.ALPHA, 0, 1);
						AnimatorSet set = new AnimatorSet();
						set.playTogether(anim1, anim2);
						set.setDuration(1500);
						// The view that just faded out is loaded with the next URL only after the
						// 1.5 s fade ends, so the swap is never visible.
						set.addListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								imageView1.setImageURI(getNextShowUrl(showUser));
							}
						});
						set.start();
					}
					// The carousel repeats every 4 s; it is stopped by
					// clearRefreshAvatarBackgroundTimer when the call connects or drops.
					postDelayed(this, 4000);
				} else {
					imageView2.setVisibility(View.GONE);
					String avatar = user.getAvatarOriginUrl();
					AppUtils.getInstance().getImageProvider().loadBlurImage(
							imageView1, avatar, 5, 20);

					// A random video URL is chosen on each run; mVideoUrl is kept when the user
					// has no videos, so an earlier choice can still play.
					if (user.hasVideoUrls()) {
						mVideoUrl = user.getRandomVideoUrl();
					}
					if (!TextUtils.isEmpty(mVideoUrl)) {
						mTextureView.setVisibility(View.VISIBLE);
						// The video texture may not have a surface yet, so playback is retried
						// once after 500 ms; playVideo only starts playback when a surface exists.
						if (mSurface != null) {
							playVideo();
						} else {
							postDelayed(new Runnable() {
								@Override
								public void run() {
									playVideo();
								}
							}, 500);
						}
					} else {
						mTextureView.setVisibility(View.GONE);
					}
				}
			}
		}

        // Returns the avatar whenever the index is outside the gallery and resets it to 0;
        // otherwise it returns the entry and advances. With three gallery URLs the sequence is
        // avatar, 0, 1, 2, then avatar again.
        private String getNextShowUrl(User user) {
            String url;
            if (mRefreshGalleryIndex < 0 || mRefreshGalleryIndex >= user.gallery_urls.size()) {
                url = user.getAvatarOriginUrl();
                mRefreshGalleryIndex = 0;
            } else {
                url = user.gallery_urls.get(mRefreshGalleryIndex);
                mRefreshGalleryIndex ++;
            }
            return url;
        }
    };

    /**
     * URL of the background video currently chosen; its MD5 names both the cache file and the
     * finished file on external storage.
     */
    private String mVideoUrl;
    private VideoPlayer mVideoPlayer;
    /**
     * Set once the player has been given a source, so later calls to playVideo do not set it up
     * again.
     */
    private boolean mVideoStarted;
    /**
     * Set by the completion callback; releaseVideoPlayer then moves the cache file to the final
     * name so later plays read it locally.
     */
    private boolean mVideoCacheComplete;
    /**
     * True after the player starts; playVideo and onPrepared use it to hide the image carousel.
     */
    private boolean mVideoPlaying;
    /**
     * Time of the last beauty setting change; statBeautyParams measures the interval from it.
     */
    private long lastTime = System.currentTimeMillis();
	private ValueAnimator mBalanceAlertAnimator;
    /**
     * Output size handed to the camera renderer in initCamera.
     */
    private int mVideoOutputWidth = 320;
    private int mVideoOutputHeight = 568;
    private TextureView mTextureView;
    private FURenderer fuRenderer;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private ObjectAnimator mWaitingBgObjectAnimator;
    /**
     * Wall-clock time the call is treated as having started; onUpdateCallData backdates it from
     * the server-reported duration.
     */
    private long mMicConnectedTime;
    private GiftData mCurrentGift;
    private PayPresenter mPayPresenter;
    private FrameLayout mSurfaceViewContainer1;
    private AdventureWebSocketPresenter mWebSocketPresenter;
    private TextView tvUserDuration;
	private CircleProgressView mProgressView;
	private LinearLayout llAction;
	private LivePushBeautyDialog mBeautyDialog;
	public String mFrom;
	private FrameAnimationView btnFollowAnchor;
	private PhoneStateReceiver mPhoneStateReceiver;
	private AdventureMicPresenter mMicPresenter;
	public Adventure mAdventure;
	private CountDownProgressBar progressBar;
	private CountDownProgressBar progressBarBig;
	private NumberAnimTextView tvNickId;
	private TextView tvTips;
	private TextView tvTipsBig;
	private TextView tvPriceTips;
	private VolumeControllerView mVolumeControllerView;
	public SimpleDraweeView ivBackground;

	/**
	 * Starts the call screen only when storage, camera and microphone permissions are all granted;
	 * otherwise it shows the permission dialog and returns. An online anchor with a target author
	 * first asks the server whether the call is valid and starts only from onSuccess, without the
	 * "from" extra; every other caller starts it directly.
	 */
	public static void launch(final Context context, final Adventure adventure, final int callType, final String from) {
		if (!PermissionUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				|| !PermissionUtils.checkPermission(context, Manifest.permission.CAMERA)
				|| !PermissionUtils.checkPermission(context, Manifest.permission.RECORD_AUDIO)) {
			LivePermissionDialog.show(context, context.getString(R.string.user_1v1_video), false, 0);
			return;
		}

		if (AdventureWebSocketPresenter.isOnlineAnchor() && adventure != null && adventure.author != null) {
			NetRequest.getInstance().get(UrlConstants.ADVENTURE_CALL_VALID, new Callback() {
				@Override
				public Map<String, String> getParams() {
					Map<String, String> params = new HashMap<>();
					params.put("source_id", String.valueOf(AppUtils.getInstance().getUserInfoProvider().getUserId()));
					params.put("source", String.valueOf(AppUtils.getInstance().getUserInfoProvider().getUserOrigin()));
					params.put("query_source_id", String.valueOf(adventure.author.getOriginId()));
					params.put("query_source", String.valueOf(adventure.author.getOrigin()));
					return params;
				}

				@Override
				public void onSuccess(JSONObject jo) {
					Intent intent = new Intent();
					intent.setClass(context, AdventureActivity.class);
					intent.putExtra("adventure", adventure);
					intent.putExtra("callType", callType);
					// FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the screen;
					// BROUGHT_TO_FRONT pairs with onNewIntent when an instance already exists.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					context.startActivity(intent);
				}
			});
		} else {
			Intent intent = new Intent();
			intent.setClass(context, AdventureActivity.class);
			intent.putExtra("adventure", adventure);
			intent.putExtra("callType", callType);
			intent.putExtra("from", from);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        final Window window = getWindow();
        // The screen stays on for the whole call, and the black decor view shows behind the
        // transparent window background.
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
        		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.setBackgroundDrawableResource(R.color.transparent);
        window.getDecorView().setBackgroundColor(Color.BLACK);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.live_adventure_activity;
	}

	/**
	 * A launch delivered to the existing instance re-runs initData with the new extras, so roles
	 * and call type are rebuilt for the new call.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initData(intent);
    }
    
	/**
	 * Binds views and listeners, creates the three presenters, then sets up the message list,
	 * camera and keyboard handling; initData runs after this and uses these presenters.
	 */
	@Override
	protected void initView() {
        AppUtils.addSupportForTransparentStatusBarMargin(findViewById(R.id.ll_user_info));
        AppUtils.addSupportForTransparentStatusBarMargin(findViewById(R.id.ll_anchor_info));
        AppUtils.addSupportForTransparentStatusBarMargin(findViewById(R.id.container_waiting));
        AppUtils.addSupportForTransparentStatusBarMargin(findViewById(R.id.surfaceViewContainer2));
        mVolumeControllerView = findViewById(R.id.vc);
        AppUtils.addSupportForTransparentStatusBarMargin(mVolumeControllerView);

        mCameraView = findViewById(R.id.textureview);
        mCameraView.setOnClickListener(this);
        mCameraView.setOnTouchListener(this);
        mSurfaceViewContainer1 = $(R.id.surfaceViewContainer1);
        mSurfaceViewContainer1.setOnClickListener(this);
        mSurfaceViewContainer1.setOnTouchListener(this);
        mTextureView = findViewById(R.id.texture_view);
        // Surface for the background video texture; playVideo needs mSurface and its size, and
        // when the texture is destroyed the surface and the player are both released.
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                mSurface = new Surface(surface);
                mSurfaceWidth = width;
                mSurfaceHeight = height;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {}

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }
                releaseVideoPlayer();
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {}
        });
        findViewById(R.id.container_waiting).setOnClickListener(this);
        findViewById(R.id.container_waiting).setOnTouchListener(this);
        findViewById(R.id.tv_report).setOnClickListener(this);
        findViewById(R.id.tv_follow).setOnClickListener(this);
        findViewById(R.id.tv_follow_user).setOnClickListener(this);
        btnFollowAnchor = findViewById(R.id.tv_follow_big);
        // The big follow button plays a frame animation from assets once, not in a loop;
        // followAnchor starts it.
        btnFollowAnchor.setFramesInAssets("adventure_follow");
        btnFollowAnchor.loop(false);
        btnFollowAnchor.setOnClickListener(this);
        btnFollowAnchor.setImageResource(R.drawable.ic_adventure_unfollow);
        findViewById(R.id.iv_switch_camera).setOnClickListener(this);
        findViewById(R.id.iv_beauty).setOnClickListener(this);
        findViewById(R.id.iv_blur).setOnClickListener(this);
        findViewById(R.id.iv_speaker).setOnClickListener(this);
        findViewById(R.id.iv_mute).setOnClickListener(this);
		ivBackground = findViewById(R.id.iv_background);
        tvNickId = findViewById(R.id.tv_nick_id);
        tvCallDuration = findViewById(R.id.tv_call_duration);
        progressBar = findViewById(R.id.progress_bar);
        tvUserDuration = findViewById(R.id.tv_user_duration);
        tvTips = findViewById(R.id.tv_tips);
        tvPriceTips = findViewById(R.id.tv_price_tips);
		tvTipsBig = findViewById(R.id.tv_tips_big);
		progressBarBig = findViewById(R.id.progress_bar_big);
		mProgressView = findViewById(R.id.progress_view);
		llAction = findViewById(R.id.ll_action);
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_gift).setOnClickListener(this);
        findViewById(R.id.btn_game).setOnClickListener(this);
		findViewById(R.id.tv_camera_switch).setOnClickListener(this);
        findViewById(R.id.btn_handoff).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
		findViewById(R.id.tv_connect).setOnClickListener(this);
		mGiftBox = $(R.id.gift_box);
		mGiftBox.setGiftType(3);
		mGiftBox.setGiftBoxListener(this);

		// The activity is passed to each presenter, which calls back into its public methods such
		// as onPrepareMic and onMicConnected.
		mMicPresenter = new AdventureMicPresenter(this);
		mWebSocketPresenter = new AdventureWebSocketPresenter(this);
		mPayPresenter = new PayPresenter(this);

		cancelAdventureNotification();

        if (ReviewUtils.isInReview) {
        	tvNickId.setVisibility(View.GONE);
        	findViewById(R.id.btn_gift).setVisibility(View.GONE);
		}

        initMessageList();
        initCamera();
		initKeyboardEvents();

		// 电话接听相关
		IntentFilter intentFilter = new IntentFilter();
		// Incoming phone calls reach onCallOffHook, which ends this call; the receiver is
		// unregistered in onDestroy.
		intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		mPhoneStateReceiver = new PhoneStateReceiver(this);
		registerReceiver(mPhoneStateReceiver, intentFilter);
	}

	/**
	 * Sends the selected gift to the anchor over the websocket; the last argument is 0 when the
	 * gift box pays with diamonds and 1 otherwise. Afterwards the topmost overlay, normally the
	 * gift box, is dismissed.
	 */
	private void onSendGift() {
		User user = mWebSocketPresenter.getAnchor();
		if (user != null) {
			mWebSocketPresenter.sendMessage(LiveMessage.createGiftMessage(mWebSocketPresenter.getLoginUser().getOriginId(),
					mCurrentGift.gd, user.getOrigin(), user.getOriginId(), mGiftBox.isUsingDiamond() ? 0 : 1));
		}
		onInterceptBackEvent();
	}

	@Override
	protected void initData() {
		initData(getIntent());
	}

	protected void initData(Intent intent) {
		// Any running live-room screen is stopped and the grade dialog closed before this call's
		// state is set up.
		LiveHelper.stopLivingActivity();
		mWebSocketPresenter.closeGradeDialog(true);

		// Defaults apply when the intent is null: video-type 1 and a call not dialed by an anchor.
		int callType = 1;
		boolean anchorDial = false;
		if (intent != null) {
            mAdventure = (Adventure) intent.getSerializableExtra("adventure");
            callType = intent.getIntExtra("callType", 1);
			anchorDial = intent.getBooleanExtra("anchorDial", false);
			mFrom = intent.getStringExtra("from");
		}

		initDataNext(callType, anchorDial);
	}

	/**
	 * Decides roles and room, then validates the target, finishing the activity with a toast on
	 * each failure. An online anchor joins its configured room and talks to the adventure author
	 * as the user; anyone else joins the adventure's room and talks to its author as the anchor.
	 */
	private void initDataNext(int callType, boolean anchorDial) {
		// 检查登录
		if (!AppUtils.getInstance().getUserInfoProvider().isLogin()) {
			ToastUtil.Short(R.string.user_not_login);
			finish();
			return;
		}

		// 检查网络
		if (!NetworkUtils.getInstance().isNetworkAvailable()) {
			ToastUtil.Short(R.string.network_not_well);
			finish();
			return;
		}

		final boolean onlineAnchor = AdventureWebSocketPresenter.isOnlineAnchor();
		// This side only answers when no adventure was passed, meaning an incoming call, or when
		// an anchor dialed; for example, a user opening an anchor's adventure gets accepter false
		// and dials.
		final boolean accepter = mAdventure == null ? true : anchorDial;

		if (onlineAnchor) {
			// An online anchor cannot call another anchor.
			if (mAdventure != null && mAdventure.is1v1Anchor()) {
				ToastUtil.Short(R.string.call_error_anchor_not_disabled);
				finish();
				return;
			}

			LiveRoom room = AdventureWebSocketPresenter.getLiveRoomFromConfig();
			mWebSocketPresenter.initWebSocket(room, true);
			if (mAdventure != null && mAdventure.author != null) {
				mWebSocketPresenter.setUser(mAdventure.author);
			}
			mWebSocketPresenter.setAnchor(mWebSocketPresenter.getLoginUser());

        } else {
			// An existing socket connection is closed before the target room is joined.
			if (mWebSocketPresenter.isConnected()) {
				mWebSocketPresenter.disconnect();
			}
			if (mAdventure == null) {
				finish();
				return;
			}
			if (mAdventure.is1v1Anchor()) {
				// Status 0 means the target anchor is offline; a busy anchor cannot take the call
				// either.
				if (mAdventure.status == 0) {
					ToastUtil.Short(R.string.call_error_anchor_not_online);
					finish();
					return;
				} else if (mAdventure.isBusy()) {
					ToastUtil.Short(R.string.call_error_anchor_is_busy);
					finish();
					return;
				}
			} else if (!anchorDial) {
				// The target is not an anchor and did not dial; the toast depends on whether this
				// account is itself an anchor.
				if (AdventureWebSocketPresenter.is1v1Anchor()) {
					ToastUtil.Short(R.string.call_error_anchor_not_open);
				} else {
					ToastUtil.Short(R.string.call_error_anchor_not_auth);
				}
				finish();
				return;
			}

			LiveRoom room = new LiveRoom(mAdventure.room_id);
			mWebSocketPresenter.initWebSocket(room, false);
			if (mAdventure.author != null) {
				mWebSocketPresenter.setAnchor(mAdventure.author);
			}
			mWebSocketPresenter.setUser(mWebSocketPresenter.getLoginUser());
        }

		// Call type and accepter are set after the roles because initUserInfo reads all of them.
		mWebSocketPresenter.setCallType(callType);
		mWebSocketPresenter.setAccepter(accepter);

		initUserInfo();
	}

	/**
	 * Asks the user to complete identity verification; both buttons end the call, and the positive
	 * one opens the verification flow first. The dialog is only shown when the activity is a
	 * FragmentActivity.
	 */
	public void showGoAuthDialog(final Activity activity) {
		SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
			@Override
			public void onPositiveActionClicked(DialogFragment fragment) {
				super.onPositiveActionClicked(fragment);
				AppUtils.getInstance().getUserInfoProvider().toAuth(activity);
				doClose();
			}

			@Override
			public void onNegativeActionClicked(DialogFragment fragment) {
				super.onNegativeActionClicked(fragment);
				doClose();
			}
		};
		builder.message(activity.getString(R.string.auth_verify_ask_for))
				.positiveAction(activity.getString(R.string.auth_verify_to_do))
				.negativeAction(activity.getString(R.string.setting_cancel));
		if (activity instanceof FragmentActivity) {
			AppUtils.showDialogFragment(((FragmentActivity) activity), builder);
		}
	}

	private void initMessageList() {
		mScrollView = $(R.id.scroll_view);
		mRecyclerView = findViewById(R.id.recyclerview);
		mRecyclerView.setOnTouchListener(this);
		String model = DeviceUtils.getDeviceModel();
		// The vertical fading edge is turned off for device models whose name matches this check.
		mRecyclerView.setVerticalFadingEdgeEnabled(!(model.contains("Meitu") || model.contains("meitu")));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		// Stacking from the end keeps the newest messages at the bottom of the list.
		layoutManager.setStackFromEnd(true);
		mRecyclerView.setLayoutManager(layoutManager);
		mAdapter = new AdventureMessageAdapter(this, mItems);
		mRecyclerView.setAdapter(mAdapter);

		String detailNetType=NetworkUtils.getInstance().getNetworkDetailType();
		// Warns once when the active network is not reported as WiFi.
		if(detailNetType!=null&&!detailNetType.equals("WiFi")&&NetworkUtils.getInstance().isNetworkAvailable()){
			ToastUtil.Short(R.string.netstate_mobile);
		}

		// Rebuilds the gift panel when the video config refresh succeeds; the callback is cleared
		// in onDestroy so it cannot reach a destroyed screen.
		VideoConfigInfoUtil.instance().setUpdateConfigCallback(new ConfigInfoUtil.UpdateConfigCallback() {
			@Override
			public void onSuccess() {
				if (mGiftBox != null) {
					mGiftBox.initGiftView();
				}
			}
		});
		VideoConfigInfoUtil.instance().updateConfigInfo(true);
	}

    private void initCamera(){
		mRenderer = new CameraRender(this);
		mCameraView.setSurfaceTextureListener(mRenderer);
		mRenderer.setTextureView(mCameraView, true, mVideoOutputWidth, mVideoOutputHeight);

		mCameraHelper = new CameraHelper(this);
		// hasFrontCamera returns -1 when there is none, so camera 0 is used instead; frontCameraId
		// is also the reference for the mirror flag when switching cameras.
		frontCameraId = mCameraHelper.hasFrontCamera();
		if(frontCameraId == -1){
			frontCameraId = 0;
		}
    	// The loader only opens the camera later, in onSurfaceTextureAvailable.
    	mCamera = new CameraLoader(frontCameraId, mCameraHelper, mRenderer, getMainLooper());
		mCamera.setLiveFlag();
	}

	@Override
	public void onGiftItemClick(GiftData gc) {
		mCurrentGift = gc;
	}

	/**
	 * Users who cannot afford the selected gift get the pay dialog with closeIfCancel false, so
	 * cancelling keeps the call; anchors skip the balance check. A gift is only sent when it is
	 * marked selected and a logged-in user exists.
	 */
	@Override
	public void doSendGift() {
		if (mCurrentGift != null) {
			if (isInsufficientBalance(mCurrentGift.pr) && !isAnchor()) {
        		showToPayDialog(false);
        	} else {
	        	if (mCurrentGift.selected) {
	        		if (AppUtils.getInstance().getUserInfoProvider().getUser() != null) {
						onSendGift();
					}
	        	}
        	}
		}
	}

	public boolean isInsufficientBalance(long price) {
		return mPayPresenter.isInsufficientBalance(price);
	}

	public void showToPayDialog() {
		showToPayDialog(true);
	}

	/**
	 * Does nothing in review mode. Otherwise the dialing countdowns are hidden and the message is
	 * chosen: the accepter sees the call-specific text, and the dialer sees the hint variant when
	 * cancelling should not close. Cancelling ends the call only when closeIfCancel is true.
	 */
	public void showToPayDialog(final boolean closeIfCancel) {
		if (ReviewUtils.isInReview) {
			return;
		}

		progressBar.setVisibility(View.GONE);
		progressBarBig.setVisibility(View.GONE);

		int contentStr = R.string.live_balance_not_sufficient;
		int btnRes = R.string.live_charge;
		if (mWebSocketPresenter.isAccepter()) {
			contentStr = R.string.adventure_balance_not_sufficient;
			btnRes = R.string.adventure_charge;
		} else if (!closeIfCancel) {
			contentStr = R.string.live_balance_not_sufficient_hint;
		}
		mPayPresenter.showToPayDialog(contentStr, btnRes, null, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (closeIfCancel) {
					doClose();
				}
			}
		});
	}

	@Override
	public void toPayActivity() {
		mPayPresenter.toPayActivity();
	}

	public boolean isAnchor() {
		return mWebSocketPresenter.isAnchor();
	}

	/**
	 * Resynchronises the timer with the server: the duration is in seconds, so 90 moves
	 * mMicConnectedTime to now minus 90000 ms and the ticker continues from there. An anchor's
	 * counter also shows popularity and coupons.
	 */
	public void onUpdateCallData(long duration, long popularity, long coupon) {
		String durationString = DateUtil.formatDuration(duration);
		tvCallDuration.setText(getString(R.string.adventure_talk_duration, durationString));
		tvUserDuration.setText(getString(R.string.adventure_talk_duration, durationString));
		mProgressView.setProgress(duration % 60);
		mMicConnectedTime = System.currentTimeMillis() - duration * 1000;
		tvTipsBig.setText(durationString);
		postDelayed(mRefreshCallDurationRunnable);
		if (isAnchor()) {
			tvNickId.setNumberString(String.valueOf(popularity), String.valueOf(coupon));
		}
	}

	/**
	 * Only positive prices overwrite the stored ones; zero or negative values keep the previous
	 * price.
	 */
	public void onUpdateAdventureData(int price, int audioPrice) {
		if (mAdventure != null) {
			if (price > 0) {
				mAdventure.price = price;
			}
			if (audioPrice > 0) {
				mAdventure.audio_price = audioPrice;
			}
		}
	}

	public void showLiveMessage(LiveMessage liveMessage) {
        // The whole list is refreshed and then scrolled to the newest message, which is at index
        // size - 1.
        mItems.add(liveMessage);
		mAdapter.notifyDataSetChanged();
		mRecyclerView.smoothScrollToPosition(mItems.size() - 1);
	}

	/**
	 * Stores the new balance and package coins for the logged-in user and updates the gift box
	 * through a posted runnable; a message without content changes nothing.
	 */
	public void onBalanceUpdate(LiveMessage message) {
		LiveBalanceMessage balanceMessage = (LiveBalanceMessage) message;
		if (balanceMessage.getLiveMessageContent() != null) {
			final long balance = balanceMessage.getBalance();
			final long packageCoin = balanceMessage.getPackageCoin();
			AppUtils.getInstance().getUserInfoProvider().setBalance(balance, packageCoin);
			postDelayed(new Runnable() {
				@Override
				public void run() {
					mGiftBox.setBalanceView(balance, packageCoin);
				}
			});
		}
	}

	/**
	 * Shows the low-balance countdown. Any previous panel is hidden and its countdown cancelled
	 * first; then the panel slides in from the right in 600 ms and counts from duration to 0 over
	 * duration seconds, so 30 gives a 30 s countdown. The charge button appears only for users.
	 */
	public void onBalanceAlert(final long duration, final String content) {
		if (ReviewUtils.isInReview) {
			return;
		}
		setBalanceAlertVisibility(View.INVISIBLE);
		if (mBalanceAlertAnimator != null) {
			mBalanceAlertAnimator.cancel();
		}

		final CircleProgressView progressView = findViewById(R.id.progress);
		progressView.setMaxProgress((int) duration);
		final TextView tvDuration = findViewById(R.id.tv_duration);
		tvDuration.setText(String.valueOf(duration));
		((TextView) findViewById(R.id.tv_content)).setText(content);
		View btnCharge = findViewById(R.id.btn_charge);
		btnCharge.setVisibility(isAnchor() ? View.GONE : View.VISIBLE);
		btnCharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toPayActivity();
			}
		});
		postDelayed(new Runnable() {
			@Override
			public void run() {
				final View view = findViewById(R.id.container_balance_alert);
				int screenWidth = WindowUtils.getScreenWidth();
				ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, screenWidth, 0f);
				objectAnimator.setDuration(600);
				objectAnimator.setInterpolator(new LinearInterpolator());
				objectAnimator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						setBalanceAlertVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// The countdown starts only after the slide-in ends, and its reference is
						// kept so a new alert or a successful payment can cancel it.
						mBalanceAlertAnimator = ValueAnimator.ofInt((int) duration, 0);
						mBalanceAlertAnimator.setDuration(duration * 1000);
						mBalanceAlertAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								int value = (Integer) animation.getAnimatedValue();
								progressView.setProgress(value);
								tvDuration.setText(String.valueOf(value));
							}
						});
						mBalanceAlertAnimator.addListener(new AnimatorListenerAdapter() {
							// cancel() also leads to onAnimationEnd, so this flag tells a real
							// timeout apart from a cancellation.
							private boolean isCanceled = false;

							@Override
							public void onAnimationCancel(Animator animation) {
								isCanceled = true;
							}

							@Override
							public void onAnimationEnd(Animator animation) {
								// When the time runs out, a user still on call is disconnected; an
								// anchor only has the panel hidden.
								if (!isAnchor() && !isCanceled && mWebSocketPresenter.isOnCall()) {
									doClose();
								} else if (isAnchor()) {
									setBalanceAlertVisibility(View.INVISIBLE);
								}
							}
						});
						mBalanceAlertAnimator.start();
					}
				});
				objectAnimator.start();
			}
		});
	}

    /**
     * The list's bottom margin is 120 dp while the panel shows and 62 dp otherwise, so messages
     * are not drawn under it.
     */
    public void setBalanceAlertVisibility(int visibility) {
		final View view = findViewById(R.id.container_balance_alert);
		view.setVisibility(visibility);

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRecyclerView.getLayoutParams();
		if (visibility == View.VISIBLE) {
			params.bottomMargin = WindowUtils.dp2Px(120);
		} else {
			params.bottomMargin = WindowUtils.dp2Px(62);
		}
		mRecyclerView.setLayoutParams(params);
	}

    private void initFaceU() {
		// The beauty renderer is only created for video calls with a camera renderer, once, and
		// when the saved beauty switch is on (default on); showBeautyDialog checks whether it was
		// created.
		if (mWebSocketPresenter.isVideoCallType() && mRenderer != null && fuRenderer == null
				&& PreferenceUtils.instance().getBoolean("live_push_beauty_mode", true)) {
        	// 初始化fu
        	fuRenderer = new FURenderer.Builder("v3.bundle", Auth.getAuthPack(), this)
            .maxFaces(1)
            .faceBeautyBundle("face_beautification.bundle")
            .inputTextureType(0)
            .createEGLContext(false)
            .needReadBackImage(false)
            .inputImageOrientation(0)
            .build();
        	// Blur is saved in the 0..1 range and scaled by 6 for the renderer, so a saved 0.5
        	// becomes 3.0; statBeautyParams divides by 6 again when saving.
        	fuRenderer.setFaceBeautyBlurLevel(PreferenceUtils.instance().getFloat("beauty_blur", 0.5f) * 6.0f);
            fuRenderer.setFaceBeautyColorLevel(PreferenceUtils.instance().getFloat("beauty_color", 1f));
            fuRenderer.setFaceBeautyEnlargeEye(PreferenceUtils.instance().getFloat("beauty_eye", 0.5f));
            fuRenderer.setFaceBeautyCheekThin(PreferenceUtils.instance().getFloat("beauty_thin", 1f));
            fuRenderer.setFilterName(PreferenceUtils.instance().getString("beauty_filter", "ziran"));
            // The saved filter is applied by name and also loaded into item slot 1.
            fuRenderer.createItemAtIndex(PreferenceUtils.instance().getString("beauty_filter", "ziran"), 1);

            mRenderer.bindFuRender(fuRenderer);
		}
	}

	/**
	 * Clears the new-feature dot, then opens the beauty panel, or shows a toast when beauty is off
	 * because no renderer exists. The dialog is built once and reused; each change is applied to
	 * the renderer and saved through statBeautyParams.
	 */
	private void showBeautyDialog() {
		PreferenceUtils.instance().putBoolean("1v1_beauty_dot", false);
		findViewById(R.id.iv_beauty_dot).setVisibility(View.GONE);
		if (fuRenderer == null) {
			ToastUtil.Short(R.string.live_beauty_close_tips);
			return;
		}
		if (mBeautyDialog == null) {
			mBeautyDialog = new LivePushBeautyDialog(this, false);
			mBeautyDialog.setBeautySwitchListener(new LivePushBeautyDialog.BeautySwitchListener() {
				@Override
				public void onBeautySwitch(boolean isEnable) {
					if (fuRenderer != null) {
						fuRenderer.setBeautyRender(isEnable);
					}
				}
			});
			mBeautyDialog.setFilterListener(new BeautyFilterAdapter.FilterListener() {
				@Override
				public void setFilter(LiveBeautyFilter filter) {
					if (filter != null) {
						fuRenderer.setFilterName(filter.name());
						statBeautyParams();
					}
				}
			});
			mBeautyDialog.setOnEffectActiviatedListener(this);
			mBeautyDialog.setSeekBeautyListener(new LivePushBeautyDialog.SeekBeautyListener() {
				@Override
				public void onFaceSeek(int pos) {
					// Slider positions are divided by 100; blur is also multiplied by 6 to match
					// the scale used in initFaceU.
					fuRenderer.setFaceBeautyCheekThin(pos / 100f);
					statBeautyParams();
				}

				@Override
				public void onEyeSeek(int pos) {
					fuRenderer.setFaceBeautyEnlargeEye(pos / 100f);
					statBeautyParams();
				}

				@Override
				public void onSkinSeek(int pos) {
					fuRenderer.setFaceBeautyColorLevel(pos / 100f);
					statBeautyParams();
				}

				@Override
				public void onGrindSeek(int pos) {
					fuRenderer.setFaceBeautyBlurLevel(pos / 100f * 6.0f);
					statBeautyParams();
				}
			});
		}
		mBeautyDialog.show();
		// The navigation bar is made opaque while the panel shows and transparent again on
		// dismiss.
		WindowUtils.setNonTransparentNavigationBar(AdventureActivity.this);
		mBeautyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				WindowUtils.setTransparentNavigationBar(AdventureActivity.this.getActivity());
			}
		});
	}

	/**
	 * Navigation bar height changes are applied as bottom margins to the content and swipe
	 * containers and as bottom padding to the waiting view; keyboard show and hide events go to
	 * the websocket presenter.
	 */
	private void initKeyboardEvents() {
        KeyBoardUtils.build().setOnKeyboardHiddenChangedListener(
				this, new KeyBoardUtils.OnKeyboardHiddenChangedListener() {
					@Override
					public void onNavigationBarChanged(int navigationBarHeight) {
						View view = findViewById(R.id.container_content);
						FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
						layoutParams.bottomMargin = getNavigationHideHeight();
						view.setLayoutParams(layoutParams);

						FrameLayout.LayoutParams scrollLayoutParams = (FrameLayout.LayoutParams) mScrollView.getLayoutParams();
						scrollLayoutParams.bottomMargin = getNavigationHideHeight();
						mScrollView.setLayoutParams(scrollLayoutParams);

						findViewById(R.id.container_waiting).setPadding(0, 0, 0, getNavigationHideHeight());
					}

					@Override
					public void onSoftKeyboardHiddenChanged(int keyboardHeight, boolean isKeyboardShow) {
						mWebSocketPresenter.onSoftKeyboardHiddenChanged(keyboardHeight, isKeyboardShow);
					}
				});
	}

	/**
	 * Resets the screen to the waiting state for the current roles and call type, then fills in
	 * the other party's avatar, name and id. It is called from initDataNext, so onNewIntent also
	 * gives a clean state for each new call.
	 */
	public void initUserInfo() {
		boolean isVideoCallType = mWebSocketPresenter.isVideoCallType();
		findViewById(R.id.container_waiting).setVisibility(View.VISIBLE);
		findViewById(R.id.container_waiting_bg).setVisibility(View.VISIBLE);
		findViewById(R.id.container_waiting_bg).setAlpha(0.6f);
		findViewById(R.id.textureViewContainer).setVisibility(isVideoCallType ? View.VISIBLE : View.GONE);
		// The self-view containers are shown before connecting only when this side is answering a
		// video call.
		findViewById(R.id.surfaceViewContainer1).setVisibility(isVideoCallType && mWebSocketPresenter.isAccepter() ? View.VISIBLE : View.GONE);
		findViewById(R.id.surfaceViewContainer2).setVisibility(isVideoCallType && mWebSocketPresenter.isAccepter() ? View.VISIBLE : View.GONE);
		findViewById(R.id.tv_report).setVisibility(View.GONE);
		findViewById(R.id.ll_user_info).setVisibility(View.GONE);
		findViewById(R.id.ll_user_info).setOnClickListener(this);
		findViewById(R.id.ll_anchor_info).setVisibility(View.GONE);
		findViewById(R.id.ll_anchor_info).setOnClickListener(this);
		findViewById(R.id.tv_follow).setVisibility(View.GONE);
		findViewById(R.id.tv_follow_user).setVisibility(View.GONE);
		btnFollowAnchor.setVisibility(View.GONE);
		mMicPresenter.resetVideoView();
		initFaceU();

		// The other party is shown: the user when this side is the anchor, otherwise the anchor.
		User user = null;
		if (isAnchor()) {
			user = mWebSocketPresenter.getUser();
		} else {
			user = mWebSocketPresenter.getAnchor();
		}

		String avatar = null;
		String name = null;
		boolean isVip = false;
		if (user != null) {
			avatar = user.getAvatarOriginUrl();
		}
		if (user != null) {
			name = user.name;
		}
		if (user != null && user.isVip()) {
			isVip = true;
		}
		AppUtils.getInstance().getImageProvider().loadBlurImage(ivBackground, avatar, 5, 20);
		ivBackground.setVisibility(View.VISIBLE);
		((VipHeadView) findViewById(R.id.iv_avatar)).setImageURI(avatar, isVip);
		((VipHeadView) findViewById(R.id.iv_avatar_big)).setImageURI(avatar, isVip);
		((SimpleDraweeView) findViewById(R.id.iv_user_avatar)).setImageURI(avatar);
		((SimpleDraweeView) findViewById(R.id.iv_anchor_avatar)).setImageURI(avatar);

		((TextView) findViewById(R.id.tv_name)).setText(name);
		((TextView) findViewById(R.id.tv_user_name)).setText(name);
		((TextView) findViewById(R.id.tv_name_big)).setText(name);
		if (user != null) {
			tvNickId.setText(getString(R.string.user_nick_id, user.nick_id));
		}

		if (mWebSocketPresenter.isAccepter()) {
			// 接受通话
            boolean hasAdventure = mAdventure != null;
			// For the accepter, the normal layout is used for video calls or when an adventure
			// exists; the big avatar layout is used only for an audio invitation without one.
			findViewById(R.id.container_waiting_normal).setVisibility(isVideoCallType || hasAdventure ? View.VISIBLE : View.GONE);
			findViewById(R.id.container_waiting_big).setVisibility(!isVideoCallType && !hasAdventure ? View.VISIBLE : View.GONE);
			findViewById(R.id.ll_user_handoff).setVisibility(View.GONE);
			findViewById(R.id.ll_call_action).setVisibility(View.VISIBLE);
			tvTips.setText(isVideoCallType ? R.string.adventure_invite_accept_tips : R.string.adventure_audio_invite_accept_tips);
			progressBar.setVisibility(View.GONE);
			tvTipsBig.setText(isVideoCallType ? R.string.adventure_invite_accept_tips : R.string.adventure_audio_invite_accept_tips);
			progressBarBig.setVisibility(View.GONE);
			if (!isAnchor() && mWebSocketPresenter.isAccepter()) {
				tvPriceTips.setVisibility(View.VISIBLE);
				// A user answering sees the per-minute price of the current call type.
				tvPriceTips.setText(getString(R.string.adventure_talk_price_tips,
						String.valueOf(isVideoCallType ? mAdventure.price : mAdventure.audio_price)));
			} else {
				tvPriceTips.setVisibility(View.GONE);
			}
			// Local video is on for video calls when this side is the anchor or the saved camera
			// switch is on; audio calls always start with it off.
			mCameraOpen = isVideoCallType && (isAnchor() || isCameraSwitchOpen());
			// Starts the presenter's unanswered-call timeout.
			mWebSocketPresenter.closeOnTimeOut();
		} else {
			// 拨打通话
			onCameraSwitchChanged();
			// Dialing side: hang-up controls replace the accept and decline buttons.
			findViewById(R.id.ll_user_handoff).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_call_action).setVisibility(View.GONE);
			if (!isAnchor()) {
				tvTips.setText(R.string.adventure_call_dialing_tips);
				tvTipsBig.setText(R.string.adventure_call_dialing_tips);
				findViewById(R.id.btn_handoff).setVisibility(View.GONE);
				// For a dialing user the background fades from 0.6 to 0.3 over 2 s while dots
				// animate. For example, at 1600 ms play time, 1600 % 1000 / 250 = 2 dots. The
				// animator is cleared at the end so a later initUserInfo can create it again.
				if (mWaitingBgObjectAnimator == null) {
					mWaitingBgObjectAnimator = ObjectAnimator.ofFloat(findViewById(R.id.container_waiting_bg), View.ALPHA, 0.6f, 0.3f);
					mWaitingBgObjectAnimator.setDuration(2000);
					mWaitingBgObjectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							StringBuilder sb = new StringBuilder(getString(R.string.adventure_call_dialing_tips));
							long progress = animation.getCurrentPlayTime() % 1000 / 250;
							for (int i = 0; i < 3; i++) {
								if (i >= progress) {
									sb.append(" ");
								} else {
									sb.append(".");
								}
							}
							String content = sb.toString();
							tvTips.setText(content);
							tvTipsBig.setText(content);
						}
					});
					mWaitingBgObjectAnimator.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							// If the call has not connected once the fade ends, the hang-up button
							// and countdown appear.
							if (!mWebSocketPresenter.isOnCall()) {
								showWaitingProgress();
							}
							mWaitingBgObjectAnimator = null;
						}
					});
					mWaitingBgObjectAnimator.start();
				}
			} else {
				// A dialing anchor sees the cost tip and the hang-up button at once, with no
				// countdown.
				tvTips.setText(R.string.adventure_call_cost_tips);
				progressBar.setVisibility(View.GONE);
				tvTipsBig.setText(R.string.adventure_call_cost_tips);
				progressBarBig.setVisibility(View.GONE);
				findViewById(R.id.btn_handoff).setVisibility(View.VISIBLE);
			}
			tvPriceTips.setVisibility(View.GONE);
		}

		// For an anchor the blur toggle starts selected and the counter shows earnings, starting
		// at 0.
		if (isAnchor()) {
			findViewById(R.id.iv_blur).setSelected(true);
			tvNickId.setPrefixString(getString(R.string.adventure_earnings));
			tvNickId.setPostfixString(getString(R.string.adventure_talk_coupon));
			tvNickId.setNumberString("0");
		}

		// The beauty dot shows until the beauty panel is first opened.
		if (user != null) {
			findViewById(R.id.iv_beauty_dot).setVisibility(PreferenceUtils.instance().getBoolean("1v1_beauty_dot", true) ? View.VISIBLE : View.GONE);
			loadUserInfo(user);
		}
	}

	/**
	 * Grows the hang-up button from 0 to 60 dp over 400 ms while it is transparent, then makes it
	 * opaque. This is reached only on the dialing side, where mAdventure is never null.
	 */
	public void showWaitingProgress() {
		final View handoff = findViewById(R.id.btn_handoff);
		handoff.setAlpha(0f);
		handoff.setVisibility(View.VISIBLE);
		ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
		va.setDuration(400);
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				handoff.getLayoutParams().height = (int) (animation.getAnimatedFraction() * WindowUtils.dp2Px(60));
				handoff.requestLayout();
			}
		});
		va.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				handoff.setAlpha(1);
			}
		});
		va.start();

		tvTips.setText(R.string.adventure_call_dialing);
		tvTipsBig.setText(R.string.adventure_call_dialing);

		// The 15 s countdown is bound only when the balance covers the price of this call type;
		// otherwise the tips show no countdown.
		if (!mPayPresenter.isInsufficientBalance(mWebSocketPresenter.isVideoCallType() ? mAdventure.price : mAdventure.audio_price)) {
			progressBar.bind(tvTips, 15000);
			progressBarBig.bind(tvTipsBig, 15000);
		}
	}

	/**
	 * The first tap only closes an open overlay. The card opens only when nothing was open and the
	 * other party has a non-zero origin id, and it is shown only while resumed and not finishing.
	 */
	private void onUserInfoClicked() {
		if (!onInterceptBackEvent()) {
			return;
		}
		User user = null;
		if (!isAnchor()) {
			user = mWebSocketPresenter.getAnchor();
		} else {
			user = mWebSocketPresenter.getUser();
		}
        if (user == null || user.getOriginId() == 0) {
            return;
        }
        mUserCardDialog = new AdventureUserCardDialog(getActivity(), user);
		mUserCardDialog.setCanceledOnTouchOutside(true);
		if (!isFinishing() && isOnResume) {
			mUserCardDialog.show();
		}
		WindowUtils.setNonTransparentNavigationBar(AdventureActivity.this);
		mUserCardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				WindowUtils.setTransparentNavigationBar(AdventureActivity.this.getActivity());
			}
		});
	}

	/**
	 * Users with origin id 0 are skipped. The background starts at once from local data; then the
	 * full card is fetched, and a response without a nick id is ignored.
	 */
	private void loadUserInfo(final User user) {
		if(user.getOriginId() == 0){
			return;
		}

        mRefreshGalleryIndex = -1;
        postDelayed(mRefreshAvatarBackgroundRunnable);
		final String url = String.format(UrlConstants.ADVENTURE_USER_CARD, user.getPlatformId());
		NetRequest.getInstance().get(url, new Callback() {
			@Override
			public Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				params.put("query_source", Long.toString(user.getOrigin()));
				params.put("query_source_id", Long.toString(user.getOriginId()));
				return params;
			}

			@Override
			public void onSuccess(BaseResponse response) {
				User u = response.getResponse(new TypeToken<User>(){});
				if (u == null || TextUtils.isEmpty(u.nick_id)) {
					return;
				}

				// Identity and avatar fields are kept from the local object rather than the
				// fetched card, and the card then replaces the presenter's user or anchor.
				u.origin_id = user.origin_id;
				u.origin = user.origin;
				u.headurl = user.headurl;
				if (!isAnchor()) {
					mWebSocketPresenter.setAnchor(u);
				} else {
					mWebSocketPresenter.setUser(u);
				}
                // The background restarts from the start only when it is actually shown (camera
                // off or answering) and the card has gallery or video media.
                if (!mCameraOpen || mWebSocketPresenter.isAccepter()) {
                    if (u.hasGalleryUrls() || u.hasVideoUrls()) {
                        mRefreshGalleryIndex = -1;
                        postDelayed(mRefreshAvatarBackgroundRunnable);
                    }
                }
            }
		});
	}

    /**
     * Creates the player on demand and sets a source at most once, only when a surface and a URL
     * exist. The URL's MD5 names the files: a finished file under video/ is played locally,
     * otherwise the URL is streamed while caching under video/cache/. Playback is muted and loops;
     * once prepared, the image carousel is hidden.
     */
    protected void playVideo() {
		if (mVideoPlayer == null) {
            mVideoPlayer = VideoPlayer.create();
		}
		if (mVideoPlayer != null && mSurface != null && !mVideoStarted && !TextUtils.isEmpty(mVideoUrl)) {
            LogUtils.d(TAG, "calling init video:" + mVideoUrl);
            String videoFileNameMd5 = Md5Utils.encryptMD5(mVideoUrl);

            String videoDownloadPath = Environment.getExternalStorageDirectory() + "/Android/data/qsbk.app.live/video/";
            SdcardUtils.createFolder(videoDownloadPath);
            SdcardUtils.createFolder(videoDownloadPath + "cache");

            String videoPath = videoDownloadPath + videoFileNameMd5;
            if (FileUtils.isFileExist(videoPath)) {
                mVideoPlayer.setDataSource(videoPath);
            } else {
                String videoCachePathTemp = videoDownloadPath + "cache/" + videoFileNameMd5;
                mVideoPlayer.setDataSource(mVideoUrl, videoCachePathTemp);
            }
            mVideoPlayer.setSurface(mSurface, mSurfaceWidth, mSurfaceHeight);
            mVideoPlayer.prepareAsync();
			mVideoPlayer.setVolumeRate(0);
			mVideoPlayer.setLoop(-1);
			mVideoPlayer.setOnPreparedListener(new VideoPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(VideoPlayer player) {
					LogUtils.d(TAG, "calling play video");
					player.start();
					mVideoPlaying = true;
					findViewById(R.id.image_carousel_in).setVisibility(View.GONE);
					findViewById(R.id.image_carousel_out).setVisibility(View.GONE);
				}
			});
			// The completion callback marks the cache as finished, and releaseVideoPlayer then
			// promotes the file.
			mVideoPlayer.setOnCompletionListener(new VideoPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(VideoPlayer player) {
                    mVideoCacheComplete = true;
				}
			});
			mVideoStarted = true;
		} else if (mVideoPlaying) {
			findViewById(R.id.image_carousel_in).setVisibility(View.GONE);
			findViewById(R.id.image_carousel_out).setVisibility(View.GONE);
		}
	}

	/**
	 * The saved camera switch defaults to off, so users dial with their camera off until they turn
	 * it on.
	 */
	private boolean isCameraSwitchOpen() {
		return PreferenceUtils.instance().getBoolean("live_adventure_camera_switch", false);
	}

	private void setCameraSwitch(boolean open) {
		PreferenceUtils.instance().putBoolean("live_adventure_camera_switch", open);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// camera permission
        if(!PermissionUtils.checkPermission(getActivity(), Manifest.permission.CAMERA)){
            // The camera permission is requested first and audio only on a later resume; a
            // logged-out session closes the call.
            PermissionUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA});
        } else if (!PermissionUtils.checkPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
			PermissionUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO});
		}
		if(!AppUtils.getInstance().getUserInfoProvider().isLogin()){
			doClose();
		}
	}

    private boolean isCameraEnabled(){
		return mCamera != null && mCamera.isCameraEnable();
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtils.d(TAG, "live onStop ");
		if (isAnchor()) {
			mWebSocketPresenter.closeGradeDialog(false);
		}
	}

	@Override
	public void onBackPressed() {
		// Back only dismisses the topmost overlay; when none is open it does nothing and never
		// leaves the call.
		onInterceptBackEvent();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_gift) {
			mGiftBox.show();
			WindowUtils.setNonTransparentNavigationBar(AdventureActivity.this);
		} else if (id == R.id.btn_close || id == R.id.tv_cancel || id == R.id.btn_handoff) {
			onCloseBtnClicked();
		} else if (id == R.id.tv_connect) {
			// An answer from a push with minors protection on (value 1) requires the user's verify
			// code to be 2. If it is not, the code is fetched again and checked; if it is still
			// not 2, the verification dialog is shown. Other answers are accepted directly.
			if (TextUtils.equals(mFrom, "push") && PreferenceUtils.instance().getInt("minors_protect_switch", 0) == 1) {
				if (AppUtils.getInstance().getUserInfoProvider().getUser().code != 2) {
					requestAuthInfo(new Runnable() {
						@Override
						public void run() {
							if (AppUtils.getInstance().getUserInfoProvider().getUser().code != 2) {
								showGoAuthDialog(AdventureActivity.this);
							} else {
								authSucc();
							}
						}
					});
				} else {
					authSucc();
				}
			} else {
				authSucc();
			}
		} else if (id == R.id.btn_true_words) {
			mWebSocketPresenter.sendMessage(new Live1v1GameRequestMessage(Live1v1GameRequestMessage.TRUE_WORDS));
			PopWindowUtil.getInstance().dismiss();
		} else if (id == R.id.btn_adventure) {
			mWebSocketPresenter.sendMessage(new Live1v1GameRequestMessage(Live1v1GameRequestMessage.ADVENTURE));
			PopWindowUtil.getInstance().dismiss();
		} else if (id == R.id.textureview || id == R.id.surfaceViewContainer1 || id == R.id.container_waiting) {
			// Taps on the video or waiting area dismiss open overlays.
			onInterceptBackEvent();
		} else if (id == R.id.iv_switch_camera) {
			// A user with the camera off cannot switch cameras; the mirror flag is set whenever
			// the current camera is not the front one.
			if (!mCameraOpen && !isAnchor()) {
				ToastUtil.Short(R.string.live_camera_open_hint);
			} else {
				if (mCamera != null) {
					mCamera.switchCamera();
					if (mRenderer != null) {
						mRenderer.setFlipFlag(mCamera.getCameraFacing() != frontCameraId);
					}
				}
			}
		} else if (id == R.id.iv_beauty) {
			showBeautyDialog();
		} else if (id == R.id.iv_blur) {
			// An anchor cannot toggle while the user's camera is off; for a user the new state is
			// saved as the camera switch.
			if (isAnchor() && !mMicPresenter.mUserCameraOpen) {
				return;
			}
			mCameraOpen = !mCameraOpen;
			if (!isAnchor()) {
				setCameraSwitch(mCameraOpen);
			}
			onCameraUIChanged();
		} else if (id == R.id.tv_camera_switch) {
			// Flipping the saved switch recomputes local video and restarts the background, which
			// hides or shows behind the preview.
			setCameraSwitch(!isCameraSwitchOpen());
			onCameraSwitchChanged();
            postDelayed(mRefreshAvatarBackgroundRunnable);
		} else if (id == R.id.iv_speaker) {
			onSpeakerChanged();
		} else if (id == R.id.iv_mute) {
			// The mute state goes to the engine through onCameraUIChanged.
			mAudioOpen = !mAudioOpen;
			findViewById(R.id.iv_mute).setSelected(!mAudioOpen);
			onCameraUIChanged();
		} else if (id == R.id.btn_game) {
			showGameOptions(v);
		} else if (id == R.id.ll_user_info || id == R.id.ll_anchor_info) {
			onUserInfoClicked();
		} else if (id == R.id.tv_follow || id == R.id.tv_follow_big || id == R.id.tv_follow_user) {
			followAnchor(v);
		} else if (id == R.id.tv_report) {
            showReport();
		}
	}

	/**
	 * Accepts the incoming call. An anchor sends ACCEPT; a user sends USER_ACCEPT when a round id
	 * exists, otherwise RECONNECT when connected. For users the decline counter in disturb_click
	 * is set back to 1.
	 */
	private void authSucc(){
		if (!mWebSocketPresenter.isAdventureActivity()) {
			mWebSocketPresenter.attachActivity(AdventureActivity.this);
		}
		if (!mWebSocketPresenter.isConnected()) {
			ToastUtil.Short(R.string.adventure_call_connecting);
		}
		if (isAnchor()) {
			mWebSocketPresenter.sendDialRequest(LiveDialRequestMessage.ACCEPT);
		} else {
			if (!isAnchor()) {
				PreferenceUtils.instance().putInt("disturb_click", 1);
			}
			if (mWebSocketPresenter.getRoundId() > 0) {
				mWebSocketPresenter.sendDialRequest(LiveDialRequestMessage.USER_ACCEPT);
			} else if (mWebSocketPresenter.isConnected()) {
				mWebSocketPresenter.sendDialRequest(LiveDialRequestMessage.RECONNECT);
				ToastUtil.Short(R.string.adventure_call_connecting);
			}
		}
	}

	/**
	 * On call, asks for confirmation before closing. Otherwise a declining user increments the
	 * counter and every fifth decline, from 5 up to 10000, offers do-not-disturb. Choosing to
	 * ignore sets 10001, so the offer never comes back. For example, after an accept resets it to
	 * 1, the fifth decline reads 5 and shows the dialog.
	 */
	protected void onCloseBtnClicked() {
		if (mWebSocketPresenter.isOnCall()) {
			SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
	            @Override
	            public void onPositiveActionClicked(DialogFragment fragment) {
	                super.onPositiveActionClicked(fragment);
					doClose();
	            }
	        };
	        builder.message(getString(mWebSocketPresenter.isVideoCallType() ? R.string.adventure_close_tips : R.string.adventure_close_audio_tips))
	            .positiveAction(getString(R.string.setting_confirm))
	            .negativeAction(getString(R.string.setting_cancel));
	        AppUtils.showDialogFragment(this, builder);
		} else {
			if (!isAnchor() && mWebSocketPresenter.isAccepter()) {
				int disturbClick = PreferenceUtils.instance().getInt("disturb_click", 1);
				PreferenceUtils.instance().putInt("disturb_click", disturbClick + 1);
				// While the do-not-disturb dialog shows, background music stops and the call is
				// not closed yet; doDisturbRequest closes it after the server replies.
				if (disturbClick > 0 && disturbClick <= 10000 && disturbClick % 5 == 0) {
					SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog_Fullscreen) {
						@Override
						public void onPositiveActionClicked(DialogFragment fragment) {
							super.onPositiveActionClicked(fragment);
							doDisturbRequest("1");
						}

						@Override
						public void onNegativeActionClicked(DialogFragment fragment) {
							super.onNegativeActionClicked(fragment);
							doDisturbRequest("0");
							PreferenceUtils.instance().putInt("disturb_click", 10001);
						}
					};
					builder.title(getString(R.string.adventure_disturb_title))
							.message(getString(R.string.adventure_disturb_tips))
							.positiveAction(getString(R.string.adventure_disturb_enable))
							.negativeAction(getString(R.string.adventure_disturb_ignore));
					AppUtils.showDialogFragment(AdventureActivity.this, builder);
					mWebSocketPresenter.closeBgMusic();
					return;
				}
			}
			if (isAnchor()) {
				ToastUtil.Short(R.string.adventure_cancel_chat);
			} else {
				ToastUtil.Short(R.string.adventure_cancel_dial);
			}
			doClose();
		}
	}

	/**
	 * Posts the do-not-disturb choice ("1" on, "0" off) with a saving dialog; the call closes only
	 * when the request succeeds.
	 */
	private void doDisturbRequest(final String state) {
		NetRequest.getInstance().post(UrlConstants.ADVENTURE_USER_SWITCH_OP, new NetworkCallback() {
			@Override
			public void onPreExecute() {
				showSavingDialog(R.string.request_committing);
			}

			@Override
			public Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				params.put("disturb_on", state);
				return params;
			}

			@Override
			public void onSuccess(JSONObject response) {
				if (isAnchor()) {
					ToastUtil.Short(R.string.adventure_cancel_chat);
				} else {
					ToastUtil.Short(R.string.adventure_cancel_dial);
				}
				doClose();
			}

			@Override
			public void onFinished() {
				hideSavingDialog();
			}
		});
	}

	/**
	 * Reports the other party for the current round.
	 */
	private void showReport() {
		User user;
		if (isAnchor()) {
			user = mWebSocketPresenter.getUser();
		} else {
			user = mWebSocketPresenter.getAnchor();
		}
		AdventureReportDialog dialog = new AdventureReportDialog(getActivity(),
				mWebSocketPresenter.getRoundId(), user);
		dialog.show();
	}

	/**
	 * The animated big button starts its animation before the request. On success it is hidden 1.2
	 * s after the animation ends if still playing, otherwise at once. Clicks are disabled during
	 * the request and re-enabled on failure, which also restores the unfollowed icon. Plain
	 * buttons show a saving dialog instead.
	 */
	private void followAnchor(final View btn) {
		final boolean isAnimView = btn instanceof FrameAnimationView;
		if (isAnimView) {
			btnFollowAnchor.play();
			btnFollowAnchor.setAnimationListener(new FrameAnimationView.AnimationListener() {
				@Override
				public void onStart() {

				}

				@Override
				public void onEnd() {
					if (btn.getTag() != null) {
						btn.postDelayed(new Runnable() {
							@Override
							public void run() {
								btn.setVisibility(View.GONE);
							}
						}, 1200);
					}
				}
			});
		}
		btn.setClickable(false);
		NetRequest.getInstance().post(UrlConstants.USER_FOLLOW_NEW, new NetworkCallback() {
			@Override
			public void onPreExecute() {
				if (!isAnimView) {
					showSavingDialog(R.string.live_following);
				}
			}

			@Override
			public Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				// The follow target is always the other party.
				User target = isAnchor() ? mWebSocketPresenter.getUser() : mWebSocketPresenter.getAnchor();
				params.put("f_source", String.valueOf(target.getOrigin()));
				params.put("f_uid", String.valueOf(target.getOriginId()));
				return params;
			}

			@Override
			public void onFailed(int errorCode, String error) {
				btn.setClickable(true);
				if (isAnimView) {
					btnFollowAnchor.setImageResource(R.drawable.ic_adventure_unfollow);
				}
			}

			@Override
			public void onSuccess(JSONObject response) {
				if (isAnimView && btnFollowAnchor.isPlaying()) {
					btn.setTag("followed");
				} else {
					btn.setVisibility(View.GONE);
				}
				ToastUtil.Short(R.string.live_follow_success);
			}

			@Override
			public void onFinished() {
				if (!isAnimView) {
					hideSavingDialog();
				}
			}
		}, "follow_anchor", true);
	}

	private void onSpeakerChanged() {
		mSpeakerOpen = !mSpeakerOpen;
		findViewById(R.id.iv_speaker).setSelected(!mSpeakerOpen);
		findViewById(R.id.tv_camera_switch).setSelected(!mSpeakerOpen);
		onCameraUIChanged();
	}

	/**
	 * Shows the game options above or below the button by SDK level; the adventure option's
	 * selected state and tip follow the presenter's flag.
	 */
	private void showGameOptions(View v) {
		View contentView = getLayoutInflater().inflate(R.layout.popup_window_adventure_game_options, null);
		View viewById = contentView.findViewById(R.id.btn_adventure);
        viewById.setOnClickListener(this);
        viewById.setSelected(mWebSocketPresenter.isBtnAdventureEnable);
        View tipsView = contentView.findViewById(R.id.tv_adventure_tips);
        tipsView.setVisibility(mWebSocketPresenter.isBtnAdventureEnable ? View.GONE : View.VISIBLE);
		contentView.findViewById(R.id.btn_true_words).setOnClickListener(this);
		int height = WindowUtils.dp2Px(8);
        PopWindowUtil.getInstance().makePopupWindow(this, WindowUtils.dp2Px(160), WindowUtils.dp2Px(121),
				contentView, getResources().getColor(R.color.transparent)).showLocationWithAnimation
				(this, v, 0, Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? -height : height, Gravity.NO_GRAVITY);
	}

    /**
     * Recomputes local video with the same rule as initUserInfo. In video calls users get the
     * toggle, which picks the normal layout when the camera is on and the big layout when it is
     * off; audio calls always use the big layout. The new state is then pushed to the engine.
     */
    private void onCameraSwitchChanged() {
		boolean isVideoCallType = mWebSocketPresenter.isVideoCallType();
		mCameraOpen = isVideoCallType && (isAnchor() || isCameraSwitchOpen());
        final TextView view = findViewById(R.id.tv_camera_switch);
		if (isVideoCallType) {
            view.setVisibility(isAnchor() ? View.GONE : View.VISIBLE);
            view.setSelected(mCameraOpen);
            if (mCameraOpen) {
                view.setText(R.string.adventure_close_camera);
                findViewById(R.id.container_waiting_normal).setVisibility(View.VISIBLE);
                findViewById(R.id.container_waiting_big).setVisibility(View.GONE);
            } else {
                view.setText(R.string.adventure_open_camera);
                findViewById(R.id.container_waiting_normal).setVisibility(View.GONE);
                findViewById(R.id.container_waiting_big).setVisibility(View.VISIBLE);
            }
		} else {
            findViewById(R.id.container_waiting_normal).setVisibility(View.GONE);
            findViewById(R.id.container_waiting_big).setVisibility(View.VISIBLE);
            view.setVisibility(View.GONE);
        }
        onCameraUIChanged();
	}

	/**
	 * Always sends CLOSE. When not on call the screen finishes at once; on call it stays open and
	 * waits for the presenter to end the call, unless the socket is down, in which case the call
	 * is ended locally.
	 */
	public void doClose() {
		boolean needWait = mWebSocketPresenter.isOnCall();
		mWebSocketPresenter.sendDialRequest(LiveDialRequestMessage.CLOSE);
		if (!needWait) {
			finish();
		} else if(!mWebSocketPresenter.isConnected()) {
            mWebSocketPresenter.onVideoChatClose();
        }
	}

	/**
	 * Pushes the toggles to the engine: only users change local video (an anchor's stays on), and
	 * audio muting applies to both roles. For video calls the mic presenter also updates the video
	 * views.
	 */
	private void onCameraUIChanged() {
		RtcEngine rtcEngine = rtcEngine();
		if (rtcEngine != null) {
			if (!isAnchor()) {
				rtcEngine.enableLocalVideo(mCameraOpen);
				rtcEngine.muteLocalVideoStream(!mCameraOpen);
			}
			rtcEngine.muteLocalAudioStream(!mAudioOpen);
		}
		if (mWebSocketPresenter.isVideoCallType()) {
			mMicPresenter.onCameraUIChanged(isAnchor(), mWebSocketPresenter.isAccepter(), mCameraOpen, mWebSocketPresenter.isCalling());
		}
	}

	@Override
	public void onCallIdle() {}

	@Override
	public void onCallOffHook() {
		// Answering a phone call ends this call.
		doClose();
	}

	/**
	 * Opens the camera once the preview surface exists. A failure shows a toast on the UI thread
	 * and logs a stat event, and setup continues with the beauty renderer and the video source
	 * either way.
	 */
	@Override
	public void onSurfaceTextureAvailable() {
		LogUtils.d(TAG, "live onSurfaceTextureAvailable");
		if (mCamera != null) {
			try {
				mCamera.setUpCamera();
			} catch (final Throwable e) {
				postDelayed(new Runnable() {
					@Override
					public void run() {
						ToastUtil.Long(R.string.live_camera_open_error);
					}
				});
				StatSDK.onEvent(this, "1v1_camera_open_failed",
						String.valueOf(AppUtils.getInstance().getUserInfoProvider().getUserId()), e.toString(), "", "");
			}
            if (fuRenderer != null) {
                fuRenderer.onSurfaceCreated();
            }
			mMicPresenter.setVideoSource();
		}
		StatSDK.onEvent(this, "1v1_camera_surface_available",
				String.valueOf(AppUtils.getInstance().getUserInfoProvider().getUserId()), String.valueOf(isCameraEnabled()), String.valueOf(worker()), String.valueOf(fuRenderer));
	}

	/**
	 * Joins the real-time channel with the token from the server, passing the id and channel
	 * arguments in reverse order for the anchor, then switches to the in-call UI.
	 */
	public void onPrepareMic(String token, int channelId, int rtcUid) {
		if (!isAnchor()) {
			mMicPresenter.doMicConnect(token, channelId, rtcUid);
		} else {
			mMicPresenter.doMicConnect(token, rtcUid, channelId);
		}
        onMicConnected();
	}

	@Override
	public void onSurfaceTextureDestroyed() {
		LogUtils.d(TAG, "live onSurfaceTextureDestroyed");
		if (mCamera != null) {
			mCamera.releaseCamera();
        }
        if (fuRenderer != null) {
            fuRenderer.onSurfaceDestroyed();
        }
		StatSDK.onEvent(this, "1v1_camera_surface_destroyed",
				String.valueOf(AppUtils.getInstance().getUserInfoProvider().getUserId()), String.valueOf(isCameraEnabled()), String.valueOf(worker()), String.valueOf(fuRenderer));
	}

	@Override
	public void onDrawFrame(int texture) {
		// Each rendered camera texture goes to the mic presenter with the camera's size and
		// orientation.
		if (mCamera != null) {
			mMicPresenter.onDrawFrame(texture, mCamera.getCameraWidth(), mCamera.getCameraHeight(), mCamera.getCameraOrientation());
		}
	}

	/**
	 * Switches to the in-call UI: video calls hide the waiting view and show both video containers
	 * and camera controls, while audio calls keep the big avatar with a mute button. It also
	 * places the report button, shows the follow buttons and stops the background media.
	 */
	public void onMicConnected() {
        StatSDK.onEvent(this, "1v1_camera",
                String.valueOf(AppUtils.getInstance().getUserInfoProvider().getUserId()),
                String.valueOf(isCameraEnabled()), "", "");
		onCameraUIChanged();
        releaseVideoPlayer();

		mRecyclerView.setVisibility(View.VISIBLE);
		findViewById(R.id.ll_action).setVisibility(View.VISIBLE);
		boolean isVideoCallType = mWebSocketPresenter.isVideoCallType();
		findViewById(R.id.btn_close).setSelected(!isVideoCallType);
		findViewById(R.id.tv_report).setVisibility(View.VISIBLE);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) findViewById(R.id.tv_report).getLayoutParams();
		if (isVideoCallType) {
			findViewById(R.id.container_waiting).setVisibility(View.GONE);
			findViewById(R.id.container_waiting_bg).setVisibility(View.GONE);
			tvCallDuration.setVisibility(View.VISIBLE);
			findViewById(R.id.ll_anchor_info).setVisibility(isAnchor() ? View.VISIBLE : View.GONE);
			findViewById(R.id.ll_user_info).setVisibility(isAnchor() ? View.GONE : View.VISIBLE);
			findViewById(R.id.textureViewContainer).setVisibility(View.VISIBLE);
			findViewById(R.id.surfaceViewContainer1).setVisibility(View.VISIBLE);
			findViewById(R.id.surfaceViewContainer2).setVisibility(View.VISIBLE);
			findViewById(R.id.fl_beauty).setVisibility(View.VISIBLE);
			findViewById(R.id.iv_blur).setVisibility(View.VISIBLE);
			findViewById(R.id.iv_switch_camera).setVisibility(View.VISIBLE);
			findViewById(R.id.iv_speaker).setVisibility(View.GONE);
			findViewById(R.id.iv_mute).setVisibility(View.GONE);
			layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			layoutParams.topMargin = WindowUtils.dp2Px(isAnchor() ? 70 : 56);
		} else {
			findViewById(R.id.container_waiting).setVisibility(View.VISIBLE);
			findViewById(R.id.container_waiting_bg).setVisibility(View.VISIBLE);
			findViewById(R.id.container_waiting_normal).setVisibility(View.GONE);
			findViewById(R.id.container_waiting_big).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_call_action).setVisibility(View.GONE);
			findViewById(R.id.ll_user_handoff).setVisibility(View.GONE);
			findViewById(R.id.textureViewContainer).setVisibility(View.GONE);
			findViewById(R.id.surfaceViewContainer1).setVisibility(View.GONE);
			findViewById(R.id.surfaceViewContainer2).setVisibility(View.GONE);
			findViewById(R.id.ll_anchor_info).setVisibility(isAnchor() ? View.VISIBLE : View.GONE);
			tvCallDuration.setVisibility(View.GONE);
			findViewById(R.id.ll_user_info).setVisibility(View.GONE);
			findViewById(R.id.fl_beauty).setVisibility(View.GONE);
			findViewById(R.id.iv_blur).setVisibility(View.GONE);
			findViewById(R.id.iv_switch_camera).setVisibility(View.GONE);
			findViewById(R.id.iv_speaker).setVisibility(View.GONE);
			findViewById(R.id.iv_mute).setVisibility(View.VISIBLE);
			layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
			layoutParams.topMargin = WindowUtils.dp2Px(10);
		}
		AppUtils.addSupportForTransparentStatusBarMargin(findViewById(R.id.tv_report));
		if (!isAnchor()) {
			User anchor = mWebSocketPresenter.getAnchor();
			// The other party is read from the presenter here and must be non-null; the big
			// animated follow button is used only in audio calls.
			findViewById(R.id.tv_follow).setVisibility(anchor.isFollow() ? View.GONE : View.VISIBLE);
			btnFollowAnchor.setVisibility(anchor.isFollow() || isVideoCallType ? View.GONE : View.VISIBLE);
		} else {
			User user = mWebSocketPresenter.getUser();
			findViewById(R.id.tv_follow_user).setVisibility(user.isFollow() ? View.GONE : View.VISIBLE);
		}

        // Background media stops once connected, and the incoming-call notification is removed.
        clearRefreshAvatarBackgroundTimer();
		cancelAdventureNotification();
	}

    /**
     * Stops the carousel, resets its index, and hides the background video, the images and both
     * countdowns.
     */
    private void clearRefreshAvatarBackgroundTimer() {
        mRefreshGalleryIndex = -1;
        removeDelayed(mRefreshAvatarBackgroundRunnable);
        mTextureView.setVisibility(View.GONE);
        findViewById(R.id.image_carousel_in).setVisibility(View.GONE);
        findViewById(R.id.image_carousel_out).setVisibility(View.GONE);
		progressBarBig.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
    }

	/**
	 * Returns the screen to a bare state after the channel drops: overlays closed, messages
	 * cleared, call controls hidden and the mic connection closed.
	 */
	public void onMicDisconnected() {
		findViewById(R.id.container_waiting).setVisibility(View.GONE);
		findViewById(R.id.container_waiting_bg).setVisibility(View.GONE);
		setBalanceAlertVisibility(View.INVISIBLE);
        clearRefreshAvatarBackgroundTimer();
		onInterceptBackEvent();
        mItems.clear();
		mAdapter.notifyDataSetChanged();

		mRecyclerView.setVisibility(View.GONE);
		findViewById(R.id.ll_anchor_info).setVisibility(View.GONE);
		findViewById(R.id.ll_user_info).setVisibility(View.GONE);
		findViewById(R.id.ll_action).setVisibility(View.GONE);
		findViewById(R.id.tv_report).setVisibility(View.GONE);
        mMicPresenter.closeMicConnect();
        StatSDK.forceReport(this.getApplicationContext());
	}

	private void cancelAdventureNotification() {
		// Removes the call notification posted under this id.
		NotificationUtils.cancelNotification(this, 20000);
	}

	/**
	 * Dismisses one overlay in a fixed order: gift box, user card, beauty panel, popup. It returns
	 * false when something was dismissed (and restores the transparent navigation bar) and true
	 * when nothing was open; callers treat true as permission to go on.
	 */
	private boolean onInterceptBackEvent() {
		if (mGiftBox.isShowing()) {
			mGiftBox.hide();
		} else if (mUserCardDialog != null && mUserCardDialog.isShowing()
				&& mUserCardDialog.getWindow() != null) {
			mUserCardDialog.dismiss();
		} else if (mBeautyDialog != null && mBeautyDialog.isShowing()
				&& mBeautyDialog.getWindow() != null) {
			mBeautyDialog.dismiss();
		} else if (PopWindowUtil.getInstance().isShowing()) {
			PopWindowUtil.getInstance().dismiss();
		} else {
			return true;
		}
		WindowUtils.setTransparentNavigationBar(getActivity());
		return false;
	}

	/**
	 * After finishing, the follow event for the other party is reported and the mic closed. Only
	 * users disconnect the socket, so an anchor's connection stays up; if this was the task root,
	 * the main screen opens.
	 */
	@Override
	public void finish() {
		super.finish();

		User user = null;
		if (isAnchor()) {
			user = mWebSocketPresenter.getUser();
		} else {
			user = mWebSocketPresenter.getAnchor();
		}
		AppUtils.getInstance().getUserInfoProvider().getStatService().onFollowEvent(user);
        mMicPresenter.closeMicConnect();
		if (!isAnchor()) {
			mWebSocketPresenter.disconnect();
		}
		StatSDK.forceReport(this.getApplicationContext());
		if (isTaskRoot()) {
			AppUtils.getInstance().getUserInfoProvider().toMain(this);
		}
	}

	/**
	 * Releases the player and, when a playback completed, renames the cache file to the final MD5
	 * path so playVideo later reads it locally instead of streaming.
	 */
	public void releaseVideoPlayer() {
		if (mVideoPlayer != null) {
			mVideoPlayer.release();
			mVideoPlayer = null;
		}
		if (mVideoCacheComplete && !TextUtils.isEmpty(mVideoUrl)) {
			String videoFileNameMd5 = Md5Utils.encryptMD5(mVideoUrl);
			String videoDownloadPath = Environment.getExternalStorageDirectory() + "/Android/data/qsbk.app.live/video/";
			String videoCachePathTemp = videoDownloadPath + "cache/" + videoFileNameMd5;
			File cachedVideo = new File(videoCachePathTemp);
			if (cachedVideo.exists()) {
				String videoPath = videoDownloadPath + videoFileNameMd5;
				cachedVideo.renameTo(new File(videoPath));
                cachedVideo.delete();
            }
        }
        mVideoPlaying = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The config callback is cleared, and the presenters are detached so they stop calling
		// this activity.
		VideoConfigInfoUtil.instance().setUpdateConfigCallback(null);
        if (fuRenderer != null) {
            fuRenderer.onSurfaceDestroyed();
        }
		mMicPresenter.detachActivity();
		mWebSocketPresenter.detachActivity();
		if (mPhoneStateReceiver != null) {
			try {
				// Unregistering is wrapped because it throws if the receiver was never registered.
				unregisterReceiver(mPhoneStateReceiver);
				mPhoneStateReceiver.onDestroy();
				mPhoneStateReceiver = null;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		if (mGiftBox != null) {
			mGiftBox.releaseResource();
		}
		releaseVideoPlayer();
		PopWindowUtil.getInstance().dismiss();
		cancelAdventureNotification();
		System.gc();
		AppUtils.getInstance().getImageProvider().clearMemoryCaches();
	}

	/**
	 * Maps a filter name to its statistics code 1 to 6; any other name maps to 1.
	 */
	private int getFilterType(String filterName) {
        switch (filterName) {
            case "origin":
                return 1;
            case "ziran":
                return 2;
            case "danya":
                return 3;
            case "fennen":
                return 4;
            case "qingxin":
                return 5;
            case "hongrun":
                return 6;
        }
        return 1;
    }

    /**
     * Logs a usage event only when at least 300000 ms (5 minutes) have passed since the previous
     * change, then always restarts the interval. All current beauty values are saved, with blur
     * divided by 6 back to its 0..1 range.
     */
    private void statBeautyParams() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastTime >= 300000) {
            String arg3 = fuRenderer.getFaceBeautyColorLevel() + "," + fuRenderer.getFaceBeautyCheekThin() + "," + fuRenderer.getFaceBeautyBlurLevel() / 6.0f + "," + fuRenderer.getFaceBeautyEnlargeEye();
            this.statEventDuration("filter_infos", getFilterType(fuRenderer.getFilterName()) + "", currentTime - lastTime, arg3, "", "");
        }
        lastTime = currentTime;
		PreferenceUtils.instance().putFloat("beauty_blur", fuRenderer.getFaceBeautyBlurLevel() / 6.0f);
		PreferenceUtils.instance().putFloat("beauty_thin", fuRenderer.getFaceBeautyCheekThin());
		PreferenceUtils.instance().putFloat("beauty_color", fuRenderer.getFaceBeautyColorLevel());
		PreferenceUtils.instance().putFloat("beauty_eye", fuRenderer.getFaceBeautyEnlargeEye());
		PreferenceUtils.instance().putString("beauty_filter", fuRenderer.getFilterName());
    }

    @Override
    public void onEffectActivated(String effectName) {
        if (fuRenderer != null) {
            fuRenderer.onEffectItemSelected(effectName);
        }
    }
    
	/**
	 * Volume keys are handled here and consumed, so the custom volume view shows the level instead
	 * of the system one.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			adjustVolume(1);
			return true;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			adjustVolume(-1);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Adjusts the voice-call stream during a call and the music stream otherwise, with no system
	 * UI (flags 0); direction is +1 or -1.
	 */
	private void adjustVolume(int direction) {
		int streamType = AudioManager.STREAM_VOICE_CALL;
		if (!mWebSocketPresenter.isOnCall()) {
			streamType = AudioManager.STREAM_MUSIC;
		}
		AudioManagerUtils.getInstance().getAudioManager().adjustStreamVolume(streamType, direction, 0);
		int cur = AudioManagerUtils.getInstance().getCurrentVolume(streamType);
		int max = AudioManagerUtils.getInstance().getMaxVolume(streamType);
		mVolumeControllerView.setVolume(cur, max, direction);
	}

	/**
	 * After a successful payment, the gift box is refreshed. If the balance now covers the call
	 * price, the alert is hidden and its countdown cancelled, which the cancel flag stops from
	 * closing the call. Then a call not yet connected reconnects and returns, while a live one
	 * sends CHARGE_SUCCESS. Any other outcome while not on call closes the screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case PayPresenter.REQUEST_CODE_PAY_ACTIVITY:
				if (resultCode == RESULT_OK) {
					mGiftBox.hideFirstCharge();
					mGiftBox.initGiftView();
					if (mAdventure != null && !mPayPresenter.isInsufficientBalance(
							mWebSocketPresenter.isVideoCallType() ? mAdventure.price : mAdventure.audio_price)) {
						setBalanceAlertVisibility(View.INVISIBLE);
						if (mBalanceAlertAnimator != null) {
							mBalanceAlertAnimator.cancel();
							mBalanceAlertAnimator = null;
						}
						if (!mWebSocketPresenter.isOnCall()) {
							mWebSocketPresenter.onConnect();
							return;
						}
						mWebSocketPresenter.sendDialRequest(LiveDialRequestMessage.CHARGE_SUCCESS);
					}
				}
				if (!mWebSocketPresenter.isOnCall()) {
					doClose();
				}
				break;
		}
	}

	public String getLivePushUrl() {
		return mWebSocketPresenter.getLivePushUrl();
	}

	public boolean isRetweetUserVideo() {
		return mWebSocketPresenter.isRetweetUserVideo();
	}

	/**
	 * Swipes the overlay container sideways. It follows the finger only when a move is over 10 px
	 * and more than three times the vertical move: dx 20 with dy 5 scrolls (15 < 20), dy 8 does
	 * not (24 >= 20). On release it snaps. Returning false lets clicks and list scrolling still
	 * happen.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int y = (int) event.getRawY();
		int x = (int) event.getRawX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			downY = y;
			lastX = x;
			downX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A change of horizontal direction restarts the swipe origin, so the release distance
			// counts only the final stretch.
			if ((offsetX > 0 && x - lastX < 0)
					|| (offsetX < 0 && x - lastX > 0) ||
                    downX == 0) {
				downX = x;
			}
            if ((offsetY > 0 && y - lastY < 0)
                    || (offsetY < 0 && y - lastY > 0) ||
                    downY == 0) {
                downY = y;
            }
            if (lastX != 0) {
				offsetX = x - lastX;
    		}
            if (lastY != 0) {
                offsetY = y - lastY;
            }
            LogUtils.d("Scroll", "offsetX:" + offsetX + ", rawX:" + x + ", lastX:" + lastX);
            if (Math.abs(offsetX) > 10 && Math.abs(offsetY) * 3 < Math.abs(offsetX)) {
				mScrollView.scrollBy(-offsetX, 0);
				if (mScrollView.getScrollX() > mScreenWidth) {
					mScrollView.scrollTo(-mScreenWidth, 0);
				} else if (mScrollView.getScrollX() < -mScreenWidth) {
					mScrollView.scrollTo(mScreenWidth, 0);
				}
			}
			lastY = y;
			lastX = x;
			break;
		case MotionEvent.ACTION_UP:
			// Release distance runs from the swipe origin; past a quarter of the screen width the
			// container snaps fully aside, otherwise it snaps back to 0.
			int totalOffsetX = downX - x;
			if (mScrollView.getScrollX() > 0 && totalOffsetX > mScreenWidth / 4) {
				scrollTo(mScrollView, mScreenWidth);
			} else if (mScrollView.getScrollX() < 0 && totalOffsetX < -mScreenWidth / 4) {
				scrollTo(mScrollView, -mScreenWidth);
			} else if (Math.abs(mScrollView.getScrollX()) < mScreenWidth){
				scrollTo(mScrollView, 0);
			}
			lastY = 0;
			lastX = 0;
			break;
		}
		return false;
	}

	/**
	 * Animates a scroll in 25 steps 10 ms apart, about 240 ms. The last step jumps to the exact
	 * target to absorb integer rounding; for example, 0 to 1080 moves 43 px for 24 steps (1032)
	 * and then sets 1080.
	 */
	private void scrollTo(final View v, final int x) {
		final int step = 25;
		final int time = 10;
		int delta = (x - v.getScrollX()) / step;
		for (int index = 0; index < step; index++) {
			final int i = index;
			final int finalDelta = delta;
			postDelayed(new Runnable() {
				@Override
				public void run() {
					if (i < step - 1) {
						v.scrollBy(finalDelta, 0);
					} else {
						v.scrollTo(x, 0);
					}
				}
			}, index * time);
		}
	}

	@Override
	protected boolean isNeedImmersiveNavigationBar() {
		return true;
	}

	@Override
	protected boolean isStatusBarTransparent() {
		return true;
	}

	/**
	 * Fetches the current account's verification status and stores code and manual on the
	 * logged-in user. The runnable is run from onFinished, so callers read whatever code is stored
	 * by then, which changes only if onSuccess ran.
	 */
	public static void requestAuthInfo(final Runnable runnable) {
		NetRequest.getInstance().get(UrlConstants.AUTH_IS_VERIFIED, new Callback() {
			@Override
			public Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("source", AppUtils.getInstance().getUserInfoProvider().getUserOrigin() + "");
				params.put("source_id", AppUtils.getInstance().getUserInfoProvider().getUserId() + "");
				return params;
			}

			@Override
			public void onSuccess(BaseResponse response) {
				int code = response.getSimpleDataInt("code");
				int manual = response.getSimpleDataInt("manual");
				User user = AppUtils.getInstance().getUserInfoProvider().getUser();
				user.setVerifyCode(code, manual);
				AppUtils.getInstance().getUserInfoProvider().setUser(user);
			}

			@Override
			public void onFinished() {
				if (runnable != null) {
					runnable.run();
				}
			}
		});
	}

}
