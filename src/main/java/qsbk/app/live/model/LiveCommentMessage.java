package qsbk.app.live.model;

/**
 * Downstream comment (type 1); the text is in m.m.
 */
public class LiveCommentMessage extends LiveMessage {
    public LiveCommentMessageContent m;

    public LiveCommentMessage() {
    }

    public LiveCommentMessage(long userId, int type) {
        super(userId, type);
    }

    @Override
    public LiveCommentMessageContent getLiveMessageContent() {
        return m;
    }
}
