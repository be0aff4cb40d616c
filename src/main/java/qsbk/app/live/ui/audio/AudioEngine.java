/*
 * Wraps the YouMe voice SDK for an audio room: it initializes the engine, joins and leaves a
 * channel, mutes the local mic and speaker or other users, and controls volume. Initialization
 * finishes either at once in the constructor or later through AudioCallback's init-success event.
 * Both paths run onInited, which applies settings and calls tryJoinRoom, so a joinRoom issued
 * before init is completed by that later call. mUserId, mChannelId and mVolume keep the state
 * these retries and silent reuse, and talking events are forwarded to the context when it
 * implements AudioEngineListener.
 */
package qsbk.app.live.ui.audio;

import android.content.Context;
import android.text.TextUtils;

import com.cytatro.statsdk.StatSDK;
import com.youme.voiceengine.MemberChange;
import com.youme.voiceengine.YouMeCallBackInterface;
import com.youme.voiceengine.api;
import com.youme.voiceengine.mgr.YouMeManager;

import java.util.Arrays;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.AudioManagerUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.live.R;

public class AudioEngine {

    public static final String TAG = AudioEngine.class.getSimpleName();

    /**
     * This is set only when the constructor's context implements AudioEngineListener and setup did
     * not throw first. Otherwise it stays null and talking events are dropped.
     */
    private AudioEngineListener mListener;

    public static final String APP_KEY = "YOUR_YOUME_APP_KEY";
    public static final String APP_SECRET = "YOUR_YOUME_APP_SECRET";

    private String mUserId;
    private String mChannelId;

    /**
     * Any failure during SDK setup is caught, logged and reported as an audio_engine_init_failed
     * stat event with the current user id. If the SDK reports itself initialized right away,
     * onInited runs here, before mListener is assigned.
     */
    public AudioEngine(Context context) {
        try {
            YouMeManager.Init(context.getApplicationContext());
            api.init(APP_KEY, APP_SECRET, 0, "");
            api.SetCallback(new AudioCallback());
            if (api.isInited()) {
                onInited();
            }
            if (context instanceof AudioEngineListener) {
                mListener = (AudioEngineListener) context;
            }
        } catch (Throwable ignored) {
            LogUtils.e(TAG, String.valueOf(ignored));
            StatSDK.onEvent(context, "audio_engine_init_failed",
                    String.valueOf(AppUtils.getInstance().getUserInfoProvider().getUserId()),
                    String.valueOf(ignored), "", "");
        }
    }

    /**
     * Reached from the constructor or from the init-success event posted to the app handler. It
     * leaves the local mic muted, so a join begins without sending audio until
     * setMicrophoneMute(false), and it retries any pending joinRoom.
     */
    private void onInited() {
        LogUtils.d(TAG, "onInited");
        setVolume(mVolume);
        api.setUseMobileNetworkEnabled(true);
        api.setMicLevelCallback(30);
        setMicrophoneMute(true);
        tryJoinRoom();
    }

    public void joinRoom(String userId, String channelId) {
        this.mUserId = userId;
        this.mChannelId = channelId;
        tryJoinRoom();
    }

    /**
     * A join happens only when both ids are set, the SDK is initialized and the channel is not
     * already joined, so repeated calls do not rejoin. The speaker is unmuted only on a 0 result;
     * other results are just logged.
     */
    public void tryJoinRoom() {
        if (!TextUtils.isEmpty(mUserId) && !TextUtils.isEmpty(mChannelId) && api.isInited() && !api.isInChannel(mChannelId)) {
            int result = api.joinChannelSingleMode(mUserId, mChannelId, 3);
            if (result == 0) {
                setSpeakerMute(false);
            }
            LogUtils.d(TAG, "tryJoinRoom userId: " + mUserId + ", channelId: " + mChannelId + ", result: " + result);
        } else {
            LogUtils.d(TAG, "tryJoinRoom userId: " + mUserId + ", channelId: " + mChannelId +
                    ", init: " + api.isInited() + ", join: " + api.isJoined());
        }
    }

