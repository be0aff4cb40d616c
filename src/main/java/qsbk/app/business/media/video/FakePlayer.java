/*
 * Simulates a fixed-length clip without decoding anything: start steps the state through buffering
 * or ready to playing and posts a main-thread task that adds 20 ms to the position every 20 ms
 * until it passes the duration, then switches to end. pause and stop remove that task, and stop,
 * reset and release also zero the position. Surface, display and seek calls are ignored, buffering
 * always reports 100, and volume, loop and mute are only stored to be read back. The static
 * instance F is the one the fake player views install.
 */
package qsbk.app.business.media.video;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import qsbk.app.business.media.common.QBBasePlayer;

/**
 * 解决假广告的播放器
 */
public class FakePlayer extends QBBasePlayer {

    private long mCurrentTime;
    private long mDuration;
    private float mVolume;
    private boolean mIsLoop;
    private boolean mIsMute;
    /**
     * One static main-looper handler, so ticks always run on the main thread for every instance.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    private static final int COUNT_DOWN_INTERVAL = 20;

    /**
     * Shared instance with the 5000 ms duration read from FakeGdtPlayerView2.DEFAULT_DURATION.
     */
    public static FakePlayer F = new FakePlayer(FakeGdtPlayerView2.DEFAULT_DURATION);

    Runnable countDownTask = new Runnable() {
        @Override
        public void run() {
            // Removing itself first leaves at most one pending tick even if start posted the task
            // more than once.
            handler.removeCallbacks(this);
            mCurrentTime += COUNT_DOWN_INTERVAL;
            // Example with 5000 ms: the tick that reaches 5000 still reposts, the next reaches
            // 5020, sets STATE_END and clamps the position back to 5000.
            if (mCurrentTime <= mDuration) {
                handler.postDelayed(this, COUNT_DOWN_INTERVAL);
            } else {
                changeStateTo(PlayState.STATE_END);
                mCurrentTime = mDuration;
            }
        }
    };

    public FakePlayer(long duration) {
        this.mDuration = duration;
    }

    @Override
    public String getDataSource() {
        return dataSourceUri.toString();
    }

    @Override
    public void start() {
        switch (getPlayState()) {
            // From RESET the state passes through BUFFERING; from END the position restarts at 0;
            // from any other state, such as PAUSE, playback continues from the current position.
            case PlayState.STATE_RESET:
                changeStateTo(PlayState.STATE_BUFFERING);
                break;
            case PlayState.STATE_END:
                mCurrentTime = 0;
                break;
        }
        changeStateTo(PlayState.STATE_READY);
        handler.post(countDownTask);
        changeStateTo(PlayState.STATE_PLAYING);
    }

    @Override
    public void pause() {
        handler.removeCallbacks(countDownTask);
        changeStateTo(PlayState.STATE_PAUSE);
    }

    @Override
    public void stop() {
        handler.removeCallbacks(countDownTask);
        changeStateTo(PlayState.STATE_RESET);
        reset();
    }

    @Override
    public void seekTo(long time) {

    }

    @Override
    public boolean isPlaying() {
        // Counts BUFFERING and READY as playing too, the states start passes through on its way to
        // PLAYING.
        return getPlayState() == PlayState.STATE_BUFFERING || getPlayState() == PlayState.STATE_PLAYING || getPlayState() == PlayState.STATE_READY;
    }

    @Override
    public int getBufferedPercentage() {
        return 100;
    }

    @Override
    public long getCurrentPosition() {
        return mCurrentTime;
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    @Override
    public void setVideoTextureView(TextureView textureView) {

    }

    @Override
    public void clearVideoTextureView(TextureView textureView) {

    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void setSurface(Surface surface) {

    }

    @Override
    public void release() {
        reset();
    }

    @Override
    public void reset() {

        mCurrentTime = 0;
        handler.removeCallbacks(countDownTask);
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public void setVolume(float left, float right) {
        // Stores the mean of both channels, e.g. 0.2 and 0.6 give 0.4.
        mVolume = (left + right) / 2;
    }

    @Override
    public void setVolume(float volume) {
        mVolume = volume;
    }

    @Override
    public void setLoop(boolean isLoop) {
        mIsLoop = isLoop;
    }

    @Override
    public boolean isLoop() {
        return mIsLoop;
    }

    @Override
    public void mute(boolean mute) {
        mIsMute = mute;
    }

    @Override
    public boolean isMute() {
        return mIsMute;
    }
}
