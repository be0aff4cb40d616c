// Stand-in for the YouMe voice SDK's static API: keeps the channel and mute state and reports channel
// events through the callback; no audio is sent or played.
package com.youme.voiceengine;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class api {
    private static final int EVENT_JOIN_OK = 2;
    private static final int EVENT_LEAVED_ALL = 5;
    private static final int EVENT_PAUSED = 6;
    private static final int EVENT_RESUMED = 7;

    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static YouMeCallBackInterface sCallback;
    private static boolean sInited;
    private static String sUserId;
    private static final Set<String> sChannels = new HashSet<>();
    private static int sUserRole;
    private static boolean sSpeakerMute;
    private static boolean sMicMute;
    private static int sVolume = 100;
    private static final Set<String> sMutedMics = new HashSet<>();
    private static final Set<String> sMutedSpeakers = new HashSet<>();

    public static void SetCallback(YouMeCallBackInterface callback) {
        sCallback = callback;
    }

    private static void event(final int type, final String channelId, final Object param) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                YouMeCallBackInterface callback = sCallback;
                if (callback != null) {
                    callback.onEvent(type, 0, channelId, param);
                }
            }
        });
    }

    public static int init(String appKey, String appSecret, int region, String ext) {
        // Marks the engine ready at once and sends no event, whereas the real SDK reports the end
        // of initialisation through the callback's onEvent.
        sInited = true;
        return 0;
    }

    public static boolean isInited() {
        return sInited;
    }

    public static synchronized boolean isJoined() {
        return !sChannels.isEmpty();
    }

    public static synchronized boolean isInChannel(String channelId) {
        return sChannels.contains(channelId);
    }

    /** Returns 0 on success, -1 when not initialised. */
    public static synchronized int joinChannelSingleMode(String userId, String channelId, int role) {
        if (!sInited) {
            return -1;
        }
        sChannels.clear();
        sChannels.add(channelId);
        sUserId = userId;
        sUserRole = role;
        event(EVENT_JOIN_OK, channelId, userId);
        return 0;
    }

    public static synchronized int leaveChannelAll() {
        sChannels.clear();
        event(EVENT_LEAVED_ALL, null, "");
        return 0;
    }

    public static int pauseChannel() {
        event(EVENT_PAUSED, null, "");
        return 0;
    }

    public static int resumeChannel() {
        event(EVENT_RESUMED, null, "");
        return 0;
    }

    public static void setSpeakerMute(boolean mute) {
        sSpeakerMute = mute;
    }

    public static void setMicrophoneMute(boolean mute) {
        sMicMute = mute;
    }

    public static synchronized int setOtherMicMute(String userId, boolean mute) {
        if (mute) {
            sMutedMics.add(userId);
        } else {
            sMutedMics.remove(userId);
        }
        return 0;
    }

    public static synchronized int setOtherSpeakerMute(String userId, boolean mute) {
        if (mute) {
            sMutedSpeakers.add(userId);
        } else {
            sMutedSpeakers.remove(userId);
        }
        return 0;
    }

    public static void setVolume(int volume) {
        sVolume = volume;
    }

    public static int getUserRole() {
        return sUserRole;
    }

    public static int setUserRole(int role) {
        sUserRole = role;
        return 0;
    }

    /**
     * Ignored here, so no voice-activity or mic-level events ever follow; the real SDK sends them
     * through onEvent once they are enabled.
     */
    public static void setVadCallbackEnabled(boolean enabled) {
    }

    public static void setMicLevelCallback(int maxLevel) {
    }

    public static void setUseMobileNetworkEnabled(boolean enabled) {
    }

    public static void setExternalSoundCardMode(boolean enabled) {
    }
}
