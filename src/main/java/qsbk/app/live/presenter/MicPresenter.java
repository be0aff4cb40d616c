/*
 * Runs the media and on-screen side of a two-party mic link in a live room. filterMessage reads
 * incoming mic messages and acts according to whether this user is the anchor or the viewer the
 * message names. It records the channel, link type and partner, shows or hides the partner badge,
 * and starts or ends the link. doMicConnect joins the RTC channel, and the engine callbacks then,
 * on posted runnables, attach renderer views to mUidsList, rebuild the CDN transcoding layout on
 * the anchor side and clear the connecting state. While an invitation waits, the anchor side arms
 * two delayed runnables, which removeMicTips cancels once the wait ends.
 */
package qsbk.app.live.presenter;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.live.LiveTranscoding;
import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.DeviceUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.SimpleDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveMicMessage;
import qsbk.app.live.ui.mic.MicConnectDialog;
import qsbk.app.live.ui.mic.MicConstant;

public class MicPresenter extends MicBasePresenter {
    private TextView mMicUserName;
    private SimpleDraweeView mMicUserIcon;
    private TextView mMicUserTips;
    private ImageView mMicUserClose;
    private FrameLayout mMicUserInfo;
    private FrameLayout mSurfaceViewContainer2;
    
    /**
     * Base bottom offset for the small video container; onNavigationBarStatusChanged adds the
     * navigation height, and the game view height when one is shown.
     */
    private int mMicMarginBottom = WindowUtils.dp2Px(60);
    private MicConnectDialog mMicConnectDialog;
    
    /**
     * 观众连接主播24s超时未操作
     */
    private Runnable mTipsMicUserMayLeave = new Runnable() {
        @Override
        public void run() {
            ToastUtil.Short(R.string.live_mic_user_may_leave_tips);
        }
    };
    
    /**
     * 观众连接主播30s没有关闭操作，直接断开连接
     */
    private Runnable mCloseMicWaitWindow = new Runnable() {
        @Override
        public void run() {
            doMicCloseConfirm();
        }
    };

    public MicPresenter(Activity activity) {
        super(activity);
    }

