/*
 * Adapts a SimpleExoPlayer to the app's QBBasePlayer interface. When the base class reports a new
 * data source, a cache-backed media source is built through ExoHelper and marked as needing
 * prepare. start() prepares lazily and then plays. A seek requested before the player can seek is
 * held until the next prepare. ProxyListener turns ExoPlayer callbacks into base-class state
 * changes, video size updates, error reports and first-frame events. After release() the internal
 * player is null, so every method either does nothing or returns a default.
 */
package qsbk.app.business.media.video.exo;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoListener;
import com.cytatro.statsdk.StatSDK;

import qsbk.app.QsbkApp;
import qsbk.app.business.media.common.QBBasePlayer;
import qsbk.app.business.media.common.exception.IQBPlayException;

public class QBExoPlayer extends QBBasePlayer {

    private SimpleExoPlayer mInternalPlayer;
    private MediaSource mMediaSource;

    /**
     * Set whenever a new media source is built and cleared after prepare; start() prepares only
     * while it is set or the state is reset.
     */
    private boolean mNeedPrepare = true;
    /**
     * Seek position requested before the player could seek, applied right after the next prepare
     * and then set to -1, meaning none. It starts at 0, so the first prepare seeks to the
     * beginning.
     */
    private long mInitSeekTo;

    /**
     * Receives both player and video callbacks and forwards them to the base class.
     */
    ProxyListener eventListener = new ProxyListener();
    private int mVideoWidth;
    private int mVideoHeight;

    private boolean mMute;
    AudioAttributes mAudioAttributes;

