/*
 * Builds one post comment or mention notice from a server JSON object. The article is read first
 * because the comment needs the article's id.
 */
package qsbk.app.im.notice

import org.json.JSONObject

import qsbk.app.common.exception.CytatroException
import qsbk.app.model.me.BaseUserInfo
import qsbk.app.model.qarticle.Article
import qsbk.app.model.qarticle.Comment
import qsbk.app.utils.json.JsonParserUtils

/**
 * 糗事评论和@通知数据对象
 */
data class QiushiCommentAndAtBean(
        val id: Int,
        val article: Article?,
        val comment: Comment?,
        val user: BaseUserInfo,
        val noticeType: String,
        val updatedAt: Long
) {
    companion object {
        /**
         * Declares the checked exception so Java callers must handle it.
         */
        @Throws(CytatroException::class)
        fun create(item: JSONObject): QiushiCommentAndAtBean {
            // The article is optional. When the object is absent, the comment is built with a null
            // article id.
            val article: Article? = item.optJSONObject("article")?.let { Article.createArticle(it) }
            // The "user" field is parsed from its string form. If parsing yields null, the
            // non-null cast throws, so create fails instead of returning a bean without a user.
            return QiushiCommentAndAtBean(
                    item.optInt("id"),
                    article,
                    Comment.newInstance(item.optJSONObject("comment"), article?.id),
                    JsonParserUtils.getObjectFromJson(item.optString("user"), BaseUserInfo::class.java) as BaseUserInfo,
                    item.optString("notice_type"),
                    item.optLong("updated_at")
            )
        }
    }
}
