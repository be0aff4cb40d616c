/*
 * Runs a voice chat room screen with nine mic seats on top of LiveBaseActivity. initData injects
 * and reads the launch extras and creates the AudioEngine, then loadLiveData fetches the room
 * detail, and parseLiveRoomData later joins the engine's audio room. Server messages arrive
 * through filterMessage: a seat list rebuilds the seat views and mAudioMicMap, the user-to-seat
 * index that getUserPosition and showBtnActions read, and showBtnActions then syncs the bottom
 * buttons, the engine's mute state and the duration stats. Seat, mute and invite requests go out
 * through mWebSocketPresenter, and join requests are queued and shown to the emcee one at a time.
 * toCloseLive releases the seat and the audio room before doConfirm returns results and finishes.
 */
package qsbk.app.live.ui.audio;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.soundcloud.android.crop.Crop;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.map.Location;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.AudioManagerUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.PermissionUtils;
import qsbk.app.core.utils.PictureGetHelper;
import qsbk.app.core.utils.TimeDelta;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.SimpleDialog;
import qsbk.app.core.widget.UserPicSelectDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveAudioRoomEmceeMicMsg;
import qsbk.app.live.model.LiveAudioRoomInviteMicMsg;
import qsbk.app.live.model.LiveAudioRoomMic;
import qsbk.app.live.model.LiveAudioRoomMicExpressMessage;
import qsbk.app.live.model.LiveAudioRoomMicExpressMsg;
import qsbk.app.live.model.LiveAudioRoomMicMessage;
import qsbk.app.live.model.LiveAudioRoomMicMsg;
import qsbk.app.live.model.LiveAudioRoomMicMuteMsg;
import qsbk.app.live.model.LiveAudioRoomMicQueueMessageContent;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveMessageBase;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.model.LiveRoomStatus;
import qsbk.app.live.model.LiveUser;
import qsbk.app.live.presenter.LivePushWebSocketPresenter;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.LiveNoticeActivity;
import qsbk.app.live.ui.helper.LevelHelper;
import qsbk.app.live.widget.gift.AudioRoomGiftBox;
import qsbk.app.live.widget.live.LiveEndDialog;

public class AudioRoomActivity extends LiveBaseActivity implements EmptyPlaceholderView.OnEmptyClickListener, AudioEngine.AudioEngineListener {
    protected static final String TAG = AudioRoomActivity.class.getSimpleName();

    /**
     * Values of from; of these, only FROM_PUSH changes behaviour here, by logging a push click
     * event in initData, and FROM_NORMAL is the default when the extra is absent.
     */
    public static final int FROM_NORMAL = 0;
    public static final int FROM_QB_AD = 1;
    public static final int FROM_FEED = 2;
    public static final int FROM_PUSH = 3;

    /**
     * Set by ARouter injection, then overwritten in initData from the same "from" extra.
     */
    public int from;

    /**
     * Creator id that loadLiveData sends when the launch carried no live author; it comes from the
     * "userId" extra, or from "liveUserId" when that left it null.
     */
    public String mLiveUserId;

    /**
     * Filled from the scheduleNextRenderTarget extra during injection; initData reads the same
     * extra again into mScheduleNextRenderTarget.
     */
    public String next;

    public String stSource;

    public int tapIndex;

    private EmptyPlaceholderView mEmpty;

    private ImageView btnMicRequest;
    private ImageView btnEmojj;
    private ImageView btnMic;
    private ImageView btnAdmin;

    /**
     * The nine seat views, indexed by seat position. Index 0 is the emcee seat that isEmcee reads,
     * and the seat list message fills the views in list order.
     */
    private AudioMicView[] mAudioMicViews;
    /**
     * Maps a user id, written as a decimal string, to that user's seat index. It is rebuilt from
     * scratch on every seat list message and read through getUserPosition, which returns -1 for
     * users without a seat.
     */
    private Map<String, Integer> mAudioMicMap = new HashMap<>();

    private AudioRoomCardDialog mAudioRoomCardDialog;
    private AudioRoomEmojjDialog mAudioRoomEmojjDialog;
    private LiveEndDialog mAudioRoomEndDialog;

    private AudioEngine mAudioEngine;

    /**
     * Join requests (type 203) waiting to be shown to the emcee; only mMicJoinRequestRunnable
     * takes from it, one request per run.
     */
    private LinkedList<LiveAudioRoomMicMessage> mMicRequestQueue = new LinkedList<>();
    private ValueAnimator mMicRequestAnimator;

    private int mMicPosition = -1;
    private TimeDelta mMicTime;
    /**
     * Start of the current period with my microphone open; null while muted.
     */
    private TimeDelta mTalkTime;
    /**
     * Time spent in the room, reported from finish.
     */
    private TimeDelta mWatchLiveTime;

    private String mLivePlatformId;
    /**
     * Creator source sent along with mLiveUserId or mLivePlatformId; defaults to 2 when the extra
     * is absent.
     */
    private long mLiveUserSource;

    /**
     * Handles picture picking and the cover upload; built in onCreate with the saved state.
     */
    private PictureGetHelper mPicGetHelper;
    private UserPicSelectDialog mUserPicSelectDialog;

