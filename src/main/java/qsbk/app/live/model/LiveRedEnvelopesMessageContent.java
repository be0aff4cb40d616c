package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * 红包消息的content消息体
 */
public class LiveRedEnvelopesMessageContent extends LiveMessageContent {
    /**红包信息列表*/
    @JsonProperty("ei")
    public List<LiveRedEnvelopes> items;
}
