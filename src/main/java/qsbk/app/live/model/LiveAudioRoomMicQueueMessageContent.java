/*
 * Holds the list of mic seats, read from the field name ms.
 */
package qsbk.app.live.model;

import java.util.List;

public class LiveAudioRoomMicQueueMessageContent extends LiveCommonMessageContent {
    public List<LiveAudioRoomMic> ms;
}
