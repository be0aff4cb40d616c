/*
 * Adds the barrage type from JSON key t and the barrage id b to comment content.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LiveBarrageMessageContent extends LiveCommentMessageContent {

    @JsonProperty("t")
    public String type;
    public String b;//弹幕ID
}
