/*
 * Declares the playback contract that the player types in this package build on: choosing a data
 * source, transport control (start, pause, stop, seek), rendering targets, volume and mute, and
 * position, duration, buffer and size queries. Progress is described by one of six integer play
 * states. Observers registered through the listener methods are told of state changes, data-source
 * changes, the first rendered frame, video size changes and errors.
 */
package qsbk.app.business.media.common;

import android.net.Uri;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import qsbk.app.business.media.common.exception.IQBPlayException;

public interface IQBPlayer {

    @IntDef({
            PlayState.STATE_RESET,
            PlayState.STATE_BUFFERING,
            PlayState.STATE_READY,
            PlayState.STATE_PLAYING,
            PlayState.STATE_PAUSE,
            PlayState.STATE_END,
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface PlayState {
        int STATE_RESET = 0;
        int STATE_BUFFERING = 1;
        int STATE_READY = 2;
        int STATE_PLAYING = 3;
        int STATE_PAUSE = 4;
        int STATE_END = 5;
    }

    void setLoop(boolean loop);

    boolean isLoop();

    @Nullable
    String getDataSource();

    void setDataSource(@NonNull String url);

    void setDataSource(@NonNull Uri uri);

    void reset();

    void start();

    void pause();

    void stop();

    boolean isPlaying();

    void seekTo(long pos);

    @PlayState
    int getPlayState();

    /**
     * Takes one of the PlayState values; nothing at this level limits which transitions are
     * allowed.
     */
    void changeStateTo(@PlayState int state);

    void addOnEventListener(OnEventListener listener);

    void removeOnEventListener(OnEventListener listener);

    long getCurrentPosition();

    long getDuration();

    void setSurface(Surface surface);

    void setDisplay(SurfaceHolder videoSurfaceHolder);

    void clearVideoTextureView(TextureView textureView);

    void setVideoTextureView(TextureView textureView);

    void release();

    void setVolume(float volume);

    void setVolume(float leftVolume, float rightVolume);

    void mute(boolean mute);

    boolean isMute();

    int getBufferedPercentage();

    int getVideoHeight();

    int getVideoWidth();

    /**
     * Every callback that takes a player gets the reporting instance, so one listener can watch
     * several players and tell their events apart.
     */
    interface OnEventListener {
        void onPlayStateChanged(IQBPlayer player, @PlayState int oldState, @PlayState int newState);

        void onDataSourceChanged(@NonNull Uri datasource);

        void onFirstFrameRendered(IQBPlayer player);

        void onVideoSizeChanged(IQBPlayer player, int width, int height);

        void onError(IQBPlayException e);
    }
}
