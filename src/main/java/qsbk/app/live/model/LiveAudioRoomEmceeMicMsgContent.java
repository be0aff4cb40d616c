/*
 * Payload for emcee mic toggles. set is serialized under its own name, while the user id and
 * source use JSON keys t and s.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LiveAudioRoomEmceeMicMsgContent extends LiveMessageContent {
    /**
     * 0表示关闭 1表示打开
     */
    public int set;

    /**
     * 用户ID
     */
    @JsonProperty("t")
    public long user_id;

    /**
     * 平台类型
     */
    @JsonProperty("s")
    public long user_source;
}
