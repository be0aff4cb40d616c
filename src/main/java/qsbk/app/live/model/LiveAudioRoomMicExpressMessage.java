/*
 * A mic expression result message. Its getters tolerate a null m by returning 0 or null, and
 * filter starts as true.
 */
package qsbk.app.live.model;

public class LiveAudioRoomMicExpressMessage extends LiveMessage {
    public LiveAudioRoomMicExpressMessageContent m;
    public boolean filter = true;

    @Override
    public LiveAudioRoomMicExpressMessageContent getLiveMessageContent() {
        return m;
    }

    public long getId() {
        return m == null ? 0 : m.giftId;
    }

    public String getResultMsg() {
        return m == null ? null : m.m;
    }

    public String getResultPic() {
        return m == null ? null : m.p;
    }
}
