/*
 * Outgoing first charge message that stores the reward in a package-private content field.
 */
package qsbk.app.live.model;

public class LiveFirstChargeMessage extends LiveMessage {
    LiveFirstChargeMessageContent m;

    public LiveFirstChargeMessage(int type, long reward, long userId) {
        super(userId, type);

        m = new LiveFirstChargeMessageContent();
        this.m.rd = reward;
    }
}
