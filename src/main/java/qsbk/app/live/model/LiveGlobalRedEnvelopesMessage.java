package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A red envelope sent in some room, announced in every room; tapping it goes to that room.
 */
public class LiveGlobalRedEnvelopesMessage extends LiveMessage {
    @JsonProperty("ai")
    public long anchorId;

    @JsonProperty("ao")
    public long anchorOrigin;

    @JsonProperty("rt")
    public String roomTag;

    public long getAnchorId() {
        return anchorId;
    }

    public long getAnchorOrigin() {
        return anchorOrigin;
    }

    public String getRoomTag() {
        return roomTag;
    }
}
