/*
 * Content that adds a comment effect object to the common message fields.
 */
package qsbk.app.live.model;

public class LiveCommentEffectMessageContent extends LiveCommonMessageContent {
    public LiveCommentEffect g; // 评论特效
}
