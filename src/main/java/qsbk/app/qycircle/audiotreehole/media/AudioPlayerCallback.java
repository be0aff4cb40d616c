/*
 * Declares the events AudioPlayerManager reports while it plays a url: preparing, playing, pause,
 * buffering, progress, seeking, completion, stop, error and release. All of them except
 * onGetMaxDuration pass the manager back, so a listener can act on the player.
 */
package qsbk.app.qycircle.audiotreehole.media;

/**
 * Playback events of the shared AudioPlayerManager; dataSource is the url being played.
 */
public interface AudioPlayerCallback {

    void onPreparing(Object dataSource, AudioPlayerManager manager);

    void onPlaying(Object dataSource, AudioPlayerManager manager);

    void onPause(Object dataSource, AudioPlayerManager manager);

    void onBufferingUpdate(int percent, AudioPlayerManager manager);

    void onCompletion(Object dataSource, AudioPlayerManager manager);

    void onStop(Object dataSource, AudioPlayerManager manager);

    void onError(String error, Object dataSource, AudioPlayerManager manager);

    void onRelease(Object dataSource, AudioPlayerManager manager);

    /**
     * Sent from the prepared listener with MediaPlayer.getDuration(), before any pending seek or
     * start.
     */
    void onGetMaxDuration(long maxDuration);

    void onProgress(int progress, Object dataSource, AudioPlayerManager manager);

    void onSeeking(Object dataSource, long seekTimemillis, AudioPlayerManager manager);
}
