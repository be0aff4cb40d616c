/*
 * Wraps one MediaPlayer and re-exposes its callbacks through its own listener interfaces. On top
 * of them it adds a start position applied when preparation ends, counted looping on completion, a
 * one-time first-frame event, and a mute that keeps the chosen volume. Calls follow the
 * MediaPlayer order: a setDataSource overload, setSurface, prepareAsync, then start once
 * onPrepared fires. Every data-source overload ends in setDataSource(path, startPosition).
 */
package qsbk.app.ye.videotools.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;

import java.io.File;

import qsbk.app.core.utils.LogUtils;

/**
 * Video player over the platform MediaPlayer. A cache path given with the data source is played
 * when that file already exists; the loop count -1 repeats forever.
 */
public class VideoPlayer {
    private static final String TAG = "VideoPlayer";

    /**
     * Created with the wrapper and final, so release ends this wrapper's use.
     */
    private final MediaPlayer mPlayer = new MediaPlayer();
    /**
     * mLoop is the total number of plays wanted, negative for endless; mPlayedLoops counts the
     * plays completed since setLoop.
     */
    private int mLoop;
    private int mPlayedLoops;
    private long mStartPosition;
    private float mVolume = 1f;
    private boolean mMute;
    /**
     * Set on the first rendering-start info and never reset, so onFirstFrame fires once per
     * player.
     */
    private boolean mFirstFrame;
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    private OnFirstFrameListener mOnFirstFrameListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;

    public static VideoPlayer create() {
        return new VideoPlayer();
    }

    private VideoPlayer() {
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The seek is issued before onPrepared reaches the listener, so a start() called
                // from there follows it.
                if (mStartPosition > 0) {
                    mp.seekTo((int) mStartPosition);
                }
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(VideoPlayer.this);
                }
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Worked example with setLoop(3): the first and second completions give 1<3 and
                // 2<3 and replay from 0, while the third gives 3<3, which is false, and reports
                // completion. A loop of 0 or 1 plays once, and a negative loop never reports
                // completion.
                mPlayedLoops++;
                if (mLoop < 0 || mPlayedLoops < mLoop) {
                    mp.seekTo(0);
                    mp.start();
                } else if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(VideoPlayer.this);
                }
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(VideoPlayer.this, what, extra);
                }
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });
        mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && !mFirstFrame) {
                    mFirstFrame = true;
                    if (mOnFirstFrameListener != null) {
                        mOnFirstFrameListener.onFirstFrame(VideoPlayer.this);
                    }
                }
                if (mOnInfoListener != null) {
                    mOnInfoListener.onInfo(VideoPlayer.this, what, extra);
                }
                return false;
            }
        });
        mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete(VideoPlayer.this);
                }
            }
        });
    }

    public void setDataSource(String path) {
        setDataSource(path, 0);
    }

    public void setDataSource(String path, String cachePath) {
        // The cache file wins only when it already exists on disk; otherwise the original path is
        // played, from position 0.
        setDataSource(cachePath != null && new File(cachePath).exists() ? cachePath : path, 0);
    }

    public void setDataSource(String path, long startPosition) {
        // Stored first for onPrepared to use. A failing set is logged and reported at once to the
        // error listener as MEDIA_ERROR_UNKNOWN with extra 0.
        mStartPosition = startPosition;
        try {
            mPlayer.setDataSource(path);
        } catch (Exception e) {
            LogUtils.e(TAG, "set data source failed: " + path, e);
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    /**
     * @param headers unused request headers
     * @param cacheTempPath where a caching player would write while downloading; unused here
     */
    public void setDataSource(String path, Object headers, long startPosition, int flags, String cacheTempPath) {
        setDataSource(path, startPosition);
    }

    public void setDataSource(String path, Object headers, long startPosition, int flags, String cacheTempPath, String cachePath) {
        // Same cache choice as the two-argument form, but keeping the requested start position.
        setDataSource(cachePath != null && new File(cachePath).exists() ? cachePath : path, startPosition);
    }

    public void setSurface(Surface surface, int width, int height) {
        mPlayer.setSurface(surface);
    }

    /**
     * The platform player scales to its surface, so nothing is needed on a size change.
     */
    public void resetSize(int width, int height) {
    }

    public void setLoop(int loop) {
        // Resetting the count makes the new limit count plays from zero at the next completion.
        mLoop = loop;
        mPlayedLoops = 0;
    }

    public void setVolumeRate(double rate) {
        // Clamped to the range 0..1, so 1.5 gives 1 and -0.2 gives 0; the same value goes to both
        // channels.
        mVolume = (float) Math.max(0, Math.min(1, rate));
        applyVolume();
    }

    public void mute(boolean mute) {
        mMute = mute;
        applyVolume();
    }

    private void applyVolume() {
        // Muting overrides the applied value without touching mVolume, so unmuting restores the
        // last rate.
        float volume = mMute ? 0f : mVolume;
        mPlayer.setVolume(volume, volume);
    }

    public void needPrecisionSeek(boolean precision) {
    }

    public void seekTo(long position) {
        // The long position is narrowed to MediaPlayer's int milliseconds.
        mPlayer.seekTo((int) position);
    }

    public long getDuration() {
        return mPlayer.getDuration();
    }

    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    public int getVideoWidth() {
        return mPlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        return mPlayer.getVideoHeight();
    }

    public void prepareAsync() {
        // A call in the wrong state is only logged and the error listener is not called, so
        // onPrepared simply never comes.
        try {
            mPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            LogUtils.e(TAG, "prepare failed", e);
        }
    }

    public void start() {
        mPlayer.start();
    }

    public void pause() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void stop() {
        try {
            // As with prepareAsync, a stop in a state that doesn't allow it is logged rather than
            // thrown.
            mPlayer.stop();
        } catch (IllegalStateException e) {
            LogUtils.e(TAG, "stop failed", e);
        }
    }

    public void release() {
        mPlayer.release();
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnFirstFrameListener(OnFirstFrameListener listener) {
        mOnFirstFrameListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public interface OnPreparedListener {
        void onPrepared(VideoPlayer player);
    }

    public interface OnCompletionListener {
        void onCompletion(VideoPlayer player);
    }

    public interface OnErrorListener {
        void onError(VideoPlayer player, int what, int extra);
    }

    public interface OnInfoListener {
        void onInfo(VideoPlayer player, int what, int extra);
    }

    public interface OnFirstFrameListener {
        void onFirstFrame(VideoPlayer player);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(VideoPlayer player);
    }
}
