/*
 * System notice whose content type t drives two checks: 1 marks a popup notice and 0 a normal one.
 * getLiveMessageContent is kept out of Jackson mapping by @JsonIgnore.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * 系统消息
 */
public class LiveSystemMessage extends LiveMessage {
    public LiveSystemMessageContent m;

    public LiveSystemMessage() {
    }

    public LiveSystemMessage(long id, int uid, LiveSystemMessageContent content) {
        super(id, uid);
        this.m = content;
    }

    @Override
    @JsonIgnore
    public LiveSystemMessageContent getLiveMessageContent() {
        return m;
    }

    /**
     * A null content yields 0, so a message without content counts as normal type rather than
     * popup.
     */
    public int getType() {
        return m != null ? m.t : 0;
    }

    public boolean isPopupWindowType() {
        return getType() == 1;
    }

    public boolean isNormalType() {
        return getType() == 0;
    }
}