    /**
     * Request codes for LiveNoticeActivity; onActivityResult stores the returned text as the room
     * intro or as the caption.
     */
    public static final int REQUEST_CHANGE_INTRO = 9001;
    public static final int REQUEST_CHANGE_CAPTION = 9002;
    /**
     * The seat action popup currently added to flLayoutContent, or null. removeAudioActionList
     * detaches it, and a back press closes it before anything else.
     */
    private View mAudioActionListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPicGetHelper = new PictureGetHelper(this, savedInstanceState);
        // The watch timer starts here and is restarted in initLiveData when room loading begins.
        mWatchLiveTime = new TimeDelta();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_audio_room_activity;
    }

    @Override
    protected void initView() {
        super.initView();
        mRedEnvelopesPresenter.setAutoUpdateLocation(false);
        mEmpty = findViewById(R.id.empty);
        btnMicRequest = findViewById(R.id.btn_mic_request);
        btnMicRequest.setOnClickListener(this);
        btnEmojj = findViewById(R.id.btn_emojj);
        btnEmojj.setOnClickListener(this);
        btnMic = findViewById(R.id.btn_mic);
        // A selected mic button means muted, so it starts muted until showBtnActions derives the
        // state from my seat.
        btnMic.setSelected(true);
        btnMic.setOnClickListener(this);
        btnAdmin = findViewById(R.id.btn_admin);
        btnAdmin.setOnClickListener(this);

        // Each view's array index is its seat position: filterMessage fills the views in the order
        // of the server's seat list, and showAudioActionList places its popup by these indices.
        mAudioMicViews = new AudioMicView[9];
        mAudioMicViews[0] = (AudioMicView) findViewById(R.id.view_audio_mic_0);
        mAudioMicViews[1] = (AudioMicView) findViewById(R.id.view_audio_mic_1);
        mAudioMicViews[2] = (AudioMicView) findViewById(R.id.view_audio_mic_2);
        mAudioMicViews[3] = (AudioMicView) findViewById(R.id.view_audio_mic_3);
        mAudioMicViews[4] = (AudioMicView) findViewById(R.id.view_audio_mic_4);
        mAudioMicViews[5] = (AudioMicView) findViewById(R.id.view_audio_mic_5);
        mAudioMicViews[6] = (AudioMicView) findViewById(R.id.view_audio_mic_6);
        mAudioMicViews[7] = (AudioMicView) findViewById(R.id.view_audio_mic_7);
        mAudioMicViews[8] = (AudioMicView) findViewById(R.id.view_audio_mic_8);
        for (final AudioMicView audioMicView : mAudioMicViews) {
            audioMicView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without login the tap redirects to login; if the action popup was open, the
                    // tap only closes it.
                    if (forwardIfNotLogin() || onInterceptBackPressed())
                        return;

                    LiveUser liveUser = audioMicView.getLiveUser();
                    // An empty seat starts a request for that seat, and my own seat acts like a
                    // click on my name; anyone else gets either the gift box aimed at them or the
                    // action popup.
                    if (liveUser == null)
                        onRequestMicAction(true, true, audioMicView.getPosition());
                    else if (isMe(liveUser))
                        onUserNameClicked(liveUser.convertToUser());
                    else {
                        // only the emcee, or the owner on the emcee seat, gets the action list
                        if (!isEmcee(mUser) && (!isOwner(mUser) || audioMicView.getPosition() != 0))
                            doGift(liveUser, audioMicView.getPosition());
                        else
                            showAudioActionList(audioMicView);
                    }
                }
            });
        }
        mGiftBox.setGiftType(4);
    }

    @Override
    protected void initData() {
        // Injection must run first: the intent reads below overwrite from, stSource and tapIndex,
        // and fill mLiveUserId only when the "userId" extra left it null.
        ARouter.getInstance().inject(this);
        Intent intent = getIntent();
        if (intent != null) {
            from = intent.getIntExtra("from", FROM_NORMAL);
            mLive = (CommonVideo) intent.getSerializableExtra("live");
            if (mLiveUserId == null)
                mLiveUserId = intent.getStringExtra("liveUserId");
            mLiveUserSource = intent.getLongExtra("liveUserSource", 2L);
            mLivePlatformId = intent.getStringExtra("livePlatformId");
            longitude = intent.getDoubleExtra("longitude", Location.NON_LOCATION);
            latitude = intent.getDoubleExtra("latitude", Location.NON_LOCATION);
            // Push launches log a click event with the creator id and the viewer's user id and
            // origin.
            if (from == FROM_PUSH)
                statEvent("push_follow_audio_room", "click", mLiveUserId, String.valueOf(AppUtils.getInstance().getUserInfoProvider().getUserId()), String.valueOf(AppUtils.getInstance().getUserInfoProvider().getUserOrigin()));

            stSource = intent.getStringExtra("stSource");
            tapIndex = intent.getIntExtra("tapIndex", 0);
            mScheduleNextRenderTarget = intent.getStringExtra("scheduleNextRenderTarget");
        }
        // && binds tighter than ||, so the room opens when the passed live is a live video or when
        // a creator id is present. Otherwise the activity finishes at once and mAudioEngine stays
        // null.
        if (mLive != null && mLive.isLiveVideo() || !TextUtils.isEmpty(mLiveUserId)) {
            // The engine is created before the base setup because showBtnActions and
            // parseLiveRoomData use it without a null check.
            mAudioEngine = new AudioEngine(this);
            super.initData();
            initLiveData();
        } else
            finish();
    }

    private void initLiveData() {
        mWatchLiveTime = new TimeDelta();
        // A valid live passed in by the caller shows the room right away; loadLiveData still runs
        // afterwards to fetch fresh details.
        if (mLive != null && mLive.isValidLive()) {
            mLiving = true;
            mLiveStreamId = mLive.stream_id;
            mOnlineUserCount = mLive.visitors_count;
            toLoadLive();
        }
        loadLiveData();
    }

    private void loadLiveData() {
        final Map<String, String> params = new HashMap<>();
        // The creator comes from the passed live's author when present; otherwise from
        // mLiveUserId, falling back to mLivePlatformId, with mLiveUserSource as its source.
        if (mLive != null && mLive.author != null) {
            params.put("creator_id", String.valueOf(mLive.author.getOriginId()));
            params.put("creator_source", String.valueOf(mLive.author.getOrigin()));
        } else {
            params.put("creator_id", !TextUtils.isEmpty(mLiveUserId) ? mLiveUserId : mLivePlatformId);
            params.put("creator_source", Long.toString(mLiveUserSource));
        }
        AppUtils.getInstance().getUserInfoProvider().networkRequest("liveDetail", params, new Callback() {
            @Override
            public void onPreExecute() {
                // The spinner shows only when nothing valid is on screen yet, and onSuccess uses
                // it to tell a first load from a refresh.
                if (mLive == null || !mLive.isValidLive())
                    mEmpty.showProgressBar();
            }

            @Override
            public Map<String, String> getParams() {
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                CommonVideo commVideo = response.getResponse(new TypeToken<CommonVideo>() {
                });
                if (commVideo != null) {
                    // Keeps the share data of the passed live if the fresh response lacks it.
                    if (commVideo.share == null && mLive != null)
                        commVideo.share = mLive.share;
                    mLive = commVideo;
                    mLive.room_type = 1;
                    // Fills the room id only when a room object exists without a positive id.
                    if (mLiveRoom != null && mLiveRoom.roomID <= 0)
                        mLiveRoom.roomID = mLive.room_id;
                    // On a first load the whole room UI is built and family support loaded; on a
                    // refresh only the follow button and nick id row are redone.
                    if (mEmpty.isShowingProgressBar()) {
                        toLoadLive();
                        mFamilyPresenter.loadFamilySupport();
                    } else
                        initAnchorUI(false);
                    mEmpty.hide();
                } else if (mLive == null) {
                    showLoadingFailedLayout(-1);
                }
            }

            @Override
            public void onFailed(int code, String reason) {
                // the room has already been closed
                if (code == -1500) {
                    setLiveRoomStatus();
                    showLiveEndLayout();
                } else {
                    // Other errors toast the reason and show the error view, whose retry click
                    // lands in onEmptyClick.
                    ToastUtil.Short(reason);
                    showLoadingFailedLayout(code);
                }
            }

            private void showLoadingFailedLayout(int code) {
                mEmpty.showError(AudioRoomActivity.this, code, AudioRoomActivity.this);
            }
        });
    }

    private void initAnchorUI(boolean updateHeader) {
        // updateHeader also sets the author name and avatar. The nick id row shows the audio room
        // id and hides when that id is empty.
        if (updateHeader) {
            tvName.setText(mLive.getAuthorName());
            ivAvatar.setImageURI(mLive.getAuthorAvatar());
        }
        if (mLive.author != null) {
            btnFollowAnchor.setVisibility(mLive.author.isFollow() ? View.GONE : View.VISIBLE);
            btnFollowAnchor.setSelected(mLive.author.isFollow());
            String audioRoomId = getAudioRoomId();
            if (!TextUtils.isEmpty(audioRoomId)) {
                tvNickId.setText(audioRoomId);
                llNickId.setVisibility(View.VISIBLE);
            } else
                llNickId.setVisibility(View.GONE);
            // A long press copies the author's nick_id to the clipboard and returns false, leaving
            // the event unconsumed.
            tvNickId.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AppUtils.copyToClipboard(AppUtils.getInstance().getAppContext(), mLive.author.nick_id, R.string.nick_id_copy_success);
                    return false;
                }
            });
        }
    }

    private void toLoadLive() {
        // Clears any notification posted under the author's id, cast to int.
        AppUtils.getInstance().cancelNotification((int) mLive.getAuthorId());
        initAnchorUI(true);
        // Status 0 leads straight to the end layout, forced so the end dialog shows even when the
        // activity is not resumed; any other status marks the room as living and loads special
        // gifts.
        if (mLive.status == 0)
            showLiveEndLayout(true);
        else {
            mLiving = true;
            showLiveStartLayout();
            mGiftSendPresenter.loadSpecialGift();
        }
    }

    private String getAudioRoomId() {
        // Empty string when the room or its audio_info is missing; callers treat empty as no room
        // id.
        return (mLiveRoom != null && mLiveRoom.audio_info != null) ? mLiveRoom.audio_info.audio_room_id : "";
    }

    @Override
    protected void initWebSocketPresenter() {
        // The room owner gets a LivePushWebSocketPresenter, everyone else the base presenter.
        if (isOwner(mUser))
            mWebSocketPresenter = new LivePushWebSocketPresenter(this);
        else
            super.initWebSocketPresenter();
    }

    @Override
    protected void showLiveEndLayout() {
        showLiveEndLayout(false);
    }

    /**
     * Turns the screen into its ended state: hides the request button, every seat and the open
     * dialogs. It then shows the end dialog, or finishes at once through doConfirm when finishing
     * or when neither resumed nor forced.
     */
    protected void showLiveEndLayout(boolean force) {
        super.showLiveEndLayout();
        mGiftSendPresenter.hideChooseGift();
        mGiftSendPresenter.hideSendContinue();
        mRedEnvelopesPresenter.hideOnShowInputContentView();
        btnMicRequest.setVisibility(View.GONE);
        ivBackground.setVisibility(View.VISIBLE);
        if (mAudioMicViews != null) {
            for (AudioMicView view : mAudioMicViews) {
                view.setVisibility(View.GONE);
            }
        }
        if (mFollowTipsDialog != null && mFollowTipsDialog.isShowing())
            mFollowTipsDialog.dismiss();
        if (mAudioRoomCardDialog != null && mAudioRoomCardDialog.isShowing())
            mAudioRoomCardDialog.dismiss();
        if (mAudioRoomEmojjDialog != null && mAudioRoomEmojjDialog.isShowing())
            mAudioRoomEmojjDialog.dismiss();
        if (!isFinishing() && (isOnResume || force)) {
            User user = getLiveUser();
            // The owner's end dialog also gets the stream id and receives live stats through
            // refreshLiveData once shown.
            if (isOwner(mUser))
                mAudioRoomEndDialog = new AudioRoomOwnerEndDialog(this, user, this, getRoomId(), mLiveStreamId);
            else
                mAudioRoomEndDialog = new AudioRoomEndDialog(this, user, this, getRoomId());
            mAudioRoomEndDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    refreshLiveData();
                    if (mLive != null)
                        mAudioRoomEndDialog.showInfo(mLive.getThumbUrl(), mLive.content);
                }
            });
            mAudioRoomEndDialog.show();
        } else
            doConfirm(false);
    }

    @Override
    protected void refreshLiveData() {
        // Only the owner's end dialog has stats to update, and only while it is showing with a
        // window.
        if (mAudioRoomEndDialog instanceof AudioRoomOwnerEndDialog && mAudioRoomEndDialog.getWindow() != null && mAudioRoomEndDialog.isShowing())
            ((AudioRoomOwnerEndDialog) mAudioRoomEndDialog).setLiveData(mLiveDuration, mOnlineUserCount, mLiveLikeCount, mLiveGiftTotal);
    }

    protected void setLiveRoomStatus() {
        // Creates any missing room or status object so status 0 can be stored; doConfirm then
        // reports liveStatus 0.
        if (mLiveRoom == null)
            mLiveRoom = new LiveRoom();
        if (mLiveRoom.room_status == null)
            mLiveRoom.room_status = new LiveRoomStatus();
        mLiveRoom.room_status.status = 0;
    }

    @Override
    public void showLoadingBackground() {
        ivBackground.setImageURI(UriUtil.getUriForResourceId(R.drawable.live_audio_room_bg));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // Close and confirm work without login. Any other click needs a logged-in user and is
        // dropped when forwardIfNotLogin returns true.
        if ((view.getId() == R.id.btn_close || view.getId() == R.id.btn_confirm) || !forwardIfNotLogin()) {
            // Every accepted click closes the action popup and reaches the gift presenter first.
            removeAudioActionList();
            mGiftSendPresenter.onClick(view);
            // Sending a comment skips the fast double click check; every other button, including
            // those the base class handles, is ignored on a fast double click.
            if (view.getId() == R.id.btn_send)
                doSendComment();
            else if (!AppUtils.isFastDoubleClick()) {
                if (view.getId() == R.id.btn_confirm)
                    doConfirm(false);
                else if (view.getId() == R.id.btn_gift)
                    doGift();
                else if (view.getId() == R.id.btn_mic_request)
                    onRequestMicAction(!view.isSelected(),false, getMyMicPosition());
                else if (view.getId() == R.id.btn_emojj)
                    showEmojjDialog();
                else if (view.getId() == R.id.btn_mic){
                    // Marks the toggle as my own so showBtnActions toasts the new state. A
                    // selected button means muted, so the message asks to unmute when the button
                    // is selected.
                    mMuteBtnClicked = true;
                    onRequestMuteMic(getMyMicPosition(), !btnMic.isSelected());}
                else if (view.getId() == R.id.btn_admin)
                    showAdminList();
                else if (view.getId() == R.id.btn_more)
                    doMore();
                else if (view.getId() == R.id.tv_gift_count_total) {
                    boolean isEmcee;
                    // The notice editor opens editable only for the emcee or the owner.
                    isEmcee = mUser != null && (isEmcee(mUser) || isOwner(mUser));
                    if (mLiveRoom != null && mLiveRoom.audio_info != null && mLive != null)
                        LiveNoticeActivity.launch(this, getRoomId(), mLiveRoom.audio_info.intro, mLive.content, 0, isEmcee, REQUEST_CHANGE_INTRO);
                }
                // The base handler sees every debounced click after the local handling.
                super.onClick(view);
            }
        }
    }

    public void showEmojjDialog() {
        // Shown only while resumed. The dialog is built once and reused, and the navigation bar
        // stays opaque until it is dismissed.
        if (!isFinishing() && isOnResume) {
            if (mAudioRoomEmojjDialog == null) {
                mAudioRoomEmojjDialog = new AudioRoomEmojjDialog(getActivity());
                mAudioRoomEmojjDialog.setCanceledOnTouchOutside(true);
            }
            WindowUtils.setNonTransparentNavigationBar(this);
            mAudioRoomEmojjDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    setTransparentNavigationBarIfNeed();
                }
            });
            mAudioRoomEmojjDialog.show();
        }

    }

    public void onRequestEmceeMic(User emcee) {
        // Sends the user's current emcee flag with their origin id and origin.
        mWebSocketPresenter.sendMessage(new LiveAudioRoomEmceeMicMsg(emcee.isEmcee(), emcee.getOriginId(), emcee.getOrigin()));
    }

    public void onRequestInviteMic(User user, int position) {
        // Sends an invite message naming the user and the seat position.
        mWebSocketPresenter.sendMessage(new LiveAudioRoomInviteMicMsg(user.getOriginId(), user.getOrigin(), position));
    }

    private void onRequestMuteMic(int position, boolean mute) {
        mWebSocketPresenter.sendMessage(new LiveAudioRoomMicMuteMsg(position, mute));
    }

    protected void doMore() {
        AudioRoomOwnerMoreDialog dialog = new AudioRoomOwnerMoreDialog(getActivity(), isEmcee(mUser), getRoomId());
        WindowUtils.setNonTransparentNavigationBar(this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setTransparentNavigationBarIfNeed();
            }
        });
        dialog.show();
    }

    private Runnable mMicJoinRequestRunnable = new Runnable() {
        @Override
        public void run() {
            // Only the emcee handles join requests; anyone else discards the whole queue.
            if (!isEmcee(mUser)) {
                mMicRequestQueue.clear();
                return;
            }

            View requestView = findViewById(R.id.container_mic_request);
            // One request at a time: the next one is shown only when the banner is absent or
            // hidden, and hideMicJoinRequest reposts this runnable to drain the rest.
            if ((requestView == null || requestView.getVisibility() != View.VISIBLE) && !mMicRequestQueue.isEmpty()) {
                LiveAudioRoomMicMessage micMessage = mMicRequestQueue.removeFirst();
                onMicJoinRequest(micMessage);
            }
        }
    };

    private int getMyMicPosition() {
        return getUserPosition(mUser.getOriginId());
    }

    @Override
    public int getUserPosition(long origin) {
        return getUserPosition(String.valueOf(origin));
    }

    public int getUserPosition(String userId) {
        // Ids without an entry, or with a null one, give -1.
        if (mAudioMicMap.containsKey(userId)) {
            Integer position = mAudioMicMap.get(userId);
            if (position != null)
                return position;
        }
        return -1;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_FOR_AUDIO) {
            // A denied microphone permission shows an explanation through PermissionUtils; the
            // seat request that asked for it is not sent again.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED)
                PermissionUtils.askForPermission(getActivity(), getString(R.string.audio_room_request_mic_error));
        }
    }

    private void onRequestMicAction(final boolean request, boolean fromActionList, final int position) {
        // Taking a seat needs the microphone permission. Without it the method asks for it and
        // stops, so the user has to tap again once it is granted.
        if (request && !PermissionUtils.checkPermission(this, Manifest.permission.RECORD_AUDIO)) {
            PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_FOR_AUDIO);
            return;
        }
        // 203 takes a mic seat, 204 leaves it
        final int msgType = request ? 203 : 204;
        // Asking for the emcee seat, or moving while already seated, is sent directly; a new seat
        // request or any leave goes through a confirm dialog first. Example: an unseated user
        // tapping empty seat 5 gets the request hint, and confirming sends type 203 for seat 5.
        if (request && (position == 0 || getMyMicPosition() != -1)) {
            mWebSocketPresenter.sendMessage(new LiveAudioRoomMicMsg(msgType, position));
            // The mic stat event fires on both paths, for leaving as well as for requesting.
            AppUtils.getInstance().getUserInfoProvider().getStatService().onAudioRoomRequestMicEvent(getLiveUser(), getRoomId());
        } else {
            String hint = getString(R.string.audio_room_request_mic_to_emecc_hint);
            if (!request) {
                // An emcee removing someone names the seat's occupant, or the seat number when the
                // seat is empty or the name blank. Leaving on your own uses the emcee seat hint or
                // the numbered seat hint.
                if (fromActionList) {
                    String fmt = position == 0 ? getString(R.string.audio_room_leave_mic_by_emecc_hint) : getString(R.string.audio_room_leave_mic_hint);
                    String micName = getString(R.string.audio_room_mic_number, position);
                    if (mAudioMicViews != null) {
                        if (position < mAudioMicViews.length) {
                            LiveUser liveUser = mAudioMicViews[position].getLiveUser();
                            if (liveUser != null && !TextUtils.isEmpty(liveUser.getName()))
                                micName = liveUser.getName();
                        }
                    }
                    hint = String.format(fmt, micName);
                } else
                    hint = position == 0 ? getString(R.string.audio_room_leave_emecc_mic_hint) : getString(R.string.audio_room_leave_mic_number_hint, position);
            }
            SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    super.onPositiveActionClicked(fragment);
                    mWebSocketPresenter.sendMessage(new LiveAudioRoomMicMsg(msgType, position));
                    AppUtils.getInstance().getUserInfoProvider().getStatService().onAudioRoomRequestMicEvent(getLiveUser(), getRoomId());
                }
            };
            builder.message(hint).positiveAction(getString(R.string.setting_confirm)).negativeAction(getString(R.string.setting_cancel));
            AppUtils.showDialogFragment(this, builder);
        }
    }

    /**
     * Set by the mic button and cleared when showBtnActions shows its toast, so state changes made
     * by others update the icon without a toast.
     */
    private boolean mMuteBtnClicked = false;

    /**
     * Builds the popup for another user's seat with gift, user info, mute toggle and remove items,
     * each closing the popup before it acts. Only an occupied seat gets one, and any earlier popup
     * is removed first.
     */
    private void showAudioActionList(final AudioMicView audioMicView) {
        final LiveUser liveUser = audioMicView.getLiveUser();
        if (liveUser == null)
            return;
        final int pos = audioMicView.getPosition();
        final boolean mute = audioMicView.isMute();
        int location[] = new int[2];
        audioMicView.getLocationOnScreen(location);
        removeAudioActionList();
        mAudioActionListView = LayoutInflater.from(this).inflate(R.layout.live_audio_action_list, null);
        mAudioActionListView.findViewById(R.id.audio_action_gift).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAudioActionList();
                doGift(liveUser, pos);
            }
        });
        mAudioActionListView.findViewById(R.id.audio_action_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAudioActionList();
                onUserNameClicked(liveUser.convertToUser());
            }
        });
        TextView micClose = mAudioActionListView.findViewById(R.id.audio_action_mic_close);
        // The mute item shows the action it will take: turning the mic on when the seat is muted.
        micClose.setText(mute ? R.string.live_mphone_on : R.string.live_mphone_off);
        micClose.setSelected(mute);
        micClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAudioActionList();
                onRequestMuteMic(pos, !mute);
            }
        });
        mAudioActionListView.findViewById(R.id.audio_action_mic_leave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAudioActionList();
                // Removal goes through onRequestMicAction as a leave from the action list, so a
                // confirm dialog appears before message 204 is sent.
                onRequestMicAction(false, true, pos);
            }
        });

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup sits 65dp below the seat's top on screen.
        layoutParams.topMargin = location[1] + WindowUtils.dp2Px(65);
        ImageView audioActionarrow = mAudioActionListView.findViewById(R.id.audio_action_arrow);
        LinearLayout.LayoutParams micCloseLayoutParams = (LinearLayout.LayoutParams) audioActionarrow.getLayoutParams();
        // center for the emcee seat, left-aligned for the left columns, right-aligned for the right columns
        if (pos == 0) {
            // The emcee seat centres both the popup and its arrow.
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.leftMargin = layoutParams.rightMargin = 0;
            micCloseLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            micCloseLayoutParams.leftMargin = micCloseLayoutParams.rightMargin = 0;
        } else if (pos == 1 || pos == 2 || pos == 5 || pos == 6) {
            // Left column seats align the popup with the left edge of seat 1's parent and move the
            // arrow to the seat's x plus 25dp. Example: seat x 300px, 25dp = 75px and parent left
            // 40px give an arrow margin of 300 + 75 - 40 = 335px.
            layoutParams.gravity = Gravity.LEFT;
            layoutParams.leftMargin = ((View) mAudioMicViews[1].getParent()).getLeft();
            layoutParams.rightMargin = 0;
            micCloseLayoutParams.gravity = Gravity.LEFT;
            micCloseLayoutParams.leftMargin = location[0] + WindowUtils.dp2Px(25) - layoutParams.leftMargin;
            micCloseLayoutParams.rightMargin = 0;
        } else if (pos == 3 || pos == 4 || pos == 7 || pos == 8) {
            // Right column seats mirror this from seat 4's parent right edge, placing the arrow at
            // the seat's x plus 50dp, measured from the screen's right edge.
            layoutParams.gravity = Gravity.RIGHT;
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = mScreenWidth - ((View) mAudioMicViews[4].getParent()).getRight();
            micCloseLayoutParams.gravity = Gravity.RIGHT;
            micCloseLayoutParams.leftMargin = 0;
            micCloseLayoutParams.rightMargin = mScreenWidth - location[0] - WindowUtils.dp2Px(50) - layoutParams.rightMargin;
        }
        mAudioActionListView.setLayoutParams(layoutParams);
        audioActionarrow.setLayoutParams(micCloseLayoutParams);

        flLayoutContent.addView(mAudioActionListView);
    }

    private void removeAudioActionList() {
        // No-op when no popup is attached.
        if (mAudioActionListView != null) {
            flLayoutContent.removeView(mAudioActionListView);
            mAudioActionListView = null;
        }
    }

    @Override
    public void doGift() {
        // prefer the first other user on a mic, otherwise fall back to my own seat
        boolean sendGift = false;
        for (AudioMicView audioMicView : mAudioMicViews) {
            LiveUser liveUser = audioMicView.getLiveUser();
            if (liveUser != null && !isMe(liveUser)) {
                doGift(liveUser, audioMicView.getPosition());
                sendGift = true;
                break;
            }
        }
        if (!sendGift) {
            int myMicPostion = getMyMicPosition();
            if (myMicPostion != -1 && myMicPostion < mAudioMicViews.length)
                doGift(mAudioMicViews[myMicPostion].getLiveUser(), myMicPostion);
            else
                ToastUtil.Short(R.string.audio_room_send_gift_failed);
        }
    }

    protected void doGift(LiveUser liveUser, int pos) {
        ((AudioRoomGiftBox) mGiftBox).attach(liveUser, pos);
        super.doGift();
    }

    public void sendEmojj(long emojjId) {
        sendLiveMessageAndRefreshUI(new LiveAudioRoomMicExpressMsg(emojjId));
    }

    public boolean isOwner(User user) {
        // Both origin id and origin must match the author; a null live, author or user gives
        // false.
        return mLive != null && mLive.author != null && user != null && mLive.author.getOriginId() == user.getOriginId() && mLive.author.getOrigin() == user.getOrigin();
    }

    public boolean isEmcee(User user) {
        // The emcee is whoever sits on seat 0.
        LiveUser liveUser = mAudioMicViews[0].getLiveUser();
        return liveUser != null && user != null && liveUser.getOriginId() == user.getOriginId() && liveUser.getOrigin() == user.getOrigin();
    }

    @Override
    protected boolean filterMessage(LiveMessage message) {
        // Returning true consumes a message here; unlisted types go to the base handler.
        switch (message.getMessageType()) {
            case 71:
            case 72:
            case 73:
                // Types 71 to 73 only hide the free gift view and are consumed.
                mFreeGiftView.setVisible(false, false);
                return true;
            // mic join request
            case 203: {
                LiveAudioRoomMicMessage message1 = (LiveAudioRoomMicMessage) message;
                // Queued and handed to mMicJoinRequestRunnable, which shows it only when the
                // banner is free.
                mMicRequestQueue.add(message1);
                postDelayed(mMicJoinRequestRunnable);
            }
            return true;
            // emoji shown on a mic seat
            case 208: {
                LiveAudioRoomMicExpressMessage expressMessage = (LiveAudioRoomMicExpressMessage) message;
                // The filter flag decides both the seat animation and whether the message counts
                // as consumed.
                boolean filter = expressMessage.filter;
                if (filter)
                    onShowMicEmojiAnim(expressMessage);
                return filter;
            }
            // mic seat list update
            case 211: {
                // Cleared first so users no longer in the list lose their seat. A null list entry
                // still updates its view but adds no mapping, and entries past the ninth are
                // mapped but not drawn.
                mAudioMicMap.clear();
                LiveAudioRoomMicQueueMessageContent content = (LiveAudioRoomMicQueueMessageContent) message.getLiveMessageContent();
                if (content != null) {
                    List<LiveAudioRoomMic> ms = content.ms;
                    for (int i = 0; i < ms.size(); i++) {
                        LiveAudioRoomMic mic = ms.get(i);
                        if (i < mAudioMicViews.length)
                            mAudioMicViews[i].onUpdate(mic);
                        if (mic != null)
                            mAudioMicMap.put(String.valueOf(mic.user_id), i);
                    }
                }
                // Buttons, mute state and stats follow the new seating.
                showBtnActions();
            }
            return true;
            // invitation to take a mic
            case 212:
                // An invitation asks me to confirm before taking a seat.
                onShowInviteMicDialog();
                return true;
            default:
                return super.filterMessage(message);
        }
    }

    private void onShowInviteMicDialog() {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                // Accepting without the microphone permission only requests it; with the
                // permission, the reply names me and seat 1.
                if (!PermissionUtils.checkPermission(getActivity(), Manifest.permission.RECORD_AUDIO))
                    PermissionUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_FOR_AUDIO);
                else
                    onRequestInviteMic(mUser, 1);
            }
        };
        builder.message(getString(R.string.audio_room_request_mic_hint)).positiveAction(getString(R.string.setting_confirm)).negativeAction(getString(R.string.setting_cancel));
        AppUtils.showDialogFragment(this, builder);
    }

    private void onShowMicEmojiAnim(LiveAudioRoomMicExpressMessage message) {
        // Plays on the sender's seat; senders without a seat are ignored.
        int expressPos = getUserPosition(message.getUserId());
        if (expressPos != -1 && expressPos < mAudioMicViews.length)
            mAudioMicViews[expressPos].onShowEmojiAnim(message);
    }

    private void onMicJoinRequest(final LiveAudioRoomMicMessage message) {
        // The stub is found only before its first inflate, so the banner layout is inflated once
        // and reused.
        ViewStub viewStub = findViewById(R.id.view_stub_mic_request);
        if (viewStub != null)
            viewStub.inflate();

        // The request's user object gets its id and source from the message fields before use.
        final LiveUser user = message.m.user;
        user.id = message.m.user_id;
        user.origin = message.m.user_source;
        final int position = message.m.pos;
        int duration = message.m.time;
        // A zero time falls back to a 20 second countdown.
        if (duration == 0)
            duration = 20;

        final View container = findViewById(R.id.container_mic_request);
        container.setVisibility(View.VISIBLE);

        SimpleDraweeView avaterView = findViewById(R.id.iv_mic_avatar);
        avaterView.setImageURI(user.getAvatar());
        ((TextView) findViewById(R.id.tv_mic_name)).setText(user.getName());
        TextView micLevelTextView = ((TextView) findViewById(R.id.tv_mic_level));
        LevelHelper.setLevelText(micLevelTextView, user.level, true);
        micLevelTextView.setVisibility(user.isMysteryMan() ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.tv_mic_tips)).setText(getString(R.string.audio_room_request_mic, position));
        findViewById(R.id.btn_mic_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting sends type 203 naming the requester and the seat.
                mWebSocketPresenter.sendMessage(new LiveAudioRoomMicMsg(203, position, user.getOriginId(), user.getOrigin()));
                hideMicJoinRequest(container);
            }
        });

        findViewById(R.id.btn_mic_ignore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMicJoinRequest(container);
            }
        });

        final ProgressBar pbMic = findViewById(R.id.pb_mic);
        // The bar counts down in hundredths of a second: 20 seconds gives a max of 2000, animated
        // from 2000 to 0 over 20000ms.
        final int progressTotal = duration * 100;
        pbMic.setMax(progressTotal);
        // A running countdown is stopped with its listeners removed, so its end cannot hide the
        // new banner.
        if (mMicRequestAnimator != null && mMicRequestAnimator.isRunning()) {
            mMicRequestAnimator.removeAllListeners();
            mMicRequestAnimator.cancel();
        }
        mMicRequestAnimator = ValueAnimator.ofInt(progressTotal, 0);
        mMicRequestAnimator.setDuration(duration * 1000);
        mMicRequestAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                pbMic.setProgress(value);
            }
        });
        mMicRequestAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // When the countdown runs out, the request is dropped by hiding the banner.
                hideMicJoinRequest(container);
            }
        });
        mMicRequestAnimator.start();

        // Slides the banner up into place over 400ms, starting 138dp plus the hidden navigation
        // height below.
        ObjectAnimator animator = ObjectAnimator.ofFloat(container, View.TRANSLATION_Y, WindowUtils.dp2Px(138) + getNavigationHideHeight(), 0);
        animator.setDuration(400);
        animator.start();
    }

    private void hideMicJoinRequest(final View container) {
        // Slides the banner out over 120ms, hides it, stops any countdown without firing its end
        // listener, then schedules the next queued request one second later.
        ObjectAnimator animator = ObjectAnimator.ofFloat(container, View.TRANSLATION_Y, 0, WindowUtils.dp2Px(138) + getNavigationHideHeight());
        animator.setDuration(120);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                container.setVisibility(View.GONE);
                if (mMicRequestAnimator != null && mMicRequestAnimator.isRunning()) {
                    mMicRequestAnimator.removeAllListeners();
                    mMicRequestAnimator.cancel();
                }
                postDelayed(mMicJoinRequestRunnable, 1000);
            }
        });
        animator.start();
    }

    @Override
    protected void showBtnActions() {
        super.showBtnActions();
        // All button states follow my seat index: seated users get the emoji and mic buttons and a
        // selected request button, and only unseated users can get the first charge button.
        int myMicPostion = getMyMicPosition();
        btnMicRequest.setSelected(myMicPostion != -1);
        btnFirstCharge.setVisibility(myMicPostion == -1 && !AppUtils.getInstance().isSpecialApp() && ConfigInfoUtil.instance().isFirstCharge() ? View.VISIBLE : View.GONE);
        btnEmojj.setVisibility(myMicPostion != -1 ? View.VISIBLE : View.GONE);
        boolean originSelected = btnMic.isSelected();
        btnMic.setVisibility(myMicPostion != -1 ? View.VISIBLE : View.GONE);
        // Selected means muted: true when unseated, out of range, or when my seat is muted.
        btnMic.setSelected(myMicPostion == -1 || myMicPostion >= mAudioMicViews.length || mAudioMicViews[myMicPostion].isMute());
        // Toasts only when the visible state flipped after a tap on my own mic button.
        if (btnMic.getVisibility() == View.VISIBLE && originSelected != btnMic.isSelected() && mMuteBtnClicked) {
            mMuteBtnClicked = false;
            ToastUtil.Short(!btnMic.isSelected() ? R.string.microphone_opened : R.string.microphone_closeed);
        }
        btnAdmin.setVisibility(isEmcee(mUser) && !isOwner(mUser) ? View.VISIBLE : View.GONE);
        btnMore.setVisibility(isOwner(mUser) ? View.VISIBLE : View.GONE);

        // The engine's microphone mute follows the button.
        mAudioEngine.setMicrophoneMute(btnMic.isSelected());

        if (myMicPostion != -1) {
            if (mMicTime == null)
                mMicTime = new TimeDelta();
        } else if (mMicPosition != -1 && mMicTime != null && mMicTime.getDelta() > 0) {
            AppUtils.getInstance().getUserInfoProvider().getStatService().onAudioRoomMicDurationEvent(getLiveUser(), getRoomId(), mMicPosition, mMicTime.getDelta());
            mMicTime = null;
        }

        if (!btnMic.isSelected()) {
            if (mTalkTime == null)
                mTalkTime = new TimeDelta();
        } else if (mMicPosition != -1 && mTalkTime != null && mTalkTime.getDelta() > 0) {
            AppUtils.getInstance().getUserInfoProvider().getStatService().onAudioRoomTalkDurationEvent(getLiveUser(), getRoomId(), mMicPosition, mTalkTime.getDelta());
            mTalkTime = null;
        }

        // Updated last so the reports above still see the previous seat.
        mMicPosition = myMicPostion;
    }

    @Override
    public boolean onInterceptBackPressed() {
        // An open action popup swallows the back press.
        if (mAudioActionListView != null) {
            removeAudioActionList();
            return true;
        }
        return super.onInterceptBackPressed();
    }

    @Override
    public void onUserTalking(final String userId, final boolean talking) {
        // Posts the seat lookup and wave update as a runnable instead of running them inside the
        // engine callback.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                int pos = getUserPosition(userId);
                if (pos != -1 && pos < mAudioMicViews.length)
                    mAudioMicViews[pos].micWave(talking);
            }
        });
    }

    public void onRequestCloseRoom() {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                // Confirming sends a close message with my id, then releases my seat and leaves
                // the audio room.
                LiveMessageBase message = LiveMessage.createCloseMessage(mUser.getOriginId());
                sendLiveMessageAndRefreshUI(message);
                passiveCloseLive();
            }
        };
        builder.message(getString(R.string.audio_room_close_hint)).positiveAction(getString(R.string.setting_confirm)).negativeAction(getString(R.string.setting_cancel));
        AppUtils.showDialogFragment(this, builder);
    }

    @Override
    public void doClose(Boolean simple) {
        // The first close attempt only dismisses an open action popup.
        if (onInterceptBackPressed())
            return;

        // A null flag closes with no prompt; otherwise a seated user is asked to confirm leaving
        // the seat.
        if (simple == null) {
            toCloseLive();
            return;
        }

        if (getMyMicPosition() != -1) {
            SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    super.onPositiveActionClicked(fragment);
                    toCloseLive();
                }
            };
            builder.message(getString(R.string.audio_room_leave_seat_and_close_hint)).positiveAction(getString(R.string.setting_confirm)).negativeAction(getString(R.string.setting_cancel));
            AppUtils.showDialogFragment(this, builder);
        } else
            toCloseLive();
    }

    public void toCloseLive() {
        // Order matters: the leave-seat message goes out before the chat room disconnects, and
        // doConfirm finishes last.
        passiveCloseLive();
        doDisconnectLiveChatRoom();
        doConfirm(false);
    }

    @Override
    public void doConfirm(boolean newStatus) {
        // Guards against a second finish when several close paths run.
        if (isFinishing())
            return;

        Intent intent = new Intent();
        intent.putExtra("liveStreamId", mLiveStreamId);
        // -1 reports an unknown status when no room status was loaded.
        intent.putExtra("liveStatus", mLiveRoom != null && mLiveRoom.room_status != null ? mLiveRoom.room_status.status : -1);
        if (mLive != null) {
            // The returned live carries the latest visitor count.
            mLive.visitors_count = mOnlineUserCount;
            intent.putExtra("live", mLive);
        }
        setResult(RESULT_OK, intent);
        // The same intent used as the result is broadcast with the exit action.
        intent.setAction("qsbk.app.live.EXIT_LIVE");
        sendBroadcast(intent);

        if (mAudioRoomEndDialog != null && mAudioRoomEndDialog.isShowing())
            mAudioRoomEndDialog.dismiss();
        finish();
        // When this room is the task root, the main screen is opened after finishing.
        if (isTaskRoot())
            AppUtils.getInstance().getUserInfoProvider().toMain(this);
    }

    @Override
    protected void onLiveUserClicked() {
        // The room card is editable for the emcee or the owner; after it closes, the header name
        // is reset to the live content after 500ms.
        mAudioRoomCardDialog = new AudioRoomCardDialog(getActivity(), getRoomId(), getAudioRoomId(), mLive, isEmcee(mUser) || isOwner(mUser));
        WindowUtils.setNonTransparentNavigationBar(this);
        mAudioRoomCardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setTransparentNavigationBarIfNeed();
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tvName.setText(mLive.getContent());
                    }
                }, 500);
            }
        });
        mAudioRoomCardDialog.show();
    }

    @Override
    public void onFollowAnchorSuccess(User user) {
        if (user != null) {
            // Following the anchor updates its flag, hides the follow button and posts a follow
            // message, and following a seated user also posts one. Unfollowing the anchor shows
            // the button again.
            if (user.isFollow()) {
                boolean refreshMessage = false;
                if (isAnchor(user)) {
                    refreshMessage = true;
                    getLiveUser().is_follow = true;
                    btnFollowAnchor.setVisibility(View.GONE);
                    mDecorPresenter.layoutUserInfoBg();
                } else if (getUserPosition(user.getOriginId()) != -1)
                    refreshMessage = true;
                if (refreshMessage)
                    sendLiveMessageAndRefreshUI(LiveMessage.createFollowMessage(mUser.getOriginId(), user.getOriginId()));
            } else if (isAnchor(user)) {
                getLiveUser().is_follow = false;
                btnFollowAnchor.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Request code for the microphone permission.
     */
    private static final int REQUEST_FOR_AUDIO = 1000;

    public void toSelectPic() {
        // Built once; the chosen picture comes back through onActivityResult.
        if (mUserPicSelectDialog == null)
            mUserPicSelectDialog = new UserPicSelectDialog(this, mPicGetHelper);
        mUserPicSelectDialog.show();
    }

    private void requestCover() {
        NetRequest.getInstance().get(UrlConstants.LIVE_EMCEE_LIST, new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("room_id", Long.toString(getRoomId()));
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // Keeps the returned cover without its query string, so "a.jpg?w=1" becomes
                // "a.jpg".
                if (mLive != null)
                    mLive.thumbnail_url = response.getSimpleDataStr("cover").split("\\?")[0];
            }
        });
    }

    public void requestChangeCaption() {
        // Opens the caption editor seeded with the current caption; needs mLive.
        LiveNoticeActivity.launch(this, getRoomId(), mLive.content, mLive.content, 1, true, REQUEST_CHANGE_CAPTION);
    }

    @Override
    public User getLiveUser() {
        return mLive != null ? mLive.author : null;
    }

    @Override
    public void toStartLive() {
        // Starting only connects the websocket; the audio room is joined later, in
        // parseLiveRoomData.
        tryConnectWebSocket();
    }

    @Override
    public void parseLiveRoomData(JSONObject response) {
        super.parseLiveRoomData(response);

        // After base parsing, a known audio room id makes the engine join it with my origin id as
        // the user id, and the id row is shown.
        String audioRoomId = getAudioRoomId();
        if (!TextUtils.isEmpty(audioRoomId)) {
            mAudioEngine.joinRoom(String.valueOf(mUser.getOriginId()), audioRoomId);
            tvNickId.setText(audioRoomId);
            llNickId.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void passiveCloseLive() {
        int myMicPostion = getMyMicPosition();
        if (myMicPostion != -1)
            mWebSocketPresenter.sendMessage(new LiveAudioRoomMicMsg(204, myMicPostion));
        mAudioEngine.leaveRoom();
    }

    @Override
    protected void doLiveClose() {
        // Status 0 is stored first so the result reports the room as ended.
        setLiveRoomStatus();
        passiveCloseLive();
        showLiveEndLayout(true);
    }

    @Override
    public void onCallIdle() {
        // Phone calls silence the engine, and an idle line restores sound.
        mAudioEngine.silent(false);
    }

    @Override
    public void onCallOffHook() {
        mAudioEngine.silent(true);
    }

    @Override
    public void onEmptyClick(View v) {
        // Retry reloads only when no live exists yet.
        mEmpty.setVisibility(View.GONE);
        if (mLive == null)
            loadLiveData();
    }

    @Override
    protected boolean addGameView() {
        boolean result = super.addGameView();
        // The mic request button is hidden whenever a game view is added or shown, and comes back
        // when it is hidden.
        if (result)
            btnMicRequest.setVisibility(View.GONE);
        return result;
    }

    @Override
    public void showGameView() {
        super.showGameView();
        btnMicRequest.setVisibility(View.GONE);
    }

    @Override
    public void hideGameView() {
        super.hideGameView();
        btnMicRequest.setVisibility(View.VISIBLE);
    }

    @Override
    public void finish() {
        super.finish();
        // mAudioEngine is null when initData finished early; the watch duration is reported
        // whenever a live and the timer exist.
        if (mAudioEngine != null)
            mAudioEngine.release();
        mGiftSendPresenter.detachActivity();
        if (mLive != null && mWatchLiveTime != null)
            AppUtils.getInstance().getUserInfoProvider().getStatService().onLiveRoomDurationEvent(mLive.author, getRoomId(), getRoomType(), getGameId(), mWatchLiveTime.getDelta());
    }

    @Override
    protected void adjustVolume(int direction) {
        super.adjustVolume(direction);
        // Passes the music stream volume as an integer percentage: 7 of 15 gives 700 / 15 = 46.
        mAudioEngine.setVolume(AudioManagerUtils.getInstance().getCurrentVolume(AudioManager.STREAM_MUSIC) * 100 / AudioManagerUtils.getInstance().getMaxVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * Left empty so no connecting state is shown.
     */
    @Override
    public void showConnecting() {

    }

    @Override
    protected void showConnectingDelayed() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001: login result, 30001: recharge result
        if (requestCode == 1001) {
            // After login, mUser is refreshed, the chat room reconnects through a new server ip
            // lookup and the follow state reloads; a login that did not happen closes the room.
            if (AppUtils.getInstance().getUserInfoProvider().isLogin()) {
                mUser = AppUtils.getInstance().getUserInfoProvider().getUser();
                doDisconnectLiveChatRoom();
                mWebSocketPresenter.getWebSocketServerIp();
                refreshFollowStatus();
            } else
                doClose(true);
        } else if (requestCode == 30001 && resultCode == RESULT_OK) {
            btnFirstCharge.setVisibility(View.GONE);
            mGiftBox.hideFirstCharge();
            mGiftBox.initGiftView();
        } else if (requestCode == REQUEST_CHANGE_INTRO && resultCode == RESULT_OK) {
            // Stores the returned text as the room intro.
            String content = data.getStringExtra("content");
            if (mLiveRoom.audio_info != null)
                mLiveRoom.audio_info.intro = content;
        } else if (requestCode == REQUEST_CHANGE_CAPTION && resultCode == RESULT_OK) {
            String content = data.getStringExtra("content");
            // An empty caption is ignored; the header shows the new caption after 500ms.
            if (mLive != null && !TextUtils.isEmpty(content)) {
                mLive.content = content;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tvName.setText(mLive.getContent());
                    }
                }, 500);
            }
        } else if (requestCode == Crop.REQUEST_CROP && data != null) {
            // A cropped cover is uploaded for the author's platform id, and on success
            // requestCover reads back its URL.
            String output = Crop.getOutput(data).getPath();
            if (!TextUtils.isEmpty(output)) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", Long.toString(getLiveUser().getPlatformId()));
                mPicGetHelper.submitPicture(UrlConstants.LIVE_COVER_UPLOAD, output, getString(R.string.live_cover_uploading), null, params, new PictureGetHelper.UploadCallBack() {
                    @Override
                    public void onSuccess(String imageUrl) {
                        requestCover();
                    }
                });
            }
        } else
            mPicGetHelper.onActivityResult(requestCode, resultCode, data);
    }

    private void refreshFollowStatus() {
        // Queries the author's follow state after login; when followed, it hides the follow button
        // and any open follow tips dialog.
        NetRequest.getInstance().get(UrlConstants.USER_QUERY, new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("query_source", Long.toString(mLive.author.getOrigin()));
                params.put("query_source_id", Long.toString(mLive.author.getOriginId()));
                return params;
            }

            @Override
            public void onSuccess(JSONObject response) {
                mLive.author.is_follow = response.optBoolean("is_follow");
                if (mLive.author.isFollow()) {
                    btnFollowAnchor.setVisibility(View.GONE);
                    mDecorPresenter.layoutUserInfoBg();
                    if (mFollowTipsDialog != null && mFollowTipsDialog.isShowing())
                        mFollowTipsDialog.dismiss();
                }
            }
        }, "user_query", true);
    }
}
