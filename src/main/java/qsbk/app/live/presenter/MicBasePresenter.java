/*
 * Base for presenters that run a mic connection through the Agora RtcEngine, which is reached
 * through the owning activity's worker thread and event handler. initMicConnect starts the worker
 * and registers this presenter for engine callbacks. Callbacks mostly log, except network quality,
 * which raises a throttled toast. setVideoSource and onDrawFrame together push rendered textures
 * into the engine as a custom video source. closeMicConnect resets the shared channel, user and
 * type fields, leaves the channel, and schedules removal of the remote surface and recovery of the
 * normal live view.
 */
package qsbk.app.live.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.mediaio.MediaIO;

import java.util.HashMap;

import org.json.JSONObject;

import qsbk.app.core.model.User;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.live.R;
import qsbk.app.live.ui.LivePushActivity;
import qsbk.app.live.ui.mic.MicAGEventHandler;
import qsbk.app.live.ui.mic.MicEngineConfig;
import qsbk.app.live.ui.mic.MicEngineEventHandler;
import qsbk.app.live.ui.mic.MicWorkerThread;

public abstract class MicBasePresenter extends LivePresenter implements MicAGEventHandler{
    protected LivePushActivity mLivePushActivity = null;

    protected boolean isInPkMode = false;
    protected String mMicChannel = "";
    protected User mMicUser = null;
    protected int mMicConnectType = 0;
    /**
     * Maps engine user ids to their video surfaces; cleared whenever the mic worker is released.
     */
    protected final HashMap<Integer, SurfaceView> mUidsList = new HashMap<>();

    private boolean mVideoFrameConsumerReady;
    private IVideoFrameConsumer mIVideoFrameConsumer;

    /**
     * Initialised at construction, so no network warning can appear during the first 10 seconds.
     */
    private long lastToastNetworkTime = System.currentTimeMillis();

    /**
     * 4x4 identity matrix passed with every texture frame, so frames are sent without an extra
     * transform.
     */
    private float transformMatrix[] = {1,0,0,0,0,1,0,0,0,0,1,0,0,0,0,1};

    protected int canvasWidth = 450;
    protected int canvasHeight = 400;
    protected int videoBitrate = 800;
    protected int videoFrameRate = 15;

    protected MicBasePresenter(Activity activity) {
        super(activity);
        if (activity instanceof LivePushActivity) {
            mLivePushActivity = (LivePushActivity) activity;
        }
    }

