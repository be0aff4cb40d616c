/*
 * Defines the controls an audio player exposes, from starting a URL to release.
 */
package qsbk.app.qycircle.audiotreehole.media;

/**
 * 语音接口
 */
interface IAudioPlayer {
    void start(String url, AudioPlayerCallback callback);

    void start();

    void stop();

    void pause();

    void resume();

    void seekTo(int msec);

    void release();
}
