/*
 * Adds gift id i to comment content for outgoing mic expressions.
 */
package qsbk.app.live.model;

public class LiveAudioRoomMicExpressMsgContent extends LiveCommentMsgContent {

    public long i;//礼物ID
}
