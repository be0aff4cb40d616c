/*
 * Holds one circle like or vote notice, built from a JSON item by create.
 */
package qsbk.app.im.notice

import org.json.JSONObject
import qsbk.app.model.me.BaseUserInfo
import qsbk.app.model.qycircle.CircleArticle
import qsbk.app.model.qycircle.CircleComment
import qsbk.app.utils.json.JsonParserUtils

data class CircleLikeAndVoteBean(val circleArticle: CircleArticle?, val circleComment: CircleComment?,
                                 val userList: List<BaseUserInfo>, val noticeContent: String,
                                 val userCount: Int, val noticeType: String, val updatedAt: Long, val id: Int) {
    companion object {
        /**
         * Article and comment are parsed only when their keys exist, otherwise they are null.
         * Other fields fall back to opt defaults: missing strings become "" and missing numbers
         * become 0. For example, {"id":5} yields null article and comment, noticeContent "",
         * userCount 0, updatedAt 0 and id 5.
         */
        fun create(item: JSONObject): CircleLikeAndVoteBean {
            val article = if (item.has("circle_article"))
                CircleArticle.parseAsCircleArticle(item.optJSONObject("circle_article")) else null
            val comment = if (item.has("circle_comment"))
                CircleComment.newInstance(item.optJSONObject("circle_comment")) else null
            // user_list is read as text and parsed into a list of BaseUserInfo. The result is
            // force-cast to List.
            val users = JsonParserUtils.getArrayListFromJson(item.optString("user_list"), BaseUserInfo::class.java) as List<BaseUserInfo>
            val notice = item.optString("notice_content")
            val count = item.optInt("user_count")
            val type = item.optString("notice_type")
            val time = item.optLong("updated_at")
            val id = item.optInt("id")
            return CircleLikeAndVoteBean(article, comment, users, notice, count, type, time, id)
        }
    }
}
