package qsbk.app.live.model;

/**
 * Downstream comment: the text is in m, or in c when the server relays the upstream comment as is.
 */
public class LiveCommentMessageContent extends LiveCommonMessageContent {
    public String c;
}
