/*
 * Merges two kinds of notice into one bean. Qiushi notices fill article and comment, circle
 * notices fill circleArticle and circleComment, and the other pair stays null.
 */
package qsbk.app.im.notice

import qsbk.app.model.me.BaseUserInfo
import qsbk.app.model.qarticle.Article
import qsbk.app.model.qarticle.Comment
import qsbk.app.model.qycircle.CircleArticle
import qsbk.app.model.qycircle.CircleComment

data class CommentAndAtBean(val id: Int, val article: Article?, val comment: Comment?, val circleArticle: CircleArticle?, val circleComment: CircleComment?, val user: BaseUserInfo, val noticeType: String, val updatedAt: Long) {
    companion object {
        /**
         *创建实例，动态数据类型不同
         */
        fun create(item: Any): CommentAndAtBean? {
            // The smart cast makes these calls pick the typed overloads rather than recurse. Any
            // other type returns null.
            if (item is QiushiCommentAndAtBean) return create(item)
            else if (item is CircleCommentAndAtBean) return create(item)
            return null
        }

        fun create(item: QiushiCommentAndAtBean): CommentAndAtBean {
            return CommentAndAtBean(item.id, item.article, item.comment, null
                    , null, item.user, item.noticeType, item.updatedAt)
        }

        fun create(item: CircleCommentAndAtBean): CommentAndAtBean {
            return CommentAndAtBean(item.id, null, null, item.circleArticle
                    , item.circleComment, item.user, item.noticeType, item.updatedAt)
        }
    }
}
