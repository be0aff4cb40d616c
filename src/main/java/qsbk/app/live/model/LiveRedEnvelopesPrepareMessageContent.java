package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 红包准备阶段消息消息体
 */
public class LiveRedEnvelopesPrepareMessageContent extends LiveMessageContent {
    /**
     * 红包 Id
     */
    @JsonProperty("i")
    public long id;

    /**
     * 可抢红包时间，即抢红包进入按钮可以点击的时间
     */
    @JsonProperty("s")
    public long staySeconds;

    /**
     * 还有多少时间可以抢红包，即抢红包进入按钮的倒计时
     */
    @JsonProperty("w")
    public long waitingSeconds;
}
