/*
 * A mute payload with seat i and mute flag f, both stored as longs.
 */
package qsbk.app.live.model;

public class LiveAudioRoomMicMuteMsgContent extends LiveCommentMsgContent{

    public long i;//麦位
    public long f;//是否静音
}
