/*
 * Parsed fields of a received gift box message; Jackson maps the one-letter JSON keys onto
 * readable fields such as count, name and box id.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LiveBigGiftBoxGotMessageContent extends LiveCommonMessageContent {
    @JsonProperty("r")
    public long id;
    @JsonProperty("c")
    public int count;
    @JsonProperty("n")
    public String name;
    @JsonProperty("p")
    public String image;
    @JsonProperty("d")
    public String desc;
    @JsonProperty("i")
    public long boxId;
}
