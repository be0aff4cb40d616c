/*
 * A message carrying mic queue content, which getLiveMessageContent returns.
 */
package qsbk.app.live.model;

public class LiveAudioRoomMicQueueMessage extends LiveMessage {
    public LiveAudioRoomMicQueueMessageContent m;

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return m;
    }
}
