/*
 * Mic request content mapping JSON u, s, i, r, t and us. time keeps its default of 20 whenever key
 * t is absent from the payload.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LiveAudioRoomMicMessageContent extends LiveCommonMessageContent {
    /**
     * 用户ID
     */
    @JsonProperty("u")
    public long user_id;

    /**
     * 平台类型
     */
    @JsonProperty("s")
    public long user_source;

    /**
     * 要上麦的位置（ 0 ~ 对麦个数）
     */
    @JsonProperty("i")
    public int pos;

    @JsonProperty("r")
    public boolean request;

    @JsonProperty("t")
    public int time = 20;//对方可操作时长（秒）,默认20
    @JsonProperty("us")
    public LiveUser user;
}
