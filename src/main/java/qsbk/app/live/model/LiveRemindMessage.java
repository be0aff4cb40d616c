/*
 * Remind message whose content holds an integer kind and a text; the getters fall back to 0 or
 * null when that content is absent.
 */
package qsbk.app.live.model;

public class LiveRemindMessage extends LiveMessage {
    public LiveRemindMessageContent m;

    @Override
    public LiveRemindMessageContent getLiveMessageContent() {
        return m;
    }

    public int getType() {
        return m != null ? m.t : 0;
    }

    @Override
    public String getContent() {
        return m != null ? m.c : null;
    }

    /**
     * Builds an outgoing message with p fixed at 105; for example create(1, text) yields m.t = 1
     * and m.c = text.
     */
    public static LiveRemindMessage create(int type, String content) {
        LiveRemindMessage msg = new LiveRemindMessage();
        msg.p = 105;
        msg.m = new LiveRemindMessageContent();
        msg.m.t = type;
        msg.m.c = content;
        return msg;
    }

}
