/*
 * The sent invitation payload, using the same JSON keys u, s and ivt as
 * LiveAudioRoomInviteMicMessageContent.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LiveAudioRoomInviteMicMsgContent extends LiveMessageContent {
    /**
     * 被邀请人的ID
     */
    @JsonProperty("u")
    public long user_id;

    /**
     * 被邀请人的平台类型
     */
    @JsonProperty("s")
    public long user_source;

    @JsonProperty("ivt")
    public int invite;
}
