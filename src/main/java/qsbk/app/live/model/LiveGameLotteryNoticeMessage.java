package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Game lottery notice in the chat list; clicking it follows the redirect.
 */
public class LiveGameLotteryNoticeMessage extends LiveMessage {
    @JsonProperty("rt")
    public int redirectType;

    @JsonProperty("ru")
    public String redirectUrl;

    public int getRedirectType() {
        return redirectType;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