    /**
     * Types 52 and 53 return true even when no operation case matches, and any other type returns
     * false. Type 53 updates the badge for every client and asks the activity to re-pull. Type 52
     * acts only for the anchor or for the viewer whose origin and origin id match the message
     * source.
     */
    @Override
    public boolean filterMessage(LiveMessage msg) {
        boolean processed = true;
        switch (msg.getMessageType()) {
            case 53:
                LiveMicMessage liveMicMessage = (LiveMicMessage) msg;
                int operation = liveMicMessage.getOperation();
                switch (operation) {
                    // Operations 2 and 3 show the badge in the two layouts built by
                    // showMicUserInfo, and 5 hides it.
                    case 2:
                    case 3:
                        User user = liveMicMessage.getMicUser();
                        showMicUserInfo(user, liveMicMessage.getOperation());
                        mActivity.rePullIfMicStateChange(user);
                        break;
                    case 5:
                        hideMicUserInfo();
                        mActivity.rePullIfMicStateChange(liveMicMessage.getMicUser());
                        break;
                }
                break;
            case 52:
                LiveMicMessage micConnectMsg = (LiveMicMessage) msg;
                int micOperation = micConnectMsg.getOperation();
                if (isAnchor()) {
                    switch (micOperation) {
                        // Operation 1 means the partner is still waiting, so no channel or type is
                        // stored yet and the badge shows the waiting state.
                        case 1:
                            // 24秒后提示连麦用户可能已离开
                            postDelayed(mTipsMicUserMayLeave, 24000L); 
                            // 规定时间内还没有任何操作，则断开连麦
                            postDelayed(mCloseMicWaitWindow, 30000L);
                            
                            // Must be set here so that the 30 s auto-close has a partner to
                            // address.
                            mMicUser = micConnectMsg.getMicUser();
                            showMicUserInfo(mMicUser, micOperation);
                            break;
                        // Channel and type are stored before doMicConnect joins mMicChannel and
                        // before cdnLayout reads mMicConnectType. The push stops before the join,
                        // and publishing resumes through addPublishStreamUrl in
                        // onJoinChannelSuccess.
                        case 2:
                        case 3:
                            mMicChannel = micConnectMsg.getChannel();
                            mMicConnectType = micOperation;
                            mMicUser = micConnectMsg.getMicUser();
                            
                            removeMicTips();
                            showMicUserInfo(mMicUser, micOperation);
                            mActivity.showConnecting();
                            mLivePushActivity.stopPush(false);
                            doMicConnect(true, false);
                            break;
                        case 5:
                            // Close messages this device sent itself are skipped, because
                            // doMicCloseConfirm has already torn down locally.
                            if (!micConnectMsg.isMicMsgFromMe()) {
                                ToastUtil.Long(R.string.live_mic_user_close_tips);
                                closeMicConnect(false);
                            }
                            break;
                        // Ends the waiting state without any channel: timers, badge and partner
                        // are cleared, so a later doMicCloseConfirm does nothing.
                        case 4:
                            removeMicTips();
                            hideMicUserInfo();
                            mMicUser = null;
                            ToastUtil.Long(R.string.live_mic_user_busy_tips);
                            break;
                    }
                } else if (mActivity.mUser.getOriginId() == micConnectMsg.getSourceId()
                        && mActivity.mUser.getOrigin() == micConnectMsg.getSource()) {
                    // Viewers whose origin and id don't match the source ignore this message, so
                    // an invitation reaches only the one viewer it names.
                    switch (micOperation) {
                        case 2:
                        case 3:
                            mMicChannel = micConnectMsg.getChannel();
                            mMicConnectType = micOperation;
                            mMicUser = micConnectMsg.getMicUser();
                            
                            // The viewer leaves the anchor's stream before joining. For type 2,
                            // quietJoin is true, so no local camera view is created.
                            mActivity.passiveCloseLive();
                            mActivity.showConnecting();
                            doMicConnect(false, micOperation == 2);
                            showMicUserInfo(mMicUser, micOperation);
                            break;
                        case 1:
                            mMicChannel = micConnectMsg.getChannel();
                            
                            // The reply carries the chosen type and uses this user's origin and id
                            // for both sender and target. It reads the mMicChannel stored when the
                            // invitation arrived.
                            mMicConnectDialog = new MicConnectDialog(mActivity, new MicConnectDialog.MicConnectClickListener() {
                                @Override
                                public void micConnectClick(int type) {
                                    // 系统版本过低不支持连麦，改为拒绝
                                    if (DeviceUtils.getSystemSDKInt() < Build.VERSION_CODES.JELLY_BEAN) {
                                        ToastUtil.Long(R.string.live_mic_system_low_tips);
                                        // Below API 16 the reply is forced to 4, which the anchor
                                        // side handles as a refusal by clearing its waiting state.
                                        type = 4;
                                    }
                                    LiveMessage msg = LiveMessage.createMicMessage(mActivity.mUser.getOriginId(), type, mMicChannel, 
                                            mActivity.mUser.getOrigin(), mActivity.mUser.getOriginId());
                                    
                                    mActivity.sendLiveMessageAndRefreshUI(msg);
                                }
                            });
                            mMicConnectDialog.show();
                            VdsAgent.showDialog(mMicConnectDialog);
                            break;
                        case 5:
                            if (!micConnectMsg.isMicMsgFromMe()) {
                                // If the invitation dialog is still open, no link exists yet, so
                                // the close only dismisses the dialog.
                                if (!hideMicConnectDialog()) {
                                    // 未显示连麦邀请弹窗时，关闭连麦UI并刷新状态
                                    ToastUtil.Long(R.string.live_mic_user_close_tips);
                                    closeMicConnect(false);
                                    mActivity.rePullIfMicStateChange(null); 
                                }
                            }
                            break;
                    }
                }
                break;
            default:
                processed = false;
        }
        return processed;
    }
    
    /**
     * Returns true only when a showing dialog was dismissed, which lets the caller tell an
     * unanswered invitation from an active link.
     */
    public boolean hideMicConnectDialog() {
        if (mMicConnectDialog != null && mMicConnectDialog.isShowing()) {
            mMicConnectDialog.dismiss();
            return true;
        }
        return false;
    }
    
