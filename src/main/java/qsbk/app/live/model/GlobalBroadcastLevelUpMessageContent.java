/*
 * Maps JSON keys i, o and v onto uid, source and level for level-up broadcasts.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GlobalBroadcastLevelUpMessageContent extends LiveCommonMessageContent {
    @JsonProperty("i")
    public long uid;
    @JsonProperty("o")
    public int source;
    @JsonProperty("v")
    public int level;
}
