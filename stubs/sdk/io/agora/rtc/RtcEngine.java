// Stand-in for the Agora RTC 2.x engine (a native, device-side engine): keeps its settings, joins
// channels alone and sends or receives no media.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import io.agora.rtc.live.LiveTranscoding;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;

import java.util.LinkedHashSet;
import java.util.Set;

public class RtcEngine {
    private static RtcEngine sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final IRtcEngineEventHandler mHandlerCallback;
    private final Set<String> mPublishUrls = new LinkedHashSet<>();
    private String mChannel;
    private int mUid;
    private long mJoinTime;
    private int mChannelProfile;
    private int mClientRole = Constants.CLIENT_ROLE_AUDIENCE;
    private boolean mVideoEnabled;
    private boolean mLocalVideoEnabled = true;
    private boolean mLocalVideoMuted;
    private boolean mLocalAudioMuted;
    private boolean mSpeakerphone;
    private VideoCanvas mLocalCanvas;
    private IVideoSource mVideoSource;
    private LiveTranscoding mTranscoding;

    private RtcEngine(IRtcEngineEventHandler handler) {
        mHandlerCallback = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (sInstance == null) {
            sInstance = new RtcEngine(handler);
        }
        return sInstance;
    }

    public static synchronized void destroy() {
        sInstance = null;
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int setChannelProfile(int profile) {
        mChannelProfile = profile;
        return 0;
    }

    public int setClientRole(int role) {
        mClientRole = role;
        return 0;
    }

    public int enableVideo() {
        mVideoEnabled = true;
        return 0;
    }

    public int setVideoSource(IVideoSource source) {
        mVideoSource = source;
        return 0;
    }

    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        // The options are dropped here, while the real engine applies them to the local video.
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        mLocalCanvas = canvas;
        return 0;
    }

    // No remote user ever joins, so a remote view stays empty.
    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }

    public int startPreview() {
        // Opens no camera here, unlike the real startPreview, so a local canvas shows nothing.
        return 0;
    }

    public int stopPreview() {
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        mLocalVideoEnabled = enabled;
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        mLocalVideoMuted = muted;
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        mLocalAudioMuted = muted;
        return 0;
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean speakerphone) {
        mSpeakerphone = speakerphone;
        return 0;
    }

    public int joinChannel(String token, final String channelName, String optionalInfo, int uid) {
        mChannel = channelName;
        mUid = uid;
        mJoinTime = SystemClock.elapsedRealtime();
        // A uid of 0 is passed back as 0 here, whereas the real engine assigns a uid and gives
        // that one to onJoinChannelSuccess.
        final int joinedUid = uid;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mHandlerCallback != null && channelName.equals(mChannel)) {
                    mHandlerCallback.onJoinChannelSuccess(channelName, joinedUid, 0);
                }
            }
        });
        return 0;
    }

    public int leaveChannel() {
        if (mChannel == null) {
            return 0;
        }
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - mJoinTime) / 1000);
        mChannel = null;
        mPublishUrls.clear();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mHandlerCallback != null) {
                    mHandlerCallback.onLeaveChannel(stats);
                }
            }
        });
        return 0;
    }

    public int setLiveTranscoding(LiveTranscoding transcoding) {
        mTranscoding = transcoding;
        return 0;
    }

    public int addPublishStreamUrl(String url, boolean transcodingEnabled) {
        mPublishUrls.add(url);
        return 0;
    }

    public int removePublishStreamUrl(String url) {
        mPublishUrls.remove(url);
        return 0;
    }
}
