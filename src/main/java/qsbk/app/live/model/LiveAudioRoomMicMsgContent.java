/*
 * An outgoing mic payload whose seat, user and source travel as long fields i, u and s.
 */
package qsbk.app.live.model;

public class LiveAudioRoomMicMsgContent extends LiveCommentMsgContent {

    public long i;//麦位
    public long u;//用户ID
    public long s;//用户来源
}
