/*
 * Runs the websocket side of a one-to-one call: it connects to the 1v1 endpoint, sends dial
 * requests (dial, anchor dial, reconnect, heartbeat, close) and reacts to dial responses by moving
 * a call status through IDLE, RINGING, CALLING and OVER. Each dial response first merges its round
 * id, participant details, duration and counts into the handler's user objects and this
 * presenter's fields, then switches on the dial status. Ringing and cancel tones play through one
 * static player shared by all instances, and a self-rescheduling runnable sends heartbeats while
 * connected. Most UI work runs only while an AdventureActivity is attached. Static helpers keep
 * the room id, anchor flag, prices, access and privilege in preferences.
 */
package qsbk.app.live.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.cytatro.statsdk.StatSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.AudioManagerUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.PlayerManager;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.ReviewUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.utils.VideoConfigInfoUtil;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.SimpleDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.Live1v1GameResponseMessage;
import qsbk.app.live.model.LiveDialRequestMessage;
import qsbk.app.live.model.LiveDialResponseMessage;
import qsbk.app.live.model.LiveGiftMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.model.LiveSendErrorMessage;
import qsbk.app.live.recommend.UserRecommendManager;
import qsbk.app.live.ui.adventure.AdventureActivity;
import qsbk.app.live.ui.adventure.AdventureGradeDialog;
import qsbk.app.live.utils.PowerUtils;
import qsbk.app.live.utils.VibratorUtils;
import qsbk.app.live.websocket.AdventureWebSocketHandler;
import qsbk.app.live.websocket.LiveWebSocketHandler;
import qsbk.app.live.widget.gift.GiftLayout;
import qsbk.app.live.widget.gift.LargeGiftLayout;

public class AdventureWebSocketPresenter extends WebSocketPresenter {
    /**
     * Public flag, overwritten by every 1v1 game response message.
     */
    public boolean isBtnAdventureEnable = false;
    /**
     * Preference key for the round id of a call that reached the prepared state; onConnect reads
     * it to send a RECONNECT, while setVideoChatOver and finish remove it.
     */
    public static final String ADVENTURE_ROUND_ID = "adventure_round_id";
    /**
     * Heartbeat period in milliseconds, so 20000 ms between heartbeat requests.
     */
    public static final int HEART_BEAT_INTERVAL = 20 * 1000;

    private static final String TAG = AdventureWebSocketPresenter.class.getSimpleName();

    static {
        // Runs once when this class is loaded and overwrites the inherited static retry interval,
        // so the new value is shared by every reader of that field.
        LIVE_RETRY_INTERVAL = 1;
    }

    /**
     * Set only when the attached activity is an AdventureActivity; isAdventureActivity tests this
     * field for null, and most handlers skip their UI work while it is null.
     */
    private AdventureActivity mActivity;

    private LargeGiftLayout mLargeGiftAnimLayout;

    private GiftLayout mGiftAnimLayout;

    private AdventureGradeDialog mAdventureGradeDialog;

    /**
     * Alert text from a type 2 alert, broadcast shortly after the grade dialog is dismissed.
     */
    private String mChargeAlertOnFinish;