    /**
     * Both the mic and the speaker stay muted after leaving. The next successful tryJoinRoom
     * unmutes the speaker, but the mic needs an explicit setMicrophoneMute(false).
     */
    public void leaveRoom() {
        setMicrophoneMute(true);
        setSpeakerMute(true);
        api.leaveChannelAll();
    }

    public void setSpeakerMute(boolean mute) {
        api.setSpeakerMute(mute);
    }

    /**
     * Unmuting also changes the user role, but only when the role is currently 3; muting never
     * changes the role.
     */
    public void setMicrophoneMute(boolean mute) {
        api.setMicrophoneMute(mute);
        if (!mute && api.getUserRole() == 3) {
            api.setUserRole(1);
        }
    }

    public void setOtherMicMute(String userId, boolean mute) {
        api.setOtherMicMute(userId, mute);
    }

    public void setOtherSpeakerMute(String userId, boolean mute) {
        api.setOtherSpeakerMute(userId, mute);
    }

    /**
     * silent(false) restores this volume and onInited applies it, while silent(true) sets the SDK
     * volume to 0 without touching this field. Example: setVolume(50), then silent(true) gives 0,
     * and silent(false) gives 50 again.
     */
    private int mVolume = 70;

    public void setVolume(int volume) {
        mVolume = volume;
        api.setVolume(mVolume);
    }

    public void silent(boolean on) {
        if (on) {
            pause();
            api.setVolume(0);
        } else {
            resume();
            api.setVolume(mVolume);
        }
    }

    public void pause() {
        api.pauseChannel();
    }

    public void resume() {
        api.resumeChannel();
    }

    /**
     * The callback is cleared before uninit so no more events reach this object; uninit errors are
     * only logged.
     */
    public void release() {
        api.SetCallback(null);
        try {
            YouMeManager.Uninit();
        } catch (Throwable ignored) {
            LogUtils.e(TAG, "uninit failed", ignored);
        }
    }

    /**
     * Implemented by the Context passed to the constructor. yes is true when the user starts
     * talking and false when they stop.
     */
    public interface AudioEngineListener {
        void onUserTalking(String userId, boolean yes);
    }