    @Override
    public void onCameraReady() {
        if(mLivePushActivity != null) mLivePushActivity.onMicCameraReady();
    }

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        LogUtils.d("MicConnect","onNetworkQuality uid:"+uid+", txQuality:"+txQuality+", rxQuality:"+rxQuality);
        // Only the local user (uid 0) counts. A send or receive quality of 3 or more shows a
        // toast, at most once every 10 seconds.
        if (uid==0 && (txQuality>=3 || rxQuality >=3) ) {
            if(System.currentTimeMillis() - lastToastNetworkTime <= 10 * 1000) return;
            lastToastNetworkTime = System.currentTimeMillis();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.Short(mActivity.getString(R.string.live_network_not_well) + "("+txQuality+", "+rxQuality+")");
                }
            });
        }
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {
        LogUtils.d("MicConnect","onUserMuteVideo. uid:" + uid + " mute:" + muted);
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        LogUtils.d("MicConnect","onFirstRemoteVideoDecoded. uid:" + uid + " width:" + width + " height:" + height + " elapsed:" + elapsed);
        // A remote picture arriving cancels a pending delayed surface removal scheduled by
        // closeMicConnect, so the new video is not wiped.
        removeDelayed(mRunnableRemoveSurface);
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        LogUtils.d("MicConnect","onJoinChannelSuccess channel:" + channel + " uid:" + uid + " elapsed:" + elapsed);
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        LogUtils.d("MicConnect","onUserJoined uid:" + uid + " elapsed:" + elapsed);
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        LogUtils.d("MicConnect","onUserOffline uid:" + uid);
    }

    @Override
    public void onStreamPublished(String url, int error) {
        LogUtils.d("MicConnect","onStreamPublished url:" + url + ", error:" + error);
    }

    protected MicEngineEventHandler event() {
        return mActivity.event();
    }

    protected MicEngineConfig config() {
        return mActivity.config();
    }

    protected MicWorkerThread worker() {
        return mActivity.worker();
    }

    protected RtcEngine rtcEngine() {
        return mActivity.rtcEngine();
    }

    public boolean isMicConnecting() {
        // True only when both a mic user and a non-empty channel are set; closeMicConnect clears
        // both.
        return mMicUser != null && !TextUtils.isEmpty(mMicChannel);
    }

    protected void initMicConnect() {
        // The worker thread must exist before event() and worker() are used, since both come from
        // the activity.
        mActivity.initWorkerThread();
        event().addEventHandler(this);

        worker().configEngine(Constants.CLIENT_ROLE_BROADCASTER, 30);
    }

    public void setVideoSource(){
        if (worker() == null) {
            return;
        }
        // The engine hands over its frame consumer on initialize; frames are accepted only between
        // onStart and onStop or onDispose, which the ready flag tracks for onDrawFrame.
        worker().setVideoSource(new IVideoSource() {
            @Override
            public boolean onInitialize(IVideoFrameConsumer iVideoFrameConsumer) {
                mIVideoFrameConsumer = iVideoFrameConsumer;
                return true;
            }

            @Override
            public boolean onStart() {
                mVideoFrameConsumerReady = true;
                return true;
            }

            @Override
            public void onStop() {
                mVideoFrameConsumerReady = false;
            }

            @Override
            public void onDispose() {
                mVideoFrameConsumerReady = false;
            }

            @Override
            public int getBufferType() {
                return MediaIO.BufferType.TEXTURE.intValue();
            }
        });
    }

    public void closeMicConnect(boolean isDelay){
        if(mLivePushActivity != null) {
            // Only the pushing anchor removes its publish URL from the engine.
            if(rtcEngine() !=null) rtcEngine().removePublishStreamUrl(mLivePushActivity.mLivePushUrl);
        }
        mMicChannel = "";
        mMicConnectType = 0;
        mMicUser = null;

        releaseMicWorker();

        // With isDelay the remote surface stays up for one second, during which a newly decoded
        // remote video cancels its removal.
        postDelayed(mRunnableRemoveSurface, isDelay ? 1000 : 0);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mActivity.recoverLiveFromMic();
            }
        });
    }

    private Runnable mRunnableRemoveSurface = new Runnable() {
        @Override
        public void run() {
            mSurfaceViewContainer1.removeAllViews();
        }
    };

    /**
     * The uid map is cleared even when no worker exists. Otherwise it leaves the channel, stops
     * preview and unregisters this handler before the activity tears down the worker thread.
     */
    protected void releaseMicWorker() {
        mUidsList.clear();
        if (worker() != null) {
            worker().leaveChannel(config().mChannel);
            worker().preview(false, null, 0);
            event().removeEventHandler(this);

            mActivity.deInitWorkerThread();
        }
    }

    @Override
    protected boolean isAnchor() {
        // Only the pushing activity counts as the anchor.
        return mLivePushActivity != null;
    }

    public void onDrawFrame(int textureId, int width, int height, int rotation){
        // Frames arriving before the source starts or after it stops are dropped.
        if(mVideoFrameConsumerReady && mIVideoFrameConsumer != null) {
            mIVideoFrameConsumer.consumeTextureFrame(textureId, MediaIO.PixelFormat.TEXTURE_2D.intValue(), width, height, rotation, System.currentTimeMillis(), transformMatrix);
        }
    }

    /**
     * Field initialisers run after the superclass constructor, so the lookup can already use the
     * activity's views.
     */
    protected FrameLayout mSurfaceViewContainer1 = (FrameLayout) findViewById(R.id.surfaceViewContainer1);

    //推流合并画面参数改变
    public void updateLiveTranscoding(JSONObject ptData){
        // Only when the object has a pkConf entry, the top-level w, h, vbr and vfr values replace
        // the canvas size, bitrate and frame rate; any missing key keeps the current value.
        JSONObject pkConf = ptData.optJSONObject("pkConf");
        if(pkConf != null) {
            canvasWidth = ptData.optInt("w", canvasWidth);
            canvasHeight = ptData.optInt("h", canvasHeight);
            videoBitrate = ptData.optInt("vbr", videoBitrate);
            videoFrameRate = ptData.optInt("vfr", videoFrameRate);
        }
    }
}
