/*
 * Presenter that runs the adventure screen's video link through an Agora RTC engine owned by the
 * activity. doMicConnect starts the activity's worker thread, registers this object for engine
 * callbacks, installs a texture video source and joins the channel; closeMicConnect and
 * detachActivity undo that. Engine callbacks create one renderer view for the remote user, place
 * it in one of two surface containers and, for the anchor, send a transcoded mix to the push URL
 * and add it again after publish errors. The shared flag mVideoViewDefault picks the layout: the
 * local texture container fills the screen with the remote view in the small draggable container2,
 * or the texture shrinks onto container2's spot with the remote view in container1. resetVideoView
 * looks up the three containers, so it has to run before any callback or toggle that touches them.
 */
package qsbk.app.live.presenter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.live.LiveTranscoding;
import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.mediaio.MediaIO;
import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;

import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;
import qsbk.app.live.ui.adventure.AdventureActivity;
import qsbk.app.live.ui.mic.MicAGEventHandler;
import qsbk.app.live.ui.mic.MicEngineConfig;
import qsbk.app.live.ui.mic.MicEngineEventHandler;
import qsbk.app.live.ui.mic.MicWorkerThread;

public class AdventureMicPresenter extends BasePresenter implements MicAGEventHandler, View.OnTouchListener {
    private static final String TAG = AdventureMicPresenter.class.getSimpleName();
    /**
     * Set to true when the first remote frame is decoded and to the opposite of the mute flag on
     * each mute change.
     */
    public boolean mUserCameraOpen;
    private AdventureActivity mActivity;
    private String mChannel;

    /**
     * mUserId is both the uid used to join the channel and the first region in the CDN mix;
     * mAnchorId is only used for the second mix region.
     */
    private int mUserId;
    private int mAnchorId;
    /**
     * Created once, on the first decoded remote frame, and reused afterwards; null means no remote
     * video has arrived since the last resetVideoView.
     */
    private SurfaceView mRemoteSurfaceView;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * The 100 x 150 dp small-window size is used both as the drag clamp bounds and as the size of
     * the shrunk texture container.
     */
    private int mSmallVideoWidth;
    private int mSmallVideoHeight;
    /**
     * Raw screen coordinates of the last touch point used as the drag reference; see onTouch for
     * when they advance.
     */
    private int mTouchStartX;
    private int mTouchStartY;
    private GestureDetectorCompat mGestureDetector;
    private IVideoFrameConsumer mIVideoFrameConsumer;
    /**
     * True only between the source's onStart and onStop or onDispose; onDrawFrame drops frames
     * while it is false.
     */
    private boolean mVideoFrameConsumerReady;
    private FrameLayout mSurfaceViewContainer1;
    private FrameLayout mSurfaceViewContainer2;
    private FrameLayout mTextureViewContainer;

    /**
     * Identity 4x4 matrix sent with every texture frame, so frames reach the engine without an
     * extra transform.
     */
    private float[] transformMatrix = {
            1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1,
    };

    /**
     * True means the texture container fills the screen and the remote surface sits in container2;
     * false means the texture is small and the remote surface sits in container1.
     */
    private volatile boolean mVideoViewDefault = true;

    public AdventureMicPresenter(Activity activity) {
        super(activity);
        // The cast throws ClassCastException if the presenter is built with any other Activity
        // type.
        mActivity = (AdventureActivity) activity;
        // Screen size is read only once here, so the drag bounds in onTouch do not follow later
        // rotation or resizing.
        mScreenWidth = WindowUtils.getScreenWidth();
        mScreenHeight = WindowUtils.getScreenExactHeight();
        mSmallVideoWidth = WindowUtils.dp2Px(100);
        mSmallVideoHeight = WindowUtils.dp2Px(150);
        mGestureDetector = new GestureDetectorCompat(mActivity, new SingleTapGestureListener());
    }

    /**
     * Wall-clock time of the last network toast, used to allow at most one toast per 10 seconds.
     */
    private long lastToastNetworkTime;