    /**
     * Most cases only log. The init events, channel entry and the talking and own-mic-level events
     * are the only ones that act beyond logging.
     */
    public class AudioCallback implements YouMeCallBackInterface {
        @Override
        public void onEvent(int iEventType, int iErrorCode, String channelID, Object param) {
            LogUtils.d(TAG, "onEvent: event " + iEventType + ", error " + iErrorCode + ", channel " + channelID + ", param " + param.toString());
            switch (iEventType) {
                case 0:
                    LogUtils.d(TAG, "Talk init success");
                    // onInited is posted to the app handler instead of being run here, so settings
                    // and the join happen on that handler's thread. The init-failure toast below
                    // is posted the same way.
                    AppUtils.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            onInited();
                        }
                    });
                    break;
                case 1:
                    LogUtils.d(TAG, "Talk init fail");
                    AppUtils.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.Long(R.string.audio_room_engine_init_failed);
                        }
                    });
                    break;
                case 2:
                    LogUtils.d(TAG, "Talk enter channel success, channel id:" + channelID + " user id:" + param);
                    // Once inside the channel, voice activity callbacks are enabled, and the
                    // external sound card mode follows whether a wired headset is plugged in at
                    // that moment.
                    api.setVadCallbackEnabled(true);
                    api.setExternalSoundCardMode(AudioManagerUtils.getInstance().isWiredHeadSetOn());
                    break;
                case 3:
                    LogUtils.d(TAG, "Talk enter channel:" + channelID + "fail，code:" + iErrorCode);
                    break;
                case 4:
                    LogUtils.d(TAG, "Talk leave single channel:" + channelID);
                    break;
                case 5:
                    LogUtils.d(TAG, "Talk leave all channel，this callback channel params is null");
                    break;
                case 6:
                    LogUtils.d(TAG, "Talk paused");
                    break;
                case 7:
                    LogUtils.d(TAG, "Talk resumed");
                    break;
                case 8:
                    break;
                case 9:
                    break;
                case 10:
                    LogUtils.d(TAG, "Talk is reconnecting");
                    break;
                case 11:
                    LogUtils.d(TAG, "Talk reconnect success");
                    break;
                case 12:
                    LogUtils.d(TAG, "Notify Record status，code：" + iErrorCode);
                    break;
                case 13:
                    LogUtils.d(TAG, "Background music stopped，path：" + param);
                    break;
                case 14:
                    LogUtils.d(TAG, "Background music play fail，code：" + iErrorCode);
                    break;
                case 66:
                    LogUtils.d(TAG, param + "Other current mic level：" + iErrorCode);
                    break;
                case 16:
                    LogUtils.d(TAG, "Other User Mic ON，userid:" + param);
                    break;
                case 17:
                    LogUtils.d(TAG, "Other User Mic OFF，userid:" + param);
                    break;
                case 18:
                    LogUtils.d(TAG, "Other User Speaker ON，userid：" + param);
                    break;
                case 19:
                    LogUtils.d(TAG, "Other User Speaker OFF，userid：" + param);
                    break;
                case 20:
                    LogUtils.d(TAG, "Begin talk, userid：" + param);
                    // Start-talking and stop-talking events carry the user's id in param and map
                    // to onUserTalking with true or false.
                    if (mListener != null) {
                        mListener.onUserTalking(String.valueOf(param), true);
                    }
                    break;
                case 21:
                    LogUtils.d(TAG, "Stop talk, userid：" + param);
                    if (mListener != null) {
                        mListener.onUserTalking(String.valueOf(param), false);
                    }
                    break;
                case 22:
                    LogUtils.d(TAG, "My current mic level：" + iErrorCode);
                    // The own mic level is reported under the current user's id, and any level
                    // above 0 counts as talking; for example, 0 sends false and 12 sends true.
                    if (mListener != null) {
                        mListener.onUserTalking(String.valueOf(AppUtils.getInstance().getUserInfoProvider().getUserId()), iErrorCode > 0);
                    }
                    break;
                case 23:
                    LogUtils.d(TAG, "My mic is ON by other，userid：" + param);
                    break;
                case 24:
                    LogUtils.d(TAG, "My mic is OFF by other，userid：" + param);
                    break;
                case 25:
                    LogUtils.d(TAG, "My speaker is ON by other，userid：" + param);
                    break;
                case 26:
                    LogUtils.d(TAG, "My speaker is OFF by other，userid：" + param);
                    break;
                case 27:
                    LogUtils.d(TAG, "，userid：" + param);
                    break;
                case 28:
                    LogUtils.d(TAG, "Listen other OFF，userid：" + param);
                    break;
                case 29:
                    LogUtils.d(TAG, "My local mic ON");
                    break;
                case 30:
                    LogUtils.d(TAG, "My local mic OFF");
                    break;
                case 31:
                    LogUtils.d(TAG, "My local speaker ON");
                    break;
                case 32:
                    LogUtils.d(TAG, "My local speaker OFF");
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onRequestRestAPI(int iRequestID, int iErrorCode, String strQuery, String strResult) {
            LogUtils.d(TAG, "onRequestRestAPI, requestID：" + iRequestID + ", errorCode: " + iErrorCode + ", strQuery: " + strQuery + ", strResult: " + strResult);
        }

        @Override
        public void onMemberChange(String channelID, MemberChange[] changeList, boolean isUpdate) {
            LogUtils.d(TAG, "onMemberChange, channelID: " + channelID + ", changeList: " + Arrays.toString(changeList) + ", notifyMemChange: " + isUpdate);
        }

        @Override
        public void onBroadcast(int i, String s, String s1, String s2, String s3) {
            LogUtils.d(TAG, "onBroadcast, i: " + i + ", s: " + s + ", s1: " + s1 + ", s2: " + s2 + ", s3: " + s3);
        }
    }
}
