/*
 * Open-envelope payload; JSON keys i and r map to the reward id and reward amount.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LiveUnfoldRedEnvelopesMessageContent extends LiveMessageContent {
    @JsonProperty("i") public long id;
    @JsonProperty("r") public long rewardMoney;
}
