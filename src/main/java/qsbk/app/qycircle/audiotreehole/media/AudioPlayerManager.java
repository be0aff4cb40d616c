/*
 * Wraps one MediaPlayer behind a single instance that is created on first use. start(url,
 * callback) either reuses the player when that url is already loaded or preparing, or tears the
 * player down and prepares a new one asynchronously. The flags mPrepared, mPlaying and
 * mPlayWhenReady are updated by the player listeners and by the public controls, and releasePlayer
 * resets them together with the url. While audio plays, a runnable on the main thread reports the
 * position at a fixed interval. A seek asked for before preparation is stored and applied once the
 * player is ready.
 */
package qsbk.app.qycircle.audiotreehole.media;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import qsbk.app.utils.LogUtil;

/**
 * The one audio player of the circle: plays one url at a time and reports to one callback.
 * Creating it registers the pause-on-conflict receiver and the activity stop watcher.
 */
public final class AudioPlayerManager implements IAudioPlayer {

    /**
     * Milliseconds between two onProgress reports while playing.
     */
    private static final int PROGRESS_INTERVAL = 100;
    private static AudioPlayerManager sInstance;

    private final Context mContext;
    /**
     * Bound to the main looper, so progress reports reach the callback on the UI thread whichever
     * thread started playback.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mPlayer;
    private AudioPlayerCallback mCallback;
    /**
     * Url of the loaded or preparing player; it is null whenever no player exists, because
     * releasePlayer clears it.
     */
    private String mDataSource;
    /**
     * Pending start position in ms, applied after preparation or on the next start(url, callback);
     * start() and completion reset it to 0, so it is used once.
     */
    private int mSeekToDuration;
    private boolean mPrepared;
    private boolean mPlaying;
    // False once pause() comes while the url is still being prepared.
    private boolean mPlayWhenReady;

    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // The guard ends the loop as soon as playing stops; pause, stop, completion and
            // releasePlayer also remove the runnable directly.
            if (mPlayer != null && mPlaying) {
                if (mCallback != null) {
                    mCallback.onProgress(mPlayer.getCurrentPosition(), mDataSource, AudioPlayerManager.this);
                }
                mHandler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    private AudioPlayerManager(Context context) {
        // Keeps the application context so the long-lived instance does not hold on to an
        // Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized so two first calls cannot build two players. Only the first call registers the
     * break receiver with LocalBroadcastManager and the activity callbacks; later calls return the
     * same instance without registering again, and their context is not used.
     */
    public static synchronized AudioPlayerManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AudioPlayerManager(context);
            LocalBroadcastManager.getInstance(sInstance.mContext).registerReceiver(new AudioPlayBreakReceiver(),
                    new IntentFilter(AudioPlayBreakReceiver.ACTION_AUDIO_PLAY_BREAK));
            AudioPlayerActivityHelper.registerActivityCallbacks();
        }
        return sInstance;
    }

    public String getDataSource() {
        return mDataSource;
    }

    /**
     * The position to start the next start(url, callback) from.
     */
    public void setSeekToDuration(int seekToDuration) {
        // Negative values become 0, which means no pending seek.
        mSeekToDuration = Math.max(0, seekToDuration);
    }

    /**
     * The callback keeps the current url and its state; null detaches the old one.
     */
    public void updateCallBack(AudioPlayerCallback callback) {
        mCallback = callback;
    }

    /**
     * @return the play position of url when it is the current one, else -1
     */
    public int getCurrentPosition(String url) {
        // Also returns -1 while the url is still preparing, because a position is read only from a
        // prepared player.
        if (mPlayer == null || !mPrepared || TextUtils.isEmpty(url) || !TextUtils.equals(url, mDataSource)) {
            return -1;
        }
        return mPlayer.getCurrentPosition();
    }