    @Override
    public void onNetworkQuality(final int uid, final int txQuality, final int rxQuality) {
        LogUtils.d("MicConnect", "onNetworkQuality uid:" + uid + ", txQuality:" + txQuality + ", rxQuality:" + rxQuality);
        // Only reports for uid 0, which Agora uses for the local user, are considered. Example: a
        // toast at t=0 s blocks a report at 8 s, and one at 12 s shows again.
        if (uid == 0 && (txQuality >= 3 || rxQuality >= 3)) {
            if (System.currentTimeMillis() - lastToastNetworkTime > 10 * 1000) {
                lastToastNetworkTime = System.currentTimeMillis();
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The two quality numbers are appended to the message as they were
                        // received.
                        ToastUtil.Short(mActivity.getString(R.string.live_network_not_well) + "(" + txQuality + ", " + rxQuality + ")");
                    }
                });
            }
        }
    }

    @Override
    public void onUserMuteVideo(final int uid, final boolean mute) {
        LogUtils.d("MicConnect", "onUserMuteVideo. uid:" + uid + " mute:" + mute);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs inside the Runnable given to postDelayed, together with the UI changes
                // below.
                mUserCameraOpen = !mute;
                // Arguments mean: surface container, self not in front, camera on when not muted,
                // no first-frame cover; the result is a camera-closed cover when muted and no
                // cover when unmuted.
                onCameraUIChanged(true, false, !mute, false);
                ensureShowSmallWindow();
            }
        });
    }

    /**
     * If no remote view exists yet and the layout is still default, toggles once to the swapped
     * layout, shrinking the texture container onto container2's position.
     */
    private void ensureShowSmallWindow() {
        if (mRemoteSurfaceView == null && mVideoViewDefault) {
            onSwitchVideoView();
        }
    }

    @Override
    public void onFirstRemoteVideoDecoded(final int uid, final int width, final int height, final int elapsed) {
        mActivity.statEvent("mic_adventure_info", "onFirstRemoteVideoDecoded", mChannel, "uid: " + uid, "elapsed: " + elapsed);
        LogUtils.d("MicConnect", "onFirstRemoteVideoDecoded. uid:" + uid + " width:" + width + " height:" + height + " elapsed:" + elapsed);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                mUserCameraOpen = true;
                // Later decodes skip creation and only bind the existing view again with
                // setupRemoteVideo.
                if (mRemoteSurfaceView == null) {
                    mRemoteSurfaceView = RtcEngine.CreateRendererView(mActivity);
                    addSmallSurface(mRemoteSurfaceView);

                    // addSmallSurface has just put the view in container2, and the toggle moves it
                    // into container1 while the local texture shrinks.
                    if (mVideoViewDefault) {
                        onSwitchVideoView();
                    }
                }

                if (rtcEngine() != null) {
                    rtcEngine().setupRemoteVideo(new VideoCanvas(mRemoteSurfaceView,
                            VideoCanvas.RENDER_MODE_HIDDEN, uid));

                    // Rebuilds the mix with the anchor region included, now that remote video is
                    // flowing.
                    cdnLayout(true);
                }
            }
        });
    }

    /**
     * setZOrderMediaOverlay puts this surface in the media overlay layer so it is drawn above the
     * regular video surface.
     */
    protected void addSmallSurface(SurfaceView surface) {
        surface.setZOrderMediaOverlay(true);

        // Both containers are cleared so the surface ends up in exactly one of them, the one that
        // matches the current layout.
        mSurfaceViewContainer1.removeAllViews();
        mSurfaceViewContainer2.removeAllViews();

        if (!mVideoViewDefault) {
            mSurfaceViewContainer1.addView(surface, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            mSurfaceViewContainer2.addView(surface, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void onJoinChannelSuccess(final String channel, final int uid, final int elapsed) {
        mActivity.statEvent("mic_adventure_info", "onJoinChannelSuccess", channel, "uid: " + uid, "elapsed: " + elapsed);
        LogUtils.d("MicConnect", "onJoinChannelSuccess channel:" + channel + " uid:" + uid + " elapsed:" + elapsed);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only the anchor publishes; it sends a mix holding its own region before adding
                // the push URL, so the first push never lacks a layout.
                if (mActivity.isAnchor()) {
                    String livePushUrl = mActivity.getLivePushUrl();
                    mActivity.statEvent("mic_adventure_info", "addPublishStreamUrl", channel, String.valueOf(uid), livePushUrl);
                    if (!TextUtils.isEmpty(livePushUrl) && rtcEngine() != null) {
                        cdnLayout(false);
                        rtcEngine().addPublishStreamUrl(livePushUrl, true);
                    }
                }
            }
        });
        // Five seconds after joining, the layout switches to the swapped form even if no remote
        // video ever arrived.
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                ensureShowSmallWindow();
            }
        }, 5000);
    }

    @Override
    public void onStreamPublished(String url, int error) {
        mActivity.statEvent("mic_pk_info", "onStreamPublished", url, String.valueOf(error), mActivity.getLivePushUrl());

        // Codes 151, 152, 153 and 156 remove the URL and add it again; 154, 20, 10, 22, 1 and any
        // unlisted code only add it again; 0 and 19 leave the stream alone. Example: error 153
        // leads to addPublishStreamUrl(true).
        switch (error) {
            case 151:
                addPublishStreamUrl(true);
                break;
            case 152:
                addPublishStreamUrl(true);
                break;
            case 153:
            case 156:
                addPublishStreamUrl(true);
                break;
            case 154:
            case 20:
            case 10:
            case 22:
            case 1:
                addPublishStreamUrl(false);
                break;
            case 19:
            case 0:
                break;
            default:
                addPublishStreamUrl(false);
                break;

        }
    }

    /**
     * Everything is wrapped in a catch of Throwable, so a null engine after release or any SDK
     * exception is only printed and the retry is dropped.
     */
    private void addPublishStreamUrl(final boolean removeBeforeAdd) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (removeBeforeAdd) {
                        rtcEngine().removePublishStreamUrl(mActivity.getLivePushUrl());
                    }
                    // The second argument true enables transcoding, so the stream uses the layout
                    // last set by cdnLayout.
                    rtcEngine().addPublishStreamUrl(mActivity.getLivePushUrl(), true);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        mActivity.statEvent("mic_adventure_info", "onUserJoined", mChannel, "uid: " + uid, "elapsed: " + elapsed);
        // Each time a user joins, the anchor sends the mix again with the anchor region included.
        if (mActivity.isAnchor()) {
            cdnLayout(true);
        }

        LogUtils.d("MicConnect", "onUserJoined uid:" + uid + " elapsed:" + elapsed);
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        mActivity.statEvent("mic_adventure_info", "onUserOffline", mChannel, "uid: " + uid, "reason: " + reason);
        LogUtils.d("MicConnect", "onUserOffline uid:" + uid);
    }

    /**
     * These accessors return whatever the activity holds; setVideoSource and releaseMicWorker
     * null-check worker() and other callers null-check rtcEngine().
     */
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

    /**
     * Order matters: the worker thread must exist before event() and worker() are used.
     */
    protected void initMicConnect() {
        mActivity.initWorkerThread();
        event().addEventHandler(this);
        worker().configEngine(1, 30);
    }

    /**
     * Connection sequence: init worker and handler, install the texture source, store ids, route
     * audio to the speaker, then join with mUserId.
     */
    public void doMicConnect(String channel, int anchorId, int userId) {
        mActivity.statEvent("mic_adventure_info", "doMicConnect", channel, String.valueOf(anchorId), String.valueOf(userId));

        initMicConnect();
        setVideoSource();

        mChannel = channel;
        mAnchorId = anchorId;
        mUserId = userId;
        rtcEngine().setDefaultAudioRoutetoSpeakerphone(true);
        worker().joinChannel(channel, mUserId);
        LogUtils.d("MicConnect", "doMicConnect. channel:" + channel + " anchorId:" + anchorId + " userId:" + userId);
        // Has an effect only when container2 has already been laid out with a non-zero width.
        ensureSmallWindowLocation();
    }

    /**
     * Pins container2 to the top-right corner with a 10 dp margin. Example: 1080 px screen, 300 px
     * container, 30 px margin gives x = 750 and y = status bar height + 30.
     */
    private void ensureSmallWindowLocation() {
        if (mSurfaceViewContainer2 != null && mSurfaceViewContainer2.getWidth() > 0) {
            int margin = WindowUtils.dp2Px(10);
            mSurfaceViewContainer2.setX(WindowUtils.getScreenWidth() - (mSurfaceViewContainer2.getWidth() + margin));
            mSurfaceViewContainer2.setY(WindowUtils.getStatusBarHeight() + margin);
        }
    }

    /**
     * The engine drives this source's lifecycle; its callbacks only store the consumer and toggle
     * readiness, and TEXTURE buffers mean frames arrive as GL textures through onDrawFrame.
     */
    public void setVideoSource() {
        if (worker() == null) return;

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

    public void closeMicConnect() {
        // The push URL is removed before releaseMicWorker leaves the channel and tears the worker
        // down.
        if (mActivity.isAnchor() && !TextUtils.isEmpty(mActivity.getLivePushUrl()) && rtcEngine() != null) {
            rtcEngine().removePublishStreamUrl(mActivity.getLivePushUrl());
        }

        releaseMicWorker();

        // Each container is null-checked because resetVideoView may never have looked them up.
        if (mTextureViewContainer != null) {
            mTextureViewContainer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mTextureViewContainer, View.GONE);
        }
        if (mSurfaceViewContainer1 != null) {
            mSurfaceViewContainer1.removeAllViews();
            mSurfaceViewContainer1.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mSurfaceViewContainer1, View.GONE);
        }
        if (mSurfaceViewContainer2 != null) {
            mSurfaceViewContainer2.removeAllViews();
            mSurfaceViewContainer2.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mSurfaceViewContainer2, View.GONE);
        }
    }

    /**
     * Leaves the channel, stops the preview, unregisters this handler and then deinitializes the
     * activity's worker, in that order.
     */
    protected void releaseMicWorker() {
        if (worker() != null) {
            worker().leaveChannel(mChannel);
            worker().preview(false, null, 0);
            event().removeEventHandler(this);
            mActivity.deInitWorkerThread();
        }
    }

    /**
     * Frames are dropped until the source has started and a consumer was given; the timestamp is
     * wall-clock milliseconds.
     */
    public void onDrawFrame(int textureId, int width, int height, int rotation) {
        if (!mVideoFrameConsumerReady) {
            return;
        }
        if (mIVideoFrameConsumer != null) {
            mIVideoFrameConsumer.consumeTextureFrame(textureId,
                    MediaIO.PixelFormat.TEXTURE_2D.intValue(),
                    width, height, rotation, System.currentTimeMillis(),
                    transformMatrix);
        }
    }

    /**
     * Example: with the retweeted video the 360x320 canvas is split into the user's 180x320 region
     * at x=0 and the anchor's at x=180; without it the 180x320 canvas holds only the user.
     */
    private void cdnLayout(boolean openAnchorLayout) {
        // Width doubles only when the retweeted user's video is shown side by side.
        boolean pkVideo = mActivity.isRetweetUserVideo();
        int width = pkVideo ? 360 : 180;
        int height = 320;
        LiveTranscoding transcoding = new LiveTranscoding();
        transcoding.width = width;
        transcoding.height = height;
        transcoding.videoBitrate = 400;
        transcoding.videoFramerate = 15;
        transcoding.audioSampleRate = LiveTranscoding.AudioSampleRateType.TYPE_32000;

        ArrayList<LiveTranscoding.TranscodingUser> users = new ArrayList<>();
        LiveTranscoding.TranscodingUser user = new LiveTranscoding.TranscodingUser();
        user.uid = mUserId;
        user.alpha = 1;
        user.zOrder = 0;
        user.audioChannel = 0;
        user.x = 0;
        user.y = 0;
        // The user's region covers the left half in the side-by-side case and the whole canvas
        // otherwise.
        user.width = pkVideo ? (int) (width * 0.5) : width;
        user.height = height;
        users.add(user);

        if (openAnchorLayout) {
            // without the retweeted video the anchor stays in the mix as an invisible 1x1 region
            LiveTranscoding.TranscodingUser user1 = new LiveTranscoding.TranscodingUser();
            user1.uid = mAnchorId;
            user1.alpha = pkVideo ? 1 : 0;
            user1.zOrder = 1;
            user1.audioChannel = 0;
            user1.x = pkVideo ? (int) (width * 0.5) : 0;
            user1.y = 0;
            user1.width = pkVideo ? (int) (width * 0.5) : 1;
            user1.height = pkVideo ? height : 1;
            users.add(user1);
        }

        transcoding.setUsers(users);

        // rtcEngine() is called here with no null check.
        rtcEngine().setLiveTranscoding(transcoding);
    }

    /**
     * Receives events only because onTouch passes every touch on container2 to mGestureDetector; a
     * confirmed single tap toggles the layout.
     */
    protected class SingleTapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            onSwitchVideoView();
            return super.onSingleTapConfirmed(e);
        }
    }

    public void onSwitchVideoView() {
        // These locals shadow the fields; only the local container1 is re-pointed below, so the
        // fields keep their own containers.
        FrameLayout mSurfaceViewContainer1 = this.mSurfaceViewContainer1;
        FrameLayout mSurfaceViewContainer2 = this.mSurfaceViewContainer2;

        mTextureViewContainer.setX(0);
        mTextureViewContainer.setY(0);
        mVideoViewDefault = !mVideoViewDefault;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTextureViewContainer.getLayoutParams();
        // Switching to the default layout makes the texture container full screen again and clears
        // any position left by dragging.
        if (mVideoViewDefault) {
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            params.setMargins(0, 0, 0, 0);
            // The position reset is run again through postDelayed as well as at the start of this
            // method.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTextureViewContainer.setX(0);
                    mTextureViewContainer.setY(0);
                }
            });
        } else {
            // The small texture container takes container2's window position as its margins so it
            // covers the small window.
            int[] location = new int[2];
            mSurfaceViewContainer2.getLocationInWindow(location);

            params.width = mSmallVideoWidth;
            params.height = mSmallVideoHeight;
            params.setMargins(location[0], location[1], 0, 0);
        }

        View remoteView;
        View localView = null;

        // The views are taken from the container the old layout used: container1 when returning to
        // default, container2 when leaving it. Child 0 is the remote video and child 1, if
        // present, is a cover.
        FrameLayout child = mVideoViewDefault ? mSurfaceViewContainer1 : mSurfaceViewContainer2;
        remoteView = child.getChildAt(0);
        if (child.getChildCount() > 1) {
            localView = child.getChildAt(1);
        }
        mSurfaceViewContainer1.removeAllViews();
        mSurfaceViewContainer2.removeAllViews();
        if (mVideoViewDefault) {
            // In default mode the moved views go into container2; otherwise they land in
            // container1.
            mSurfaceViewContainer1 = mSurfaceViewContainer2;
        }
        if (remoteView != null)
            mSurfaceViewContainer1.addView(remoteView, 0, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        if (localView != null)
            mSurfaceViewContainer1.addView(localView, 1, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

        mTextureViewContainer.setLayoutParams(params);
    }

    /**
     * Looks up the containers only on first use; later calls just clear them. The touch listener
     * is attached to container2 once, at lookup time.
     */
    public void resetVideoView() {
        if (mTextureViewContainer == null) {
            mTextureViewContainer = findViewById(R.id.textureViewContainer);
        }

        if (!mVideoViewDefault) {
            mVideoViewDefault = true;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTextureViewContainer.getLayoutParams();
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            params.setMargins(0, 0, 0, 0);
            mTextureViewContainer.setLayoutParams(params);
        }

        // The position reset is applied twice, once right away and once after 1000 ms.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mTextureViewContainer.setX(0);
                mTextureViewContainer.setY(0);
            }
        });
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mTextureViewContainer.setX(0);
                mTextureViewContainer.setY(0);
            }
        }, 1000);

        if (mSurfaceViewContainer1 == null) {
            mSurfaceViewContainer1 = findViewById(R.id.surfaceViewContainer1);
        } else {
            mSurfaceViewContainer1.removeAllViews();
        }
        if (mSurfaceViewContainer2 == null) {
            mSurfaceViewContainer2 = findViewById(R.id.surfaceViewContainer2);
            mSurfaceViewContainer2.setOnTouchListener(this);
        } else {
            mSurfaceViewContainer2.removeAllViews();
        }
        // Clearing the reference makes the next first-decode callback create and place a fresh
        // renderer view.
        mRemoteSurfaceView = null;
    }

    @Override
    public void onCameraReady() {
    }

    /**
     * Keeps only child 0, the video, then adds a translucent cover when a first frame is showing
     * on the texture container or with self in front, or a camera-closed cover when the camera is
     * off; otherwise no cover is added.
     */
    public void onCameraUIChanged(boolean useSurfaceView, boolean isSelfInFront, final boolean isCameraOn, final boolean firstFrameShowing) {
        FrameLayout container;
        if (useSurfaceView) {
            container = mVideoViewDefault ? mSurfaceViewContainer2 : mSurfaceViewContainer1;
        } else {
            container = mTextureViewContainer;
        }

        // Example: with three children, two are removed from index 1, so the new cover goes in at
        // index 1.
        if (container.getChildCount() > 1) {
            container.removeViews(1, container.getChildCount() - 1);
        }
        final int index = container.getChildCount();

        if (firstFrameShowing && (!useSurfaceView || isSelfInFront)) {
            SimpleDraweeView cover = new SimpleDraweeView(mActivity);
            cover.setBackgroundColor(mActivity.getResources().getColor(R.color.black_30_percent_transparent));
            container.addView(cover, index, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (!isCameraOn) {
            int padding = WindowUtils.dp2Px(30);
            SimpleDraweeView cover = new SimpleDraweeView(mActivity);
            cover.setActualImageResource(R.drawable.live_adventure_camera_closed);
            cover.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
            // A dark grey background with 30 dp padding frames the closed-camera icon, which is
            // centred without scaling up.
            cover.setBackgroundColor(Color.parseColor("#333333"));
            cover.setPadding(padding, padding, padding, padding);
            container.addView(cover, index, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void detachActivity() {
        super.detachActivity();
        // Releases the worker as well, so leaving the screen without closeMicConnect still leaves
        // the channel.
        releaseMicWorker();
    }

    /**
     * Drags container2 within the screen and always returns true to consume the event.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mTouchStartX = (int) event.getRawX();
                mTouchStartY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The new position is the current view position plus the finger movement since the
                // last reference point.
                float x = mSurfaceViewContainer2.getX() + (int) event.getRawX() - mTouchStartX;
                float y = mSurfaceViewContainer2.getY() + (int) event.getRawY() - mTouchStartY;

                // The reference point advances only while the position stays inside bounds.
                // Example: x at 0 with start 100; finger moves to 80, x clamps to 0 and start
                // stays 100; the window moves again only once the finger passes 100.
                if (x < 0) {
                    x = 0;
                } else if (x > mScreenWidth - mSmallVideoWidth) {
                    x = mScreenWidth - mSmallVideoWidth;
                } else {
                    mTouchStartX = (int) event.getRawX();
                }

                if (y < 0) {
                    y = 0;
                } else if (y > mScreenHeight - mSmallVideoHeight) {
                    y = mScreenHeight - mSmallVideoHeight;
                } else {
                    mTouchStartY = (int) event.getRawY();
                }

                mSurfaceViewContainer2.setX(x);
                mSurfaceViewContainer2.setY(y);

                // In the swapped layout the small texture container follows the small window so
                // the two stay together.
                if (!mVideoViewDefault) {
                    mTextureViewContainer.setX(x);
                    mTextureViewContainer.setY(y);
                }
                break;
        }
        // Every event is passed on, including those used for dragging, so a tap without movement
        // still reaches SingleTapGestureListener.
        mGestureDetector.onTouchEvent(event);
        return true;
    }
}
