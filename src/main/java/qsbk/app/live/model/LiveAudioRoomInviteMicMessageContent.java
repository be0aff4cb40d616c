/*
 * Maps JSON ivt, u and s onto the invite value, the invitee id and the invitee source.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LiveAudioRoomInviteMicMessageContent extends LiveMessageContent {
    @JsonProperty("ivt")
    public int invite;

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
}
