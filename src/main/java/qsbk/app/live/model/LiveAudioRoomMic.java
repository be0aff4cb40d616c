/*
 * One mic seat read from JSON keys m, d, s, u and c, with the seat user and its charm value.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LiveAudioRoomMic {

    /**
     * 对麦位开关：0表示打开 1表示关闭
     */
    @JsonProperty("m")
    public int micStatus;

    /**
     * 对麦ID（用户ID）
     */
    @JsonProperty("d")
    public long user_id;

    /**
     * 对麦源
     */
    @JsonProperty("s")
    public long user_source;

    /**
     * 用户信息
     */
    @JsonProperty("u")
    public LiveUser user;

    /**
     * 魅力值
     */
    @JsonProperty("c")
    public long coupon;


    /**
     * Only micStatus 0 counts as open; 1 or any other value reads as closed.
     */
    public boolean isMicOpen() {
        return micStatus == 0;
    }
}