    public QBExoPlayer() {

        // Logs a playerCreate event with the stats SDK each time one of these players is built.
        StatSDK.onEvent(QsbkApp.getInstance(),"playerCreate","QBExoPlayer");

        mInternalPlayer = ExoPlayerFactory.newSimpleInstance(QsbkApp.getInstance());
        // Video fills the surface and is cropped rather than letterboxed.
        mInternalPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        mInternalPlayer.addListener(eventListener);
        mInternalPlayer.addVideoListener(eventListener);

        mAudioAttributes = new AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.CONTENT_TYPE_MOVIE).build();
        // The second argument tells ExoPlayer whether to manage audio focus; mMute is still false
        // here, so focus is not managed at first.
        mInternalPlayer.setAudioAttributes(mAudioAttributes,mMute);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        setSurface(holder.getSurface());
    }

    @Override
    public void setSurface(Surface surface) {
        if (mInternalPlayer != null) {
            mInternalPlayer.setVideoSurface(surface);
        }
    }

    @Override
    public void onDataSourceChange() {
        super.onDataSourceChange();
        // dataSourceUri is set by the base class. Each change builds a fresh cache-backed source,
        // which is not prepared until start().
        mMediaSource = ExoHelper.createDataSource(dataSourceUri);
        mNeedPrepare = true;
    }

    @Override
    public String getDataSource() {
        return dataSourceUri != null ? dataSourceUri.toString() : null;
    }

    @Override
    public void start() {
        // Does nothing before a data source is set or after release().
        if (mMediaSource == null || mInternalPlayer == null) {
            return;
        }
        // state 0: player is idle and has to be prepared again
        if (mNeedPrepare || state == PlayState.STATE_RESET) {
            // Both flags reset position and state, so the new source plays from its start unless a
            // pending seek follows.
            mInternalPlayer.prepare(mMediaSource, true, true);
            mNeedPrepare = false;

            if (mInitSeekTo >= 0) {
                mInternalPlayer.seekTo(mInitSeekTo);
                mInitSeekTo = -1;
            }
        }
        // Playback begins once the player is ready; when it is already prepared, this call alone
        // resumes from a pause.
        mInternalPlayer.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        if (mInternalPlayer != null) {
            mInternalPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public void stop() {
        if (mInternalPlayer != null) {
            mInternalPlayer.stop();
        }
    }

    @Override
    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public int getVideoHeight() {
        return mVideoHeight;
    }

    @Override
    public int getBufferedPercentage() {
        if (mInternalPlayer != null) {
            return mInternalPlayer.getBufferedPercentage();
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        // Counts as playing while buffering or ready with playWhenReady set, so a stall during
        // buffering still reports true.
        return mInternalPlayer != null && mInternalPlayer.getPlaybackState() != Player.STATE_ENDED && mInternalPlayer.getPlaybackState() != Player.STATE_IDLE && mInternalPlayer.getPlayWhenReady();
    }

    @Override
    public void seekTo(long time) {
        // Any state past idle (buffering, ready, ended) can seek at once; while idle, the position
        // is kept for start(). Example: seekTo(5000) before start() is stored, and start() seeks
        // to 5000 ms after prepare.
        if (mInternalPlayer != null && mInternalPlayer.getPlaybackState() >= Player.STATE_BUFFERING) {
            mInternalPlayer.seekTo(time);
        } else {
            mInitSeekTo = time;
        }
    }

    @Override
    public long getCurrentPosition() {
        if (mInternalPlayer != null) {
            return mInternalPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public long getDuration() {
        // Returns -1, meaning unknown, until the base state reaches STATE_READY or later.
        return mInternalPlayer != null && state >= PlayState.STATE_READY ? mInternalPlayer.getDuration() : -1;
    }

    @Override
    public void release() {
        // reset() runs first so the media source is dropped before the internal player is freed;
        // later calls then do nothing because the field is null.
        reset();
        if (mInternalPlayer != null) {
            mInternalPlayer.release();
            mInternalPlayer = null;
        }
    }

    @Override
    public void reset() {
        if (mInternalPlayer != null) {
            // stop(true) also drops the media source and position, so start() has to prepare
            // again; release() uses this too before it frees the internal player.
            mInternalPlayer.stop(true);
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // Averages the two channels, so 0.2 and 0.6 give 0.4.
        setVolume((leftVolume + rightVolume) / 2);
    }

    @Override
    public void setVolume(float volume) {
        if (mInternalPlayer != null) {
            mInternalPlayer.setVolume(volume);
        }
    }

    @Override
    public void setLoop(boolean isLoop) {
        if (mInternalPlayer != null) {
            // REPEAT_MODE_ONE loops the current item; with repeat off, playback reaches the ended
            // state.
            mInternalPlayer.setRepeatMode(isLoop ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        }
    }

    @Override
    public boolean isLoop() {
        return mInternalPlayer != null && mInternalPlayer.getRepeatMode() == Player.REPEAT_MODE_ONE;
    }

    @Override
    public void mute(boolean mute) {
        // Acts only on a change. Muting stops audio focus handling and sets the volume to 0;
        // unmuting resumes focus handling and sets the volume to 1, so any earlier volume is lost.
        if(mInternalPlayer != null && mMute != mute){
            mMute = mute;
            mInternalPlayer.setAudioAttributes(mAudioAttributes,!mute);
            setVolume(mute ? 0 : 1);
        }
    }

    @Override
    public boolean isMute() {
        // Reads the volume rather than mMute, so setVolume(0) also counts as muted.
        return mInternalPlayer != null && mInternalPlayer.getVolume() == 0;
    }

    @Override
    public void setVideoTextureView(TextureView textureView) {
        if (mInternalPlayer != null) {
            mInternalPlayer.setVideoTextureView(textureView);
        }
    }

    @Override
    public void clearVideoTextureView(TextureView textureView) {
        if (mInternalPlayer != null) {
            mInternalPlayer.clearVideoTextureView(textureView);
        }
    }

    class ProxyListener implements Player.EventListener, VideoListener {

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // maps ExoPlayer playback states onto the player's own state values
            switch (playbackState) {
                case Player.STATE_IDLE:
                    changeStateTo(PlayState.STATE_RESET);
                    break;
                case Player.STATE_BUFFERING:
                    changeStateTo(PlayState.STATE_BUFFERING);
                    break;
                case Player.STATE_READY:
                    changeStateTo(PlayState.STATE_READY);
                    // After READY, a second state change follows, chosen by playWhenReady.
                    changeStateTo(playWhenReady ? 3 : 4);
                    break;
                case Player.STATE_ENDED:
                    changeStateTo(PlayState.STATE_END);
                    break;
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Wraps the ExoPlayer error so the base class receives the common player exception
            // type.
            onPlayError(IQBPlayException.newExoException(error));
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        @Override
        public void onSeekProcessed() {
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            // Width and height are cached for getVideoWidth and getVideoHeight before the base
            // class is told.
            mVideoWidth = width;
            mVideoHeight = height;
            QBExoPlayer.this.onVideoSizeChanged(width, height);
        }

        @Override
        public void onSurfaceSizeChanged(int width, int height) {
        }

        @Override
        public void onRenderedFirstFrame() {
            // Forwards the first-frame event to the base class.
            onFirstFrameRendered();

        }
    }
}
