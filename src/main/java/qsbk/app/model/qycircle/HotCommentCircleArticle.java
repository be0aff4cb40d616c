/*
 * Marks hot comment circle articles as a distinct CircleArticle subtype with no added members.
 */
package qsbk.app.model.qycircle;

public class HotCommentCircleArticle extends CircleArticle {
}
