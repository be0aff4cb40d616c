/*
 * An outgoing gift whose constructor fills the gift id and count. The no-argument constructor
 * leaves m null.
 */
package qsbk.app.live.model;

public class LiveGiftMsg extends LiveMessage {
    public LiveGiftMsgContent m;

    public LiveGiftMsg() {
    }

    public LiveGiftMsg(long userId, int type, long giftId, long count) {
        super(userId, type);
        m = new LiveGiftMsgContent();
        m.g = giftId;
        m.c = count;
    }
}