    /**
     * Called whenever the waiting phase ends, so neither the tip nor the auto-close fires
     * afterwards.
     */
    private void removeMicTips() {
        removeDelayed(mTipsMicUserMayLeave);
        removeDelayed(mCloseMicWaitWindow);
    }

    private void showMicUserInfo(User user, int operation) {
        // The stub is inflated, and the child views looked up, only on a call where findViewById
        // still returns it; later calls reuse the stored views.
        ViewStub viewStub = findViewById(R.id.live_mic_user_info);
        if (viewStub != null) {
            // 游戏直播上移连麦用户头像角标
            if(mActivity.isGameLive()) {
                ((FrameLayout.LayoutParams)viewStub.getLayoutParams()).bottomMargin += WindowUtils.dp2Px(201);
            }

            // The game-live shift of 201 dp goes onto the stub's params before inflate, so the
            // inflated badge takes the raised margin.
            mMicUserInfo = (FrameLayout) viewStub.inflate();

            mMicUserClose = findViewById(R.id.mic_user_close);
            mMicUserIcon = findViewById(R.id.mic_user_icon);
            mMicUserTips = findViewById(R.id.mic_user_tips);
            mMicUserName = findViewById(R.id.mic_user_name);
        }
        
        if (mMicUserInfo != null) {
            // Widens the chat list's right margin to 110 dp to make room for the badge;
            // hideMicUserInfo sets it back to 62 dp.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mActivity.mRecyclerView.getLayoutParams();
            params.rightMargin = WindowUtils.dp2Px(110);
            mActivity.mRecyclerView.requestLayout();
            
            mMicUserInfo.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mMicUserInfo, View.VISIBLE);
            
            // Operation 2 gives a 75×110 dp badge with the partner's avatar and an audio icon.
            // Other operations use a 100×150 dp frame whose content depends on whether the value
            // is 1 or 3.
            if (operation == 2) {
                mMicUserInfo.getLayoutParams().width = WindowUtils.dp2Px(75);
                mMicUserInfo.getLayoutParams().height = WindowUtils.dp2Px(110);
                
                ((FrameLayout.LayoutParams)mMicUserIcon.getLayoutParams()).topMargin = WindowUtils.dp2Px(20);
                ((FrameLayout.LayoutParams)mMicUserTips.getLayoutParams()).topMargin = WindowUtils.dp2Px(65);
                
                mMicUserIcon.setVisibility(View.VISIBLE); 
                mMicUserTips.setVisibility(View.VISIBLE); 
                VdsAgent.onSetViewVisibility(mMicUserTips, View.VISIBLE);
                
                AppUtils.getInstance().getImageProvider().loadAvatar(mMicUserIcon, user.headurl);
                mMicUserTips.setText(R.string.live_mic_connecting);
                
                mMicUserTips.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_mic_ic_audio, 0, 0, 0);
                mMicUserInfo.setBackgroundResource(R.drawable.bg_mic_user_info);
            } else {
                mMicUserInfo.getLayoutParams().width = WindowUtils.dp2Px(100);
                mMicUserInfo.getLayoutParams().height = WindowUtils.dp2Px(150);
                
                ((FrameLayout.LayoutParams)mMicUserIcon.getLayoutParams()).topMargin = WindowUtils.dp2Px(31);
                ((FrameLayout.LayoutParams)mMicUserTips.getLayoutParams()).topMargin = WindowUtils.dp2Px(73);
                // The waiting state shows a bundled animated image addressed by its raw resource
                // id rather than the partner's avatar.
                if (operation == 1) {
                    mMicUserIcon.setVisibility(View.VISIBLE); 
                    mMicUserTips.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(mMicUserTips, View.VISIBLE);
                    
                    AppUtils.getInstance().getImageProvider().
                        loadWebpImage(mMicUserIcon, "res://raw/" + R.raw.live_mic_icon);
                    mMicUserTips.setText(R.string.live_mic_waiting);
                    
                    mMicUserTips.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    mMicUserInfo.setBackgroundResource(R.drawable.bg_mic_user_info);
                } else if (operation == 3) {
                    mMicUserIcon.setVisibility(View.GONE); 
                    mMicUserTips.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(mMicUserTips, View.GONE);
                    mMicUserInfo.setBackgroundResource(R.color.transparent);
                }
            }

