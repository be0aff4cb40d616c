/*
 * Runs the RTC engine on a dedicated looper thread. run prepares the looper, creates the Handler
 * and the engine, then flags readiness. Callers start the thread, call waitForReady, and only then
 * use the public methods, each of which posts its work to the handler. The config object records
 * role, profile, channel and uid as the posted tasks apply them. exit queues engine destruction
 * and looper shutdown behind any tasks already posted.
 */
package qsbk.app.live.ui.mic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.video.VideoCanvas;
import qsbk.app.core.utils.LogUtils;

/**
 * Owns the RTC engine on its own looper thread; every engine call is posted to that thread.
 */
public class MicWorkerThread extends Thread {
    private static final String TAG = "MicWorkerThread";

    private final Context mContext;
    private final MicEngineEventHandler mEngineEventHandler = new MicEngineEventHandler();
    private final MicEngineConfig mEngineConfig = new MicEngineConfig();
    private final Object mReadyLock = new Object();
    private volatile boolean mReady;
    private Handler mHandler;
    private RtcEngine mRtcEngine;

    public MicWorkerThread(Context context) {
        mContext = context;
    }

    @Override
    public void run() {
        Looper.prepare();
        // Created after Looper.prepare, so the Handler binds to this thread's looper and every
        // posted task runs here.
        mHandler = new Handler();
        // The engine is created before the ready flag is set, so anyone waiting finds it already
        // built.
        ensureRtcEngineReadyLock();
        synchronized (mReadyLock) {
            mReady = true;
            mReadyLock.notifyAll();
        }
        // Blocks here, running posted tasks, until exit quits the looper.
        Looper.loop();
    }

    public void waitForReady() {
        synchronized (mReadyLock) {
            // Waits in 20 ms slices and re-checks the flag each time, which also covers spurious
            // wakeups. On interrupt it returns, possibly before the worker is ready.
            while (!mReady) {
                try {
                    mReadyLock.wait(20);
                } catch (InterruptedException e) {
                    LogUtils.e(TAG, "wait for ready interrupted", e);
                    return;
                }
            }
        }
    }

    /**
     * Lazily creates the engine with the live-broadcasting profile and video enabled; later calls
     * reuse the same engine.
     */
    private RtcEngine ensureRtcEngineReadyLock() {
        if (mRtcEngine == null) {
            mRtcEngine = RtcEngine.create(mContext, MicConstant.APP_ID, mEngineEventHandler.mRtcEventHandler);
            mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
            mRtcEngine.enableVideo();
        }
        return mRtcEngine;
    }

    private boolean post(Runnable runnable) {
        // Before run has created the handler, work cannot be queued, so the task is logged,
        // dropped, and false is returned.
        if (mHandler == null) {
            LogUtils.e(TAG, "worker not ready");
            return false;
        }
        return mHandler.post(runnable);
    }

    public final void configEngine(final int clientRole, final int videoProfile) {
        post(new Runnable() {
            @Override
            public void run() {
                // Role and profile are both stored, but only the role is pushed to the engine
                // here.
                mEngineConfig.mClientRole = clientRole;
                mEngineConfig.mVideoProfile = videoProfile;
                ensureRtcEngineReadyLock().setClientRole(clientRole);
            }
        });
    }

    public final void joinChannel(final String channel, final int uid) {
        post(new Runnable() {
            @Override
            public void run() {
                // Joins with a null token and empty optional info; channel and uid are recorded
                // only after the join call.
                ensureRtcEngineReadyLock().joinChannel(null, channel, "", uid);
                mEngineConfig.mChannel = channel;
                mEngineConfig.mUid = uid;
            }
        });
    }

    public final void leaveChannel(final String channel) {
        post(new Runnable() {
            @Override
            public void run() {
                if (mRtcEngine != null) {
                    mRtcEngine.leaveChannel();
                }
                // The config is cleared even when no engine exists.
                mEngineConfig.reset();
            }
        });
    }

    public final void preview(final boolean start, final SurfaceView view, final int uid) {
        post(new Runnable() {
            @Override
            public void run() {
                RtcEngine engine = ensureRtcEngineReadyLock();
                if (start) {
                    // RENDER_MODE_HIDDEN fills the view and crops any overflow. Listeners get
                    // onCameraReady right after the preview starts, on this thread.
                    engine.setupLocalVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                    engine.startPreview();
                    mEngineEventHandler.notifyCameraReady();
                } else {
                    engine.stopPreview();
                }
            }
        });
    }

    public final void setVideoSource(final IVideoSource source) {
        post(new Runnable() {
            @Override
            public void run() {
                ensureRtcEngineReadyLock().setVideoSource(source);
            }
        });
    }

    public RtcEngine getRtcEngine() {
        return mRtcEngine;
    }

    public MicEngineConfig getEngineConfig() {
        return mEngineConfig;
    }

    public MicEngineEventHandler eventHandler() {
        return mEngineEventHandler;
    }

    /**
     * Leaves the looper; the engine is destroyed on the worker thread first.
     */
    public final void exit() {
        post(new Runnable() {
            @Override
            public void run() {
                // This runs on the worker after all earlier queued tasks, so pending joins or
                // leaves finish before the engine is destroyed. Once the looper has quit, later
                // posts are not run.
                mReady = false;
                if (mRtcEngine != null) {
                    // RtcEngine.destroy is static and releases the engine instance; the field is
                    // cleared so nothing reuses it.
                    RtcEngine.destroy();
                    mRtcEngine = null;
                }
                Looper looper = Looper.myLooper();
                if (looper != null) {
                    looper.quit();
                }
            }
        });
    }
}
