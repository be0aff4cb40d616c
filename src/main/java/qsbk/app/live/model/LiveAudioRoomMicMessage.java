/*
 * A mic message that exposes its mic content through getLiveMessageContent.
 */
package qsbk.app.live.model;

public class LiveAudioRoomMicMessage extends LiveMessage {
    public LiveAudioRoomMicMessageContent m;

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return m;
    }
}
