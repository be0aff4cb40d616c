/*
 * Message body for the gift box broadcast, holding the box list read from the JSON key bi.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * 壕气宝箱的消息体
 */

public class LiveBigGiftBoxMessageContent extends LiveMessageContent {
    @JsonProperty("bi")
    public List<LiveBigGiftBox> items;
}
