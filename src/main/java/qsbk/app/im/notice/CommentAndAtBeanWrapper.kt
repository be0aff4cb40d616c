/*
 * Pairs a merged notice bean with its list position.
 */
package qsbk.app.im.notice

data class CommentAndAtBeanWrapper(val bean: CommentAndAtBean, val position: Int)
