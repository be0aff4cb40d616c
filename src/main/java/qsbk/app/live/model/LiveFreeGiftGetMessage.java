/*
 * Reads a free gift's id and count from m, returning 0 when m is absent.
 */
package qsbk.app.live.model;

public class LiveFreeGiftGetMessage extends LiveMessage {
    public LiveFreeGiftGetMessageContent m;

    @Override
    public LiveFreeGiftGetMessageContent getLiveMessageContent() {
        return m;
    }

    public long getGiftId() {
        return m != null ? m.g : 0;
    }

    public int getGiftCount() {
        return m != null ? m.n : 0;
    }

    /**
     * Inverts r: true when m exists and r is false; a missing m gives false.
     */
    public boolean hasNextRound() {
        return m != null && !m.r;
    }
}
