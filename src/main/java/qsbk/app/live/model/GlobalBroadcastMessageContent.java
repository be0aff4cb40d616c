/*
 * Maps JSON keys g, n and r onto the gift id, the gift name and the list of users.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class GlobalBroadcastMessageContent extends LiveCommonMessageContent {
    @JsonProperty("g")
    public int giftId;

    @JsonProperty("n")
    public String giftName;

    @JsonProperty("r")
    public List<LiveUser> users;
}
