/*
 * Maps JSON p, o and q onto the game type, the enable flag (1 means enabled) and the question.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Live1v1GameResponseMessageContent extends LiveCommonMessageContent {
    @JsonProperty("p")
    public int type;
    @JsonProperty("o")
    public int enable;
    @JsonProperty("q")
    public String question;
}
