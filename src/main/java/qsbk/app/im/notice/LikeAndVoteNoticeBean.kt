/*
 * Turns either source bean into one row shape. A posts notice fills article and comment and leaves
 * both circle fields null. A circle notice does the reverse. The user list, text, count, type and
 * time are copied as they are.
 */
package qsbk.app.im.notice

import qsbk.app.model.me.BaseUserInfo
import qsbk.app.model.qarticle.Article
import qsbk.app.model.qarticle.Comment
import qsbk.app.model.qycircle.CircleArticle
import qsbk.app.model.qycircle.CircleComment

/**
 * A like or vote notice as LikeAndVoteNoticeCell shows it, from a post notice or a circle one.
 */
data class LikeAndVoteNoticeBean(val id: Int, val article: Article?, val comment: Comment?, val circleArticle: CircleArticle?,
                                 val circleComment: CircleComment?, val userList: List<BaseUserInfo>, val noticeContent: String,
                                 val userCount: Int, val noticeType: String, val updatedAt: Long) {
    companion object {
        /**
         * Any other type, including null, gives null, so callers must skip such items.
         */
        fun create(item: Any?): LikeAndVoteNoticeBean? = when (item) {
            is QiushiLikeAndVoteBean -> LikeAndVoteNoticeBean(item.id, item.article, item.comment, null, null,
                    item.userList, item.noticeContent, item.userCount, item.noticeType, item.updatedAt)
            is CircleLikeAndVoteBean -> LikeAndVoteNoticeBean(item.id, null, null, item.circleArticle, item.circleComment,
                    item.userList, item.noticeContent, item.userCount, item.noticeType, item.updatedAt)
            else -> null
        }
    }
}
