/*
 * Mute notice whose getLiveMessageContent returns the mute payload m.
 */
package qsbk.app.live.model;

/**
 * 禁言
 */
public class LiveSilentMessage extends LiveMessage {
    public LiveSilentMessageContent m;

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return m;
    }
}