    @Override
    public void start(String url, AudioPlayerCallback callback) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Same url, already prepared: only the callback is swapped, then any pending seek is
        // applied and playback resumes without rebuilding the player.
        if (TextUtils.equals(url, mDataSource) && mPlayer != null && mPrepared) {
            mCallback = callback;
            if (mSeekToDuration > 0) {
                seekTo(mSeekToDuration);
            }
            start();
            return;
        }
        if (TextUtils.equals(url, mDataSource) && mPlayer != null) {
            // Still preparing this url: it plays as soon as it is ready.
            mCallback = callback;
            mPlayWhenReady = true;
            if (mCallback != null) {
                mCallback.onPreparing(mDataSource, this);
            }
            return;
        }
        // A different url: stop sends onStop to the old callback before the new one is installed.
        // releasePlayer runs again to reset the flags when stop returned early because no player
        // existed.
        stop();
        releasePlayer();
        mDataSource = url;
        mCallback = callback;
        // Set before prepareAsync, so the prepared listener starts playback unless pause() clears
        // the flag first.
        mPlayWhenReady = true;
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The order matters here: the duration is reported, then the pending seek goes to
                // the now-prepared player, then start() plays and clears mSeekToDuration.
                mPrepared = true;
                if (mCallback != null) {
                    mCallback.onGetMaxDuration(mp.getDuration());
                }
                if (mSeekToDuration > 0) {
                    seekTo(mSeekToDuration);
                }
                if (mPlayWhenReady) {
                    start();
                }
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mPlaying = false;
                // Clearing the pending seek keeps a later start from jumping back to an old
                // position.
                mSeekToDuration = 0;
                mHandler.removeCallbacks(mProgressRunnable);
                if (mCallback != null) {
                    mCallback.onCompletion(mDataSource, AudioPlayerManager.this);
                }
            }
        });
        mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (mCallback != null) {
                    mCallback.onBufferingUpdate(percent, AudioPlayerManager.this);
                }
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Source and callback are saved first because releasePlayer nulls mDataSource.
                // Returning true tells MediaPlayer the error is handled, so its completion
                // listener is not called.
                String source = mDataSource;
                AudioPlayerCallback callback = mCallback;
                releasePlayer();
                if (callback != null) {
                    callback.onError("what=" + what + ", extra=" + extra, source, AudioPlayerManager.this);
                }
                return true;
            }
        });
        try {
            if (mCallback != null) {
                mCallback.onPreparing(mDataSource, this);
            }
            mPlayer.setDataSource(url);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            LogUtil.e(AudioPlayerActivityHelper.TAG, "start failed: " + e.getMessage());
            // The url argument is reported because mDataSource is already null after
            // releasePlayer; String.valueOf turns a null message into "null".
            AudioPlayerCallback old = mCallback;
            releasePlayer();
            if (old != null) {
                old.onError(String.valueOf(e.getMessage()), url, this);
            }
        }
    }

    @Override
    public void start() {
        // Set even when playback cannot begin yet, so a start() during preparation lets onPrepared
        // begin playing.
        mPlayWhenReady = true;
        // Returns early when already playing, so onPlaying is not sent twice.
        if (mPlayer == null || !mPrepared || mPlaying) {
            return;
        }
        mPlayer.start();
        mPlaying = true;
        mSeekToDuration = 0;
        if (mCallback != null) {
            mCallback.onPlaying(mDataSource, this);
        }
        // Removed before posting so two progress loops never run at once.
        mHandler.removeCallbacks(mProgressRunnable);
        mHandler.post(mProgressRunnable);
    }

    @Override
    public void resume() {
        start();
    }

    @Override
    public void pause() {
        // During preparation there is nothing to pause on the player. Clearing mPlayWhenReady
        // keeps onPrepared from starting, and the callback still receives onPause.
        if (mPlayer != null && !mPrepared && mPlayWhenReady) {
            mPlayWhenReady = false;
            if (mCallback != null) {
                mCallback.onPause(mDataSource, this);
            }
            return;
        }
        if (mPlayer == null || !mPlaying) {
            return;
        }
        mPlayer.pause();
        mPlaying = false;
        mHandler.removeCallbacks(mProgressRunnable);
        if (mCallback != null) {
            mCallback.onPause(mDataSource, this);
        }
    }

    @Override
    public void stop() {
        if (mPlayer == null) {
            return;
        }
        // MediaPlayer.stop is called only on a prepared player; a player that is still preparing
        // is just released.
        if (mPrepared) {
            mPlayer.stop();
        }
        mPlaying = false;
        mHandler.removeCallbacks(mProgressRunnable);
        if (mCallback != null) {
            mCallback.onStop(mDataSource, this);
        }
        // After stop the player is gone and mDataSource is null, so the same url has to be
        // prepared anew to play again.
        releasePlayer();
    }

    @Override
    public void seekTo(int msec) {
        // Before preparation the position is only stored and no onSeeking is sent; onPrepared
        // applies it later.
        if (mPlayer == null || !mPrepared) {
            mSeekToDuration = msec;
            return;
        }
        mPlayer.seekTo(msec);
        if (mCallback != null) {
            mCallback.onSeeking(mDataSource, msec, this);
        }
    }

    @Override
    public void release() {
        // Saved before releasePlayer clears mDataSource; unlike releaseEveryThing, this leaves
        // mCallback set.
        String source = mDataSource;
        AudioPlayerCallback callback = mCallback;
        releasePlayer();
        if (callback != null) {
            callback.onRelease(source, this);
        }
    }

    /**
     * Releases the player, the callback and any pending seek.
     */
    public void releaseEveryThing() {
        release();
        mCallback = null;
        mSeekToDuration = 0;
    }

    /**
     * Shared by stop, release, the error listener and both failure and new-url paths of start. It
     * never notifies the callback and leaves mCallback, mSeekToDuration and mPlayWhenReady
     * unchanged.
     */
    private void releasePlayer() {
        mHandler.removeCallbacks(mProgressRunnable);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
        mPlaying = false;
        mDataSource = null;
    }
}
