/*
 * A gift broadcast message exposing the gift name and id from content m. Both getters fail with
 * NullPointerException if m is null.
 */
package qsbk.app.live.model;

public class GlobalBroadcastMessage extends LiveMessage {
    public GlobalBroadcastMessageContent m;

    @Override
    public GlobalBroadcastMessageContent getLiveMessageContent() {
        return m;
    }

    public String getGiftName() {
        return m.giftName;
    }

    public int getGiftId() {
        return m.giftId;
    }
}
