/*
 * Comment payload with text plus the user's original id and that id's origin source.
 */
package qsbk.app.live.model;

public class LiveCommentMsgContent extends LiveMessageContent {
    public String c; // 评论内容
    public long a;  // 用户的原始id
    public long o;  // 原始id的来源
}
