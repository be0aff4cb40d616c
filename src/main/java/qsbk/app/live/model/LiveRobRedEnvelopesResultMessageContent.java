/*
 * Grab result payload; JSON keys c and i map to the coin and envelope id.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LiveRobRedEnvelopesResultMessageContent extends LiveCommonMessageContent {
    @JsonProperty("c") public long coin;
    @JsonProperty("i") public long id;
}
