package qsbk.app.live.model;

/**
 * Top viewer notice (type 41): d is the text shown, r the rank reached.
 */
public class LiveProTopMessage extends LiveMessage {
    public LiveProTopMessageContent m;

    @Override
    public LiveProTopMessageContent getLiveMessageContent() {
        return m;
    }

    public String getDescription() {
        return m != null ? m.d : null;
    }

    public int getRank() {
        return m != null ? m.r : 0;
    }
}
