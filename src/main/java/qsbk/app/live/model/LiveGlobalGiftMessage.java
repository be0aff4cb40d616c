/*
 * A gift announcement. The sender's nickname comes from the message user, while the receiver's
 * name, the gift, the count, the room and the anchor come from m. Each getter returns null or 0
 * when m is missing.
 */
package qsbk.app.live.model;

/**
 * A big gift sent in some room, shown as a marquee in every room.
 */
public class LiveGlobalGiftMessage extends LiveMessage {
    public LiveGlobalGiftMessageContent m;

    @Override
    public LiveGlobalGiftMessageContent getLiveMessageContent() {
        return m;
    }

    /**
     * Null when the message has no user.
     */
    public String getFromNick() {
        return getUserName();
    }

    public String getToNick() {
        return m != null ? m.tn : null;
    }

    public long getGiftId() {
        return m != null ? m.g : 0;
    }

    public int getGiftCount() {
        return m != null ? m.c : 0;
    }

    public long getRoomId() {
        return m != null ? m.r : 0;
    }

    public long getAnchorId() {
        return m != null ? m.ai : 0;
    }

    public long getAnchorOrigin() {
        return m != null ? m.ao : 0;
    }
}
