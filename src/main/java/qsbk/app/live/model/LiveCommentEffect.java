package qsbk.app.live.model;

/**
 * Pairs an effect id with the address of its effect resource.
 */
public class LiveCommentEffect {
    public long i; // id
    public String r; // 特效地址
}
