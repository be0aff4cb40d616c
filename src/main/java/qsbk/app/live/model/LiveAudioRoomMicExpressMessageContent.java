/*
 * Expression result content holding image p and the gift id mapped from JSON key i.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LiveAudioRoomMicExpressMessageContent extends LiveCommonMessageContent {

    public String p;//结果图片
    @JsonProperty("i")
    public long giftId;
}