            // The listeners capture this call's user, so each call rebinds them to the newest
            // partner.
            mMicUserName.setText(user.name);
            mMicUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    mActivity.onUserNameClicked(user);
                }
            });
            
            // The close button shows only when the user is logged in and is either the anchor or
            // the partner.
            boolean mIsLogin = AppUtils.getInstance().getUserInfoProvider().isLogin();
            mMicUserClose.setVisibility(mIsLogin  && (isAnchor() || user.isMe()) ? View.VISIBLE : View.GONE);
            mMicUserClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    doMicClose();
                }
            });
        }
    }

    /**
     * Does nothing before the badge has first been inflated.
     */
    public void hideMicUserInfo() {
        if (mMicUserInfo != null) {
            mMicUserInfo.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mMicUserInfo, View.GONE);
            
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mActivity.mRecyclerView.getLayoutParams();
            params.rightMargin = WindowUtils.dp2Px(62);
            mActivity.mRecyclerView.requestLayout();
        }
    }

    @Override
    public void closeMicConnect(boolean passive) {
        super.closeMicConnect(passive);
        // Also empties the small container, which holds either the viewer's local preview or the
        // anchor's view of the guest video.
        if (mSurfaceViewContainer2 != null) {
            mSurfaceViewContainer2.removeAllViews();
        }
    }
    
    /**
     * initMicConnect runs first, then host picks the anchor path, which sets the video source, or
     * the viewer path. On the viewer path, quietJoin true joins without local video.
     */
    private void doMicConnect(boolean host, boolean quietJoin) { 
        initMicConnect();

        if (host) {
            // invoked by host to create channel
            setVideoSource();
        } else {
            // invoked by audience to join channel
            if (!quietJoin) {
                MicConstant.PRP_ENABLED = true;
                
                SurfaceView audienceView = RtcEngine.CreateRendererView(mActivity);
                // Uid 0 is a placeholder key; onJoinChannelSuccess moves this view to the uid the
                // engine assigns.
                mUidsList.put(0, audienceView);
                addSmallSurface(audienceView);
                
                rtcEngine().setupLocalVideo(new VideoCanvas(audienceView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
                
                worker().preview(true, audienceView, 0);
            }

            // With quietJoin (type 2) local capture is off and the stream is muted, so the viewer
            // sends audio only.
            rtcEngine().enableLocalVideo(!quietJoin);
            rtcEngine().muteLocalVideoStream(quietJoin);
        }

        rtcEngine().setDefaultAudioRoutetoSpeakerphone(true);
        // Joins with config().mUid, which onJoinChannelSuccess later overwrites with the uid the
        // engine reports.
        worker().joinChannel(mMicChannel, config().mUid);

        LogUtils.d("MicConnect", "doMicConnect. channel:" + mMicChannel + " mUserId:" + mActivity.mUser.getOriginId());
    }

    private void cdnLayout() {
        // The anchor's own uid fills the whole composite at zOrder 0, and every other uid in
        // mUidsList becomes a small tile near the right edge.
        LiveTranscoding transcoding = new LiveTranscoding();
        transcoding.width = canvasWidth;
        // The output canvas is twice canvasHeight tall (a PK tile is half canvasWidth by
        // canvasHeight), and the fractional y and height values below are measured against the
        // whole composite. For example, with canvasHeight 640 the canvas is 1280 tall and a guest
        // at 0.68 sits at y 870.
        transcoding.height = canvasHeight * 2;
        transcoding.videoBitrate = videoBitrate;
        transcoding.videoFramerate = videoFrameRate;
        transcoding.audioSampleRate = LiveTranscoding.AudioSampleRateType.TYPE_32000;

        ArrayList<LiveTranscoding.TranscodingUser> users = new ArrayList<LiveTranscoding.TranscodingUser>(mUidsList.size());

        LiveTranscoding.TranscodingUser user = new LiveTranscoding.TranscodingUser();
        user.uid = config().mUid;
        user.alpha = 1;
        user.zOrder = 0;
        user.audioChannel = 0;
        user.x = 0;
        user.y = 0;
        user.width = canvasWidth;
        user.height = canvasHeight * 2;
        users.add(user);

        // z starts at 1 and is pre-incremented, so the first guest gets zOrder 2 and each further
        // guest one more. The anchor's uid is skipped because it was added above.
        int z = 1;
        for (Map.Entry<Integer, SurfaceView> entry : mUidsList.entrySet()) {
            if (entry.getKey() == config().mUid)
                continue;

            user = new LiveTranscoding.TranscodingUser();
            // Only keys are read, so the null-valued entries that onUserJoined adds for audio
            // links still get a tile, which alpha 0 makes invisible.
            user.uid = entry.getKey();
            
            // 视频连麦使用远端视频
            user.alpha = (mMicConnectType == 3) ? 1 : 0;
            user.zOrder = ++z;
            user.audioChannel = 0;
            // Example: with canvasWidth 360 the tile starts at x 259 and is (int) 100.44 = 100
            // wide, so it ends at 359.
            user.x = (int) (canvasWidth * 0.72d);
            
            if(mActivity.isGameLive()) {
                // In game lives the guest tile sits higher (0.37 instead of 0.68 of the canvas),
                // which matches the badge being moved up in showMicUserInfo.
                user.y = (int) (canvasHeight * 2 * 0.37d);
            } else {
                user.y = (int) (canvasHeight * 2 * 0.68d);
            }
            
            user.width = (int) (canvasWidth * 0.279d);
            // With canvasHeight 640 the tile is (int) (1280 × 0.234) = 299 tall; at y 870 it ends
            // at 1169 of 1280.
            user.height = (int) (canvasHeight * 2 * 0.234d);
            users.add(user);
        }

        transcoding.setUsers(users);
        // Called from onJoinChannelSuccess, onUserJoined and the first decoded remote video, so
        // the layout is rebuilt as uids are added.
        rtcEngine().setLiveTranscoding(transcoding);
    }

    protected void addBigSurface(final SurfaceView view, final int uid) {
        // Viewer side: the anchor's video is shown full size, hidden at alpha 0 until the post
        // runs, with no delay when uid > 0 and after 2 s otherwise.
        mSurfaceViewContainer1.removeAllViews(); // only one video
        mSurfaceViewContainer1.addView(view);

        mSurfaceViewContainer1.setAlpha(0);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mSurfaceViewContainer1.setAlpha(1);
            }
        }, uid > 0 ? 0L : 2000L);      
    }
    
    protected void addSmallSurface(final SurfaceView view) {
        if (mSurfaceViewContainer2 == null) {
            mSurfaceViewContainer2 = findViewById(R.id.surfaceViewContainer2);
        }
        // Media-overlay z order keeps this SurfaceView drawn above the full-size video surface.
        view.setZOrderMediaOverlay(true);
        mSurfaceViewContainer2.removeAllViews(); // only one video
        mSurfaceViewContainer2.addView(view);

        mSurfaceViewContainer2.setAlpha(0);
        // After 2 s the margins are recalculated against the current navigation and game state
        // before the container becomes visible.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // re-align after small surface removed or added
                onNavigationBarStatusChanged();

                mSurfaceViewContainer2.setAlpha(1);
            }
        }, 2000L);
    }

    public void doMicClose() {
        // Only the positive button reaches doMicCloseConfirm; cancel leaves the link as it is.
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                doMicCloseConfirm();
            }
        };

        builder.message(mActivity.getString(R.string.live_mic_close))
                .positiveAction(mActivity.getString(R.string.setting_confirm))
                .negativeAction(mActivity.getString(R.string.setting_cancel));

        AppUtils.showDialogFragment(mActivity, builder);
    }
    
    public void doMicCloseConfirm() {
        // The mMicUser guard makes repeated calls harmless, since the first call clears it.
        if (mMicUser != null) {
            removeMicTips();
            
            // Operation 5 is addressed to the partner's origin and id, and the receiving side
            // handles it in filterMessage.
            LiveMessage msg = LiveMessage.createMicMessage(mActivity.mUser.getOriginId(), 5, 
                    mMicChannel, mMicUser.getOrigin(), mMicUser.getOriginId());
            mActivity.sendLiveMessageAndRefreshUI(msg);
            
            // With an empty channel, closeMicConnect is skipped and only the message is sent and
            // the badge hidden.
            if (!TextUtils.isEmpty(mMicChannel)) {
                closeMicConnect(false);
            }
            mMicUser = null;
            hideMicUserInfo();
        }
    }
    
    public int getMicMarginBottom() {
        return mMicMarginBottom;
    }

    /**
     * 根据底部格式调整图层的位置
     */
    public void dynamicUpdateMicLocation(int marginBottom) {
        // The badge moves only while a link is active; the video container always moves and also
        // gets the navigation hide height.
        if (mMicUserInfo != null && isMicConnecting()) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mMicUserInfo.getLayoutParams();
            params.bottomMargin = marginBottom;
            mMicUserInfo.setLayoutParams(params);
        }
        
        if (mSurfaceViewContainer2 != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSurfaceViewContainer2.getLayoutParams();
            params.bottomMargin = marginBottom + + mActivity.getNavigationHideHeight();
            mSurfaceViewContainer2.setLayoutParams(params);
        }
    }

    public void onNavigationBarStatusChanged() {
        if (mSurfaceViewContainer2 != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSurfaceViewContainer2.getLayoutParams();
            // The bottom margin is the 60 dp base plus the navigation hide height, plus the game
            // view height when the game view is visible.
            if (mActivity.isGameLive() && mActivity.isGameVisible()) {
                params.bottomMargin = mMicMarginBottom + + mActivity.getGameViewHeight() + mActivity.getNavigationHideHeight();
            }else {
                params.bottomMargin = mMicMarginBottom + mActivity.getNavigationHideHeight();
            }
            mSurfaceViewContainer2.setLayoutParams(params);
        }
    }
    
    @Override
    public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
        super.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        
        postDelayed(new Runnable() {
            @Override
            public void run() {          
                SurfaceView remoteView = RtcEngine.CreateRendererView(mActivity);
                mUidsList.put(uid, remoteView);
                
                if (isAnchor()) {
                    if (mMicConnectType == 3) {
                        addSmallSurface(remoteView);
                        if (rtcEngine() != null && config() != null) {
                            cdnLayout();
                        }
                    }
                } else {
                    // invoked by audience
                    addBigSurface(remoteView, uid);
                }
                
                if (rtcEngine() != null) {
                    rtcEngine().setupRemoteVideo(new VideoCanvas(remoteView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                }
                
                mActivity.hideConnecting();
            }
        });
    }

    @Override
    public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
        super.onJoinChannelSuccess(channel, uid, elapsed);
        
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // A uid already in the map leaves everything unchanged, including config().mUid.
                if (mUidsList.containsKey(uid)) {
                    LogUtils.d("MicConnect", "already added to UI, ignore items. uid:" + uid + " surfaceView:"
                            + mUidsList.get(uid));
                    return;
                }
                
                if (config() != null)
                    config().mUid = uid;

                // Re-keys the local preview that doMicConnect stored under 0, if there was one;
                // type 2 viewers have none.
                SurfaceView surfaceV = mUidsList.remove(0);
                if (surfaceV != null) {
                    mUidsList.put(uid, surfaceV);
                }
                
                // The anchor lays out with the real uid, then resumes publishing to mLivePushUrl
                // after the stopPush in filterMessage.
                if (isAnchor() && rtcEngine() != null) {
                    cdnLayout();
                    rtcEngine().addPublishStreamUrl(mLivePushActivity.mLivePushUrl, true);
                }
            }
        });
    }

    @Override
    public void onUserJoined(final int uid, int elapsed) {
        super.onUserJoined(uid, elapsed);
        
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // 语音连麦在用户加入后布局
                if (mMicConnectType == 2 && isAnchor()) {
                    // A null view under the guest's uid is enough, because cdnLayout reads only
                    // keys.
                    mUidsList.put(uid, null);
                    cdnLayout();
                } 
                mActivity.hideConnecting();
            }
        });
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        super.onUserOffline(uid, reason);
        // Removes the uid from the map without rebuilding the layout; the uid is left out the next
        // time cdnLayout runs.
        mUidsList.remove(uid);
    }

    @Override
    public void detachActivity() {
        super.detachActivity();
        // The mic worker is released after the base class detaches.
        releaseMicWorker();
    }
}
