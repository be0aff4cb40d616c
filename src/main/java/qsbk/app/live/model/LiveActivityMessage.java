/*
 * Reads a web address from m.e and a show time from m.t, returning null or 0 when m is absent.
 */
package qsbk.app.live.model;

public class LiveActivityMessage extends LiveMessage {
    public LiveActivityMessageContent m;

    @Override
    public LiveActivityMessageContent getLiveMessageContent() {
        return m;
    }

    public String getWebUrl() {
        return m != null ? m.e : null;
    }

    public int getShowTime() {
        return m != null ? m.t : 0;
    }
}