    public AdventureWebSocketPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
        // The gift layouts are looked up only on the adventure screen; onShowGiftAnim draws
        // nothing unless both were found.
        if (activity instanceof AdventureActivity) {
            mActivity = (AdventureActivity) activity;
            mLargeGiftAnimLayout = findViewById(R.id.large_gift_anim);
            mGiftAnimLayout = findViewById(R.id.gift_anim);
        }
    }

    private boolean isAnchor;

    public void initWebSocket(LiveRoom liveRoom, boolean isAnchor) {
        // Assigned before the superclass initialisation because createWebSocketHandler reads it to
        // build the handler for this side of the call.
        this.isAnchor = isAnchor;
        super.initWebSocket(liveRoom);

        // For a connection that is already open, the cached room replaces mLiveRoom only when it
        // has a positive room id, and the heartbeat is scheduled here; onConnect schedules it for
        // new connections.
        if (isConnected()) {
            LiveRoom cacheLiveRoom = getWebSocketHandler().getLiveRoom();
            if (cacheLiveRoom != null && cacheLiveRoom.roomID > 0) {
                mLiveRoom = cacheLiveRoom;
                if (mLiveRoom.template != null) {
                    mImageTemplateMap.putAll(mLiveRoom.template);
                }
            }
            postDelayed(mSendCallHeartBeatRunnable);
        }
    }

    @Override
    protected LiveWebSocketHandler createWebSocketHandler() {
        // The handler is built for the anchor or user side, using the flag set in initWebSocket.
        return AdventureWebSocketHandler.create(isAnchor);
    }

    /**
     * Starts as VIDEO and is overwritten by any dial response that carries a positive call type.
     */
    private int mCallType = CallType.VIDEO;

    public void setCallType(int callType) {
        mCallType = callType;
    }

    private boolean isAccepter;

    private boolean isCallFromAnchor;

    public void setAccepter(boolean isAccepter) {
        this.isAccepter = isAccepter;
        // True when exactly one of isAnchor and isAccepter holds: an anchor who is not the
        // accepter placed the call, and a user who is the accepter received it from an anchor.
        this.isCallFromAnchor = (isAnchor && !isAccepter) || (!isAnchor && isAccepter);
        // An anchor placing the call dials at once, which also starts the looping calling tone and
        // sets the status to RINGING.
        if (isAnchor && !isAccepter) {
            sendDialRequest(LiveDialRequestMessage.ANCHOR_DIAL);
        }
    }

    public boolean isAccepter() {
        return isAccepter;
    }

    @Override
    public void onConnect() {
        int type = LiveDialRequestMessage.DIAL;
        if (isAnchor && isAccepter) {
            type = LiveDialRequestMessage.ANCHOR_DIAL;
        } else if ((isAnchor && !isAccepter) || (!isAnchor && isAccepter)) {
            type = LiveDialRequestMessage.RECONNECT;
        } else if (PreferenceUtils.instance().contains(ADVENTURE_ROUND_ID)) {
            getWebSocketHandler().setRoundId(PreferenceUtils.instance().getLong(ADVENTURE_ROUND_ID, 0));
            type = LiveDialRequestMessage.RECONNECT;
        }
        // Once the call is over no dial or reconnect is sent, but the heartbeat is still
        // scheduled.
        if (mCallStatus != CallStatus.OVER) {
            sendDialRequest(type);
        }
        postDelayed(mSendCallHeartBeatRunnable, HEART_BEAT_INTERVAL);
    }

    @Override
    public void onDisconnect(int code, String reason) {
        super.onDisconnect(code, reason);
        // Stops heartbeats on a dropped connection; onConnect schedules them again.
        removeDelayed(mSendCallHeartBeatRunnable);
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        removeDelayed(mSendCallHeartBeatRunnable);
    }

    /**
     * Sends a heartbeat and reschedules itself every 20 s until removed; the server's status-999
     * reply is compared with the local status in onDialResponse.
     */
    private Runnable mSendCallHeartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            sendDialRequest(LiveDialRequestMessage.HEART_BEAT);
            postDelayed(this, HEART_BEAT_INTERVAL);
        }
    };

    public User getUser() {
        // Returns null while there is no handler.
        return getWebSocketHandler() != null ? getWebSocketHandler().mUser : null;
    }

    public User getAnchor() {
        return getWebSocketHandler() != null ? getWebSocketHandler().mAnchor : null;
    }

    public void setAnchor(User user) {
        getWebSocketHandler().mAnchor = user;
    }

    public void setUser(User user) {
        getWebSocketHandler().mUser = user;
    }

    public boolean isAnchor() {
        return isAnchor;
    }

    /**
     * Volatile, since it is read from more than one callback path. playCallingTone and
     * onVideoChatRequest set RINGING, onVideoChatPrepare sets CALLING and setVideoChatOver sets
     * OVER; nothing in this class sets it back to IDLE.
     */
    private volatile int mCallStatus = CallStatus.IDLE;

    public boolean isOnCall() {
        return mCallStatus == CallStatus.CALLING;
    }

    public boolean isCalling() {
        // True while the call has not connected yet, that is IDLE or RINGING.
        return mCallStatus == CallStatus.IDLE || mCallStatus == CallStatus.RINGING;
    }

    public boolean isRingingOrCalling() {
        return mCallStatus == CallStatus.CALLING || mCallStatus == CallStatus.RINGING;
    }

    /**
     * Sends the round id, both sides' origin ids and origins, and the call type. DIAL and
     * ANCHOR_DIAL then start the ringing tone and the RINGING status, and CLOSE ends the call
     * locally without waiting for a server reply. Every request is logged, and statEvent drops the
     * heartbeat ones.
     */
    public void sendDialRequest(int status) {
        LiveDialRequestMessage liveRequest = new LiveDialRequestMessage(status,
                getWebSocketHandler().getRoundId(),
                getAnchor().getOriginId(),
                getAnchor().getOrigin(),
                getUser().getOriginId(),
                getUser().getOrigin(),
                mCallType);
        sendMessage(liveRequest);
        if (status == LiveDialRequestMessage.DIAL || status == LiveDialRequestMessage.ANCHOR_DIAL) {
            playCallingTone();
        } else if (status == LiveDialRequestMessage.CLOSE) {
            setVideoChatOver();
        }
        statEvent("1v1_send", String.valueOf(status), false);
    }

    @Override
    public void receiveMessageAndRefreshUI(LiveMessage liveMessage) {
        // The superclass handles the message first; each cast below relies on the message type
        // matching the listed message class.
        super.receiveMessageAndRefreshUI(liveMessage);
        int messageType = liveMessage.getMessageType();
        switch (messageType) {
            case 6:
            case 56:
                onShowGiftAnim((LiveGiftMessage) liveMessage);
                break;
            case 122:
                onDialResponse((LiveDialResponseMessage) liveMessage);
                break;
            case 14:
            case 202:
                onBalanceUpdate(liveMessage);
                break;
            case 124:
                on1v1GameResponse((Live1v1GameResponseMessage) liveMessage);
                break;
        }
    }

    @Override
    protected void onSendError(LiveSendErrorMessage liveSendErrorMessage) {
        int errorCode = liveSendErrorMessage.getErrorCode();
        String content = liveSendErrorMessage.getContent();
        statEvent("1v1_error", errorCode + "-" + content, false);
        // Error codes fall into groups: some close the screen silently, some show the server text
        // and then close, one shows the text and force-uploads an event with the current activity
        // class, one opens the pay dialog, one offers a verification dialog, and any other code
        // goes to the superclass.
        switch (errorCode) {
            case -267:
            case -268:
            case -276:
                finish();
                break;
            case -261:
            case -262:
            case -263:
            case -265:
            case -269:
            case -270:
            case -274:
            case -275:
            case -285:
            case -286:
                ToastUtil.Short(content);
                finish();
                break;
            case -271:
                ToastUtil.Short(content);
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    statEvent("1v1_error_271", activity.getClass().getName(), true);
                }
                break;
            case -289:
                showToPayDialog();
                break;
            case -290:
                // Both buttons close the screen; the positive one opens verification first.
                SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
                    @Override
                    public void onPositiveActionClicked(DialogFragment fragment) {
                        super.onPositiveActionClicked(fragment);
                        //跳转实名认证
                        AppUtils.getInstance().getUserInfoProvider().toAuth(mActivity);
                        finish();
                    }

                    @Override
                    public void onNegativeActionClicked(DialogFragment fragment) {
                        super.onNegativeActionClicked(fragment);
                        finish();
                    }
                };
                builder.message(content).positiveAction(getString(R.string.auth_verify_to_do))
                        .negativeAction(getString(R.string.setting_cancel));
                AppUtils.showDialogFragment(getActivity(), builder);
                break;
            default:
                super.onSendError(liveSendErrorMessage);
        }
    }

    private void statEvent(String event, String label, boolean forceUpload) {
        // Any event whose label equals the heartbeat constant's text is dropped, whatever the
        // event name.
        if (TextUtils.equals(label, String.valueOf(LiveDialRequestMessage.HEART_BEAT))) {
            return;
        }
        Context context = AppUtils.getInstance().getAppContext();
        String userId = String.valueOf(getUser().getOriginId());
        String anchorId = String.valueOf(getAnchor().getOriginId());
        // Builds "roundId - status - type", for example "1234 - 1 - 1" for round 1234, RINGING,
        // video.
        String value = getWebSocketHandler().getRoundId() + " - " + mCallStatus + " - " + mCallType;
        StatSDK.onEvent(context, event, label, anchorId, userId, value);
        if (forceUpload) {
            // Forces the queued events to be sent at once instead of waiting for the SDK's own
            // upload.
            StatSDK.forceReport(context);
        }
    }

    private void on1v1GameResponse(Live1v1GameResponseMessage liveMessage) {
        isBtnAdventureEnable = liveMessage.isAdventureEnable();
        showLiveMessage(liveMessage);
    }

    private void onShowGiftAnim(LiveGiftMessage liveMessage) {
        // A gift is drawn by the large layout when that layout supports it, otherwise by the
        // normal one.
        if (mLargeGiftAnimLayout != null && mGiftAnimLayout != null) {
            if (mLargeGiftAnimLayout.isSupportLargeAnim(liveMessage)) {
                mLargeGiftAnimLayout.addGift(liveMessage);
            } else {
                mGiftAnimLayout.addGift(liveMessage);
            }
        }

        // Only the user side, which sent the gift, reports the gift statistics event.
        if (!isAnchor()) {
            GiftData giftDataById = VideoConfigInfoUtil.instance().getGiftDataById(liveMessage.getGiftId());
            AppUtils.getInstance().getUserInfoProvider().getStatService().onSendGiftEvent(getAnchor(), giftDataById, "1v1");
        }
        showLiveMessage(liveMessage);
    }

    public void closeOnTimeOut() {
        // Uses the duration last stored in the handler as the timeout.
        closeOnTimeOut(getWebSocketHandler().getDuration());
    }

    public void closeOnTimeOut(long timeoutSecond) {
        // Fires 5 s after the given timeout, for example 30 s gives 35000 ms. Every dial response
        // removes it first in onDialResponse, so it runs only if the server stays silent that
        // long.
        postDelayed(mCloseOnTimeOutRunnable, (timeoutSecond + 5) * 1000);
        playCallingTone();
    }

    private Runnable mCloseOnTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            // Ignored unless the adventure screen is attached; only the user side gets the offline
            // toast before closing.
            if (isAdventureActivity()) {
                if (!isAnchor()) {
                    ToastUtil.Short(R.string.adventure_anthor_is_offline);
                }
                mActivity.doClose();
            }
        }
    };

    /**
     * Time the current ringing began, passed to the call-state statistics.
     */
    private long mCallTime = System.currentTimeMillis();

    private void playCallingTone() {
        // Marks RINGING and restarts the ringing clock before the looping tone starts.
        mCallStatus = CallStatus.RINGING;
        mCallTime = System.currentTimeMillis();
        playTone(R.raw.live_1v1chat_calling_anchor);
    }

    private void onVideoChatRequestCancel() {
        // Ends the call first so its statistics and tone run even when no screen is attached to
        // finish.
        setVideoChatOver();
        if (isAdventureActivity()) {
            finish();
        }
    }

    /**
     * Last positive round id from a dial response. setVideoChatOver clears only the handler's
     * copy, so the close statistics and the grade dialog can still read this value after the call
     * ends.
     */
    private long mRoundId;

    public void setVideoChatOver() {
        // The status check reports each call once even when this method runs repeatedly, for
        // example after a local CLOSE followed by the server's close message. The check must run
        // before the status is set to OVER further down.
        if (isAdventureActivity() && mCallStatus != CallStatus.OVER && mRoundId > 0) {
            AppUtils.getInstance().getUserInfoProvider().getStatService().onCallStateEvent(getOppositeUser(), isAnchor, mRoundId,
                    getCallTypeText(), mCallTime, mActivity.mFrom, isCallFromAnchor, isOnCall());
        }

        // Recommendations are loaded only for a non-anchor on a video call that never reached
        // CALLING and has not already ended, outside review mode, while the adventure screen is attached.
        if (isAdventureActivity() && isVideoCallType() && !isAnchor && !ReviewUtils.isInReview && mCallStatus != CallStatus.CALLING && mCallStatus != CallStatus.OVER) {
            if (UserRecommendManager.needShow())
                UserRecommendManager.loadUserRecommendAnthor(mActivity.mAdventure);
        }

        // Clearing the handler's round id and the stored key means a later onConnect no longer
        // reconnects to this round.
        mCallStatus = CallStatus.OVER;
        getWebSocketHandler().setRoundId(0);
        PreferenceUtils.instance().removeKey(ADVENTURE_ROUND_ID);

        // The cancel tone is the only tone that playTone does not loop.
        playTone(R.raw.live_1v1chat_cancel);
    }

    public void closeBgMusic() {
        // Stops the tone, which also restores volume through the player's stop callback, and
        // cancels any vibration.
        if (mPlayerManager != null) {
            mPlayerManager.stop();
        }
        VibratorUtils.cancel();
    }

    /**
     * Static, so one player serves every presenter; releaseTone releases it and sets it to null,
     * and playTone creates it again on demand.
     */
    private static PlayerManager mPlayerManager;

    private void playTone(int resId) {
        if (mPlayerManager == null) {
            mPlayerManager = PlayerManager.getInstance(AudioManager.STREAM_MUSIC);
        }

        // Stopping first runs the previous tone's callback, which restores its volume before the
        // new tone captures the current volume.
        mPlayerManager.stop();
        boolean loop = resId != R.raw.live_1v1chat_cancel;
        // Only an accepter hearing a looping tone gets maximum volume and vibration. For example,
        // with volume 5 of 15 the ring plays at 15, and onStop sets it back to 5.
        boolean changeVolume = isAccepter() && loop;
        final int curVolume = AudioManagerUtils.getInstance().getCurrentVolume(AudioManager.STREAM_MUSIC);
        if (changeVolume) {
            int maxVolume = AudioManagerUtils.getInstance().getMaxVolume(AudioManager.STREAM_MUSIC);
            AudioManagerUtils.getInstance().getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_PLAY_SOUND);
            VibratorUtils.vibrator(new long[]{0, 180, 80, 120}, 2);
        }
        String uri = "android.resource://" + AppUtils.getInstance().getAppContext().getPackageName() + "/raw/" + resId;

        mPlayerManager.play(uri, loop, new PlayerManager.PlayCallback() {
            @Override
            public void onStop() {
                VibratorUtils.cancel();
                if (changeVolume) {
                    AudioManagerUtils.getInstance().getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, curVolume, AudioManager.FLAG_PLAY_SOUND);
                }
            }
        });
    }

    private void onVideoChatRequest(LiveDialResponseMessage liveMessage) {
        // An incoming request puts the call into RINGING without playing a tone, and holds a wake
        // lock until finish releases it.
        mCallStatus = CallStatus.RINGING;
        mCallTime = System.currentTimeMillis();

        if (mPowerUtils == null) {
            mPowerUtils = new PowerUtils(getActivity());
        }
        mPowerUtils.handleWakeLock(true);

        // The dismiss listener is cleared first, because that listener finishes the screen and
        // would close the new call.
        closeGradeDialog(true);

        // The anchor side opens the call screen and takes its timeout duration from the message;
        // the user side only refreshes user info, or logs an event when no adventure screen is
        // attached.
        if (isAnchor) {
            //主播接听用户请求，跳转1v1恋爱聊天页面
            AdventureActivity.launch(mBaseActivity, null, mCallType, "websocket");
            if (isAdventureActivity()) {
                mActivity.initUserInfo();
            }
            getWebSocketHandler().setDuration(liveMessage.getDuration());
        } else {
            //用户：等待匹配1v1主播
            if (isAdventureActivity()) {
                mActivity.initUserInfo();
            } else {
                statEvent("1v1_error_request", getActivity().getClass().getName(), true);
            }
        }
    }

    private void onVideoChatPrepare(LiveDialResponseMessage liveMessage) {
        // Setting isAccepter false stops later tones from raising the volume, and it makes
        // onConnect choose RECONNECT for an anchor or fall through to the stored round id for a
        // user.
        mCallStatus = CallStatus.CALLING;
        isAccepter = false;
        if (isAdventureActivity()) {
            mActivity.onPrepareMic(liveMessage.getMicChannel(), liveMessage.getMicAnchorId(), liveMessage.getMicUserId());
        } else {
            onVideoChatRequest(liveMessage);
            statEvent("1v1_error_prepare", getActivity().getClass().getName(), true);
        }

        // The room's system message is shown as a local system message through the normal receive
        // path.
        String sys_msg = mLiveRoom != null ? mLiveRoom.sys_msg : null;
        if (!TextUtils.isEmpty(sys_msg)) {
            receiveMessageAndRefreshUI(LiveMessage.createSystemMessage(getLoginUser().getOriginId(), sys_msg));
        }
        // Keeps the round id so a reconnect after a dropped connection or restart can resume this
        // call.
        PreferenceUtils.instance().putLong(ADVENTURE_ROUND_ID, liveMessage.getRoundId());

        if (mPlayerManager != null) {
            mPlayerManager.stop();
        }
    }

    public boolean isAdventureActivity() {
        return mActivity != null;
    }

    private PowerUtils mPowerUtils;

    /**
     * Call totals and options filled in by onUpdateCallData from dial responses.
     */
    private long mCallDuration;
    private long mCouponCount;
    private long mGiftCount;
    private String mLivePushUrl;
    private boolean mRetweetUserVideo;

    private AdventureWebSocketHandler getWebSocketHandler() {
        // The cast holds because createWebSocketHandler always builds an
        // AdventureWebSocketHandler.
        return (AdventureWebSocketHandler) mWebSocketHandler;
    }

    public void onVideoChatClose() {
        LogUtils.d(TAG, "live close message");
        if (isAdventureActivity()) {
            // The last argument is coupons minus gifts, for example 120 coupons and 20 gifts give
            // 100.
            AppUtils.getInstance().getUserInfoProvider().getStatService().onCallCloseEvent(getOppositeUser(), isAnchor, mRoundId, mCallDuration, mCouponCount - mGiftCount);
        }

        setVideoChatOver();

        // The first close creates the grade dialog, whose dismissal shows the charge alert and
        // finishes the screen. A later close while it is showing only updates its numbers. Review
        // mode finishes at once with no dialog.
        if (isAdventureActivity() && !isFinishing()) {
            mActivity.onMicDisconnected();
            if (ReviewUtils.isInReview) {
                finish();
                return;
            }

            if (mAdventureGradeDialog == null) {
                mAdventureGradeDialog = new AdventureGradeDialog(getActivity(), isVideoCallType(), mRoundId, isAnchor, getOppositeUser(), mCallDuration, mCouponCount, mGiftCount);
                mAdventureGradeDialog.show();
                VdsAgent.showDialog(mAdventureGradeDialog);
                mAdventureGradeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        showChargeAlertOnFinish();
                        finish();
                    }
                });
            } else if (mAdventureGradeDialog.isShowing() && mAdventureGradeDialog.getWindow() != null) {
                mAdventureGradeDialog.updateCallData(mCallDuration, mCouponCount, mGiftCount);
            }
        }
    }

    public long getRoundId() {
        return mRoundId;
    }

    public boolean isVideoCallType() {
        return mCallType == CallType.VIDEO;
    }

    protected User getOppositeUser() {
        // The other party: the user for an anchor, the anchor for a user.
        return isAnchor ? getUser() : getAnchor();
    }

    public void closeGradeDialog(boolean clearListener) {
        // Does nothing unless the dialog is showing and has a window. A failing dismiss is only
        // logged, and the field is cleared either way so the next close builds a new dialog.
        if (mAdventureGradeDialog != null && mAdventureGradeDialog.isShowing() && mAdventureGradeDialog.getWindow() != null) {
            if (clearListener) {
                mAdventureGradeDialog.setOnDismissListener(null);
            }
            try {
                mAdventureGradeDialog.dismiss();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            mAdventureGradeDialog = null;
        }
    }

    private void showChargeAlertOnFinish() {
        // Broadcast 2 s later through the gift layout's handler, so nothing is sent if that layout
        // was not found.
        if (!TextUtils.isEmpty(mChargeAlertOnFinish)) {
            if (mGiftAnimLayout != null) {
                mGiftAnimLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent("chargeAlertOnVideoCallOver");
                        intent.putExtra("content", mChargeAlertOnFinish);
                        mActivity.sendBroadcast(intent);
                    }
                }, 2000);
            }
        }
    }

    @Override
    protected void showLiveMessage(LiveMessage liveMessage) {
        if (isAdventureActivity()) {
            mActivity.showLiveMessage(liveMessage);
        }
    }

    private void onBalanceUpdate(LiveMessage liveMessage) {
        if (isAdventureActivity()) {
            mActivity.onBalanceUpdate(liveMessage);
        }
    }

    private void onMessageAlert(LiveDialResponseMessage liveMessage) {
        // Type 1 updates the on-screen balance alert and type 2 stores text for after the call;
        // any other type shows the text as a toast when present.
        if (liveMessage.getAlertType() == 1) {
            onBalanceAlert(liveMessage);
        } else if (liveMessage.getAlertType() == 2) {
            onChargeAlert(liveMessage);
        } else if (!TextUtils.isEmpty(liveMessage.getAlert())) {
            ToastUtil.Short(liveMessage.getAlert());
        }
    }

    private void onBalanceAlert(LiveDialResponseMessage liveMessage) {
        if (isAdventureActivity()) {
            mActivity.onBalanceAlert(liveMessage.getDuration(), liveMessage.getAlert());
        }
    }

    private void onChargeAlert(LiveDialResponseMessage liveMessage) {
        if (isAdventureActivity()) {
            mChargeAlertOnFinish = liveMessage.getAlert();
        }
    }

    private void onChargeSuccess(LiveDialResponseMessage liveMessage) {
        if (isAdventureActivity()) {
            mActivity.setBalanceAlertVisibility(View.INVISIBLE);
        }
    }

    private void onDialResponse(LiveDialResponseMessage liveMessage) {
        // Responses without content are ignored entirely, including their call data.
        if (liveMessage.getLiveMessageContent() == null) {
            return;
        }

        // Call data is merged before the switch so each branch sees the new round id, users and
        // duration.
        onUpdateCallData(liveMessage);

        // Any dial response counts as a sign of life and cancels a pending timeout close; cases 1,
        // 9 and 10 schedule a new one.
        removeDelayed(mCloseOnTimeOutRunnable);
        int status = liveMessage.getDialStatus();
        statEvent("1v1_logic", String.valueOf(status), false);
        switch (status) {
            case 1:
                // A ringing answer that comes in after the user hung up belongs to the ended call.
                if (mCallStatus != CallStatus.OVER) {
                    closeOnTimeOut(liveMessage.getDuration());
                }
                break;
            case 2:
                onVideoChatRequest(liveMessage);
                break;
            case 3:
                onVideoChatPrepare(liveMessage);
                break;
            case 4:
                if (!TextUtils.isEmpty(liveMessage.getAlert())) {
                    ToastUtil.Short(liveMessage.getAlert());
                }
                onVideoChatRequestCancel();
                break;
            // The server's status 7 becomes a request when no call screen is attached, otherwise a
            // prepare.
            case 7:
                if (!isAdventureActivity()) {
                    onVideoChatRequest(liveMessage);
                } else {
                    onVideoChatPrepare(liveMessage);
                }
                break;
            case 8:
                onMessageAlert(liveMessage);
                break;
            case 11:
                onChargeSuccess(liveMessage);
                break;
            // The alert is handled before the close so any charge text is stored before the grade
            // dialog can be dismissed.
            case 5:
                onMessageAlert(liveMessage);
                onVideoChatClose();
                break;
            case 9:
                closeOnTimeOut(liveMessage.getDuration());
                break;
            // The timeout is rearmed and this side is marked as accepter, so the ringing for the
            // new anchor plays with raised volume.
            case 10:
                // 替换主播
                closeOnTimeOut(liveMessage.getDuration());
                isAccepter = true;
                onVideoChatRequest(liveMessage);
                break;
            case 999:
                // 心跳状态与本地不一致时重连（空闲与结束视为一致）
                if (mCallStatus != liveMessage.getHeartBeatStatus()) {
                    if ((mCallStatus != CallStatus.IDLE || liveMessage.getHeartBeatStatus() != CallStatus.OVER)
                            && (mCallStatus != CallStatus.OVER || liveMessage.getHeartBeatStatus() != CallStatus.IDLE)) {
                        sendDialRequest(LiveDialRequestMessage.RECONNECT);
                    }
                }
                break;
        }
    }

    private void onUpdateCallData(LiveDialResponseMessage liveMessage) {
        if (isAdventureActivity()) {
            // The activity receives the old coupon count and the new one, so this must run before
            // mCouponCount is overwritten further down.
            if (liveMessage.getDialStatus() == 3
                    || liveMessage.getDialStatus() == 5
                    || liveMessage.getDialStatus() == 6
                    || liveMessage.getDialStatus() == 7) {
                mActivity.onUpdateCallData(liveMessage.getDuration(), mCouponCount, liveMessage.getCouponCount());
            }
        }

        AdventureWebSocketHandler webSocketHandler = getWebSocketHandler();
        // Only positive values overwrite stored data, so a message that carries just a status
        // keeps earlier ids, names and totals.
        if (liveMessage.getRoundId() > 0) {
            mRoundId = liveMessage.getRoundId();
            webSocketHandler.setRoundId(liveMessage.getRoundId());
        }
        if (liveMessage.getAnchorId() > 0) {
            // The handler's anchor and user objects are updated in place, so every reader of
            // getAnchor and getUser sees the new values.
            webSocketHandler.mAnchor.origin_id = liveMessage.getAnchorId();
            webSocketHandler.mAnchor.origin = liveMessage.getAnchorSource();
            if (!TextUtils.isEmpty(liveMessage.getAnchorName())) {
                webSocketHandler.mAnchor.name = liveMessage.getAnchorName();
            }
            if (!TextUtils.isEmpty(liveMessage.getAnchorAvatar())) {
                webSocketHandler.mAnchor.headurl = liveMessage.getAnchorAvatar();
            }
            webSocketHandler.mAnchor.vip = liveMessage.getAnchorVip();
        }
        if (liveMessage.getUserSourceId() > 0) {
            webSocketHandler.mUser.origin_id = liveMessage.getUserSourceId();
            webSocketHandler.mUser.origin = liveMessage.getUserSource();
            if (!TextUtils.isEmpty(liveMessage.getUserSourceName())) {
                webSocketHandler.mUser.name = liveMessage.getUserSourceName();
            }
            if (!TextUtils.isEmpty(liveMessage.getUserSourceAvatar())) {
                webSocketHandler.mUser.headurl = liveMessage.getUserSourceAvatar();
            }
            webSocketHandler.mUser.vip = liveMessage.getUserVip();
        }
        if (liveMessage.getDuration() > 0) {
            mCallDuration = liveMessage.getDuration();
        }
        // On status 5 the coupon and gift totals are taken even when zero, so the final numbers
        // come from the close message.
        if (liveMessage.getCouponCount() > 0 || liveMessage.getDialStatus() == 5) {
            mCouponCount = liveMessage.getCouponCount();
        }
        if (liveMessage.getGiftCount() > 0 || liveMessage.getDialStatus() == 5) {
            mGiftCount = liveMessage.getGiftCount();
        }
        if (!TextUtils.isEmpty(liveMessage.getLivePushUrl())) {
            mLivePushUrl = liveMessage.getLivePushUrl();
        }
        if (liveMessage.getRetweetUserVideo() > 0) {
            // Any positive value updates the flag: 1 gives true and other positive values give
            // false, while 0 keeps the previous flag.
            mRetweetUserVideo = liveMessage.getRetweetUserVideo() == 1;
        }
        if (liveMessage.getCallType() > 0) {
            mCallType = liveMessage.getCallType();
        }
    }

    @Override
    protected void showToPayDialog() {
        // Stops the tone and vibration before the pay dialog opens on the call screen.
        if (isAdventureActivity()) {
            closeBgMusic();
            mActivity.showToPayDialog();
        }
    }

    @Override
    protected String getWebSocketServerIpUrl() {
        return UrlConstants.LIVE_ROOM_ADVENTURE;
    }

    @Override
    protected Map<String, String> getWebSocketRequestParams() {
        Map<String, String> params = super.getWebSocketRequestParams();
        // Adds "video" or "audio" to the superclass parameters.
        params.put("chat_type", getCallTypeText());
        return params;
    }

    private String getCallTypeText() {
        return mCallType == CallType.VIDEO ? "video" : "audio";
    }

    @Override
    protected void onWebSocketServerIpLoaded(BaseResponse baseResponse) {
        super.onWebSocketServerIpLoaded(baseResponse);
        // Only the user side with the screen attached checks this. A room status of 0 closes the
        // screen; otherwise anchor_info that contains a name overwrites the anchor's fields,
        // falling back to the current values, and prices missing from the data default to 0.
        if (mActivity != null && !isAnchor()) {
            if (mLiveRoom != null && mLiveRoom.room_status != null && mLiveRoom.room_status.status == 0) {
                ToastUtil.Short(R.string.audio_room_ended);
                finish();
                return;
            }
            JSONObject anchorJson = baseResponse.getData("anchor_info");
            if (anchorJson != null && anchorJson.has("name")) {
                User anchor = getAnchor();
                anchor.id = anchorJson.optLong("user_id", anchor.id);
                anchor.origin = anchorJson.optLong("source", anchor.origin);
                anchor.name = anchorJson.optString("name", anchor.name);
                anchor.headurl = anchorJson.optString("avatar", anchor.headurl);
                anchor.vip = anchorJson.optInt("vip", anchor.vip);
                int price = anchorJson.optInt("price");
                int audioPrice = anchorJson.optInt("audio_price");
                mActivity.onUpdateAdventureData(price, audioPrice);
                mActivity.initUserInfo();
            }
        }
    }

    @Override
    protected void connectWebSocket() {
        // The handler keeps the room so a later initWebSocket on a connected handler can reuse it.
        getWebSocketHandler().setLiveRoom(mLiveRoom);

        String serverUrl;
        if (mLiveRoom.srvIP.startsWith("wss://")) {
            mLiveRoom.srvIP = mLiveRoom.srvIP.replace("wss://", "");
            serverUrl = String.format("wss://%s/access1v1", mLiveRoom.srvIP);
        } else if (mLiveRoom.srvIP.startsWith("ws://")) {
            mLiveRoom.srvIP = mLiveRoom.srvIP.replace("ws://", "");
            serverUrl = String.format("wss://%s/access1v1", mLiveRoom.srvIP);
        } else {
            boolean ip = TextUtils.isDigitsOnly(mLiveRoom.srvIP.replace(".", ""));
            if (!ip) {
                serverUrl = String.format("wss://%s/access1v1", mLiveRoom.srvIP);
            } else {
                serverUrl = String.format("ws://%s/access1v1", mLiveRoom.srvIP);
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("room_id", Long.toString(mLiveRoom.roomID));
        params.put("encoding", "text");
        params.put("source", AppUtils.getInstance().getUserInfoProvider().getUserOrigin() + "");
        params.put("source_id", AppUtils.getInstance().getUserInfoProvider().getUserId() + "");
        // The room id, encoding and user origin and id are added to the URL and signed with the
        // live salt.
        serverUrl = NetRequest.convertParams(serverUrl, params, 0, NetRequest.LIVE_SALT);

        mWebSocketHandler.connect(serverUrl);
    }

    public void onSoftKeyboardHiddenChanged(int softKeyboardHeight, boolean visible) {
        // Forwards keyboard changes so the grade dialog can adjust its layout while it exists.
        if (mAdventureGradeDialog != null) {
            mAdventureGradeDialog.onSoftKeyboardHiddenChanged(softKeyboardHeight, visible);
        }
    }

    @Override
    public void detachActivity() {
        // The superclass detach runs only on the user side; the gift layouts and the tone player
        // are released for both sides.
        if (!isAnchor) {
            super.detachActivity();
        }

        if (mLargeGiftAnimLayout != null) {
            mLargeGiftAnimLayout.releaseResource();
        }

        if (mGiftAnimLayout != null) {
            mGiftAnimLayout.releaseResource();
        }

        releaseTone();
    }

    private void releaseTone() {
        // Stops, releases and drops the shared player so playTone builds a new one.
        if (mPlayerManager != null) {
            mPlayerManager.stop();
            mPlayerManager.release();
            mPlayerManager = null;
        }
    }

    public interface CallType {
        /**
         * VIDEO and AUDIO are the values stored in mCallType and mapped to "video" and "audio" for
         * requests and statistics.
         */
        int VIDEO = 1;
        int AUDIO = 2;
    }

    /**
     * The status-999 check compares these values directly with the server's heartbeat status, so
     * the numbers must stay in step with the server's.
     */
    private interface CallStatus {
        int IDLE = 0;
        int RINGING = 1;
        int CALLING = 2;
        int OVER = 3;
    }

    public static LiveRoom getLiveRoomFromConfig() {
        // Only the room id is restored from preferences, defaulting to 0 when it was never saved.
        LiveRoom liveRoom = new LiveRoom();
        long roomId = PreferenceUtils.instance().getLong("1v1_config", 0);
        liveRoom.roomID = roomId;
        return liveRoom;
    }

    public static boolean isOnlineAnchor() {
        LiveRoom liveRoom = getLiveRoomFromConfig();
        // Needs a logged-in user, a saved room id above 0 and a saved privilege above 0.
        return AppUtils.getInstance().getUserInfoProvider().isLogin() && liveRoom != null && liveRoom.roomID > 0 && AdventureWebSocketPresenter.getPrivilege() > 0;
    }

    public static boolean is1v1Anchor() {
        return PreferenceUtils.instance().getBoolean("1v1_anchor", false);
    }

    public static void saveLiveRoomToConfig(long roomId) {
        PreferenceUtils.instance().putLong("1v1_config", roomId);
    }

    public static void saveLiveRoomToConfig(long roomId, boolean isAnchor) {
        saveLiveRoomToConfig(roomId);
        PreferenceUtils.instance().putBoolean("1v1_anchor", isAnchor);
    }

    public static void saveLiveRoomToConfig(long roomId, boolean isAnchor, int price) {
        saveLiveRoomToConfig(roomId, isAnchor);
        savePriceToConfig(price);
    }

    public static void saveLiveRoomToConfig(long roomId, boolean isAnchor, int price, int audioPrice) {
        saveLiveRoomToConfig(roomId, isAnchor, price);
        saveVoicePriceToConfig(audioPrice);
    }

    /**
     * Each wider overload calls the next narrower one, so this form stores the room id, anchor
     * flag, video price, audio price, access and privilege.
     */
    public static void saveLiveRoomToConfig(long roomId, boolean isAnchor, int price, int audioPrice, int access, int privilege) {
        saveLiveRoomToConfig(roomId, isAnchor, price, audioPrice);
        saveAccessToConfig(access);
        savePrivilegeToConfig(privilege);
    }

    public static void savePriceToConfig(int price) {
        PreferenceUtils.instance().putInt("1v1_price", price);
    }

    public static void saveVoicePriceToConfig(int price) {
        PreferenceUtils.instance().putInt("1v1_voice_price", price);
    }

    public static void saveAccessToConfig(int access) {
        PreferenceUtils.instance().putInt("1v1_access", access);
    }

    public static void savePrivilegeToConfig(int privilege) {
        PreferenceUtils.instance().putInt("1v1_privilege", privilege);
    }

    public static int getPrivilege() {
        // Defaults to 0 when never saved, which makes isOnlineAnchor return false.
        return PreferenceUtils.instance().getInt("1v1_privilege", 0);
    }

    public String getLivePushUrl() {
        return mLivePushUrl;
    }

    public boolean isRetweetUserVideo() {
        return mRetweetUserVideo;
    }

    @Override
    public void finish() {
        // Releases the wake lock taken when a request arrived and the shared tone player, and
        // clears the round id in the handler and preferences before closing the screen, which
        // happens only when the adventure screen is attached.
        if (mPowerUtils != null) {
            mPowerUtils.handleWakeLock(false);
        }

        releaseTone();

        getWebSocketHandler().setRoundId(0);
        PreferenceUtils.instance().removeKey(ADVENTURE_ROUND_ID);
        if (isAdventureActivity()) {
            super.finish();
        }
    }

}
