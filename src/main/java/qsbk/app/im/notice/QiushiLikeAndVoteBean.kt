/*
 * Holds one like-or-vote notice read from a JSON item. The companion's create parses the nested
 * article and comment objects, then the flat fields. A missing flat field takes the org.json opt
 * default: an empty string, or 0 for numbers.
 */
package qsbk.app.im.notice

import org.json.JSONObject

import qsbk.app.common.exception.CytatroException
import qsbk.app.model.me.BaseUserInfo
import qsbk.app.model.qarticle.Article
import qsbk.app.model.qarticle.Comment
import qsbk.app.utils.json.JsonParserUtils

/**
 * 赞和投票通知数据对象
 */
data class QiushiLikeAndVoteBean(val article: Article?, val comment: Comment?,
                                 val userList: List<BaseUserInfo>,
                                 val noticeContent: String,
                                 val userCount: Int, val noticeType: String,
                                 val updatedAt: Long, val id: Int) {
    companion object {

        @Throws(CytatroException::class)
        fun create(item: JSONObject): QiushiLikeAndVoteBean {
            // The article is parsed first because the comment parser needs its id.
            val article: Article = Article.createArticle(item.optJSONObject("article"))
            val comment: Comment? = Comment.newInstance(item.optJSONObject("comment"), article.id)
            // The user list arrives as a JSON string under user_list and is parsed into
            // BaseUserInfo entries.
            val userList = JsonParserUtils.getArrayListFromJson(item.optString("user_list"), BaseUserInfo::class.java) as List<BaseUserInfo>
            val noticeContent = item.optString("notice_content")
            val userCount = item.optInt("user_count")
            val noticeType = item.optString("notice_type")
            val updatedAt = item.optLong("updated_at")
            // The notice_id key fills the bean's id property, which is the id used later to delete
            // the notice.
            val noticeId = item.optInt("notice_id")
            return QiushiLikeAndVoteBean(article, comment, userList, noticeContent,
                    userCount, noticeType, updatedAt, noticeId)
        }

    }
}
