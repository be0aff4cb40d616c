/*
 * Call fields of a dial request, which Jackson maps to one-letter JSON keys; callType is a long
 * here, though the request constructor passes an int.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LiveDialRequestMessageContent extends LiveCommonMessageContent {
    @JsonProperty("p")
    public int type;

    @JsonProperty("i")
    public long roundId;

    @JsonProperty("a")
    public long userId;

    @JsonProperty("o")
    public long userSource;

    @JsonProperty("c")
    public long anchorId;

    @JsonProperty("s")
    public long anchorSource;

    @JsonProperty("d")
    public long callType;

}
