/*
 * Carries the requested game type under JSON key p.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Live1v1GameRequestMessageContent extends LiveCommonMessageContent {
    @JsonProperty("p")
    public int type;//1:真心话 2:大冒险
}
