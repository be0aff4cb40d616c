/*
 * A level-up broadcast message whose getters read content m directly, so each one throws
 * NullPointerException when m is null.
 */
package qsbk.app.live.model;

public class GlobalBroadcastLevelUpMessage extends LiveMessage {
    public GlobalBroadcastLevelUpMessageContent m;

    @Override
    public GlobalBroadcastLevelUpMessageContent getLiveMessageContent() {
        return m;
    }

    public String getMsg() {
        return m.m;
    }

    public long getId() {
        return m.uid;
    }

    public int getLevel() {
        return m.level;
    }
}
