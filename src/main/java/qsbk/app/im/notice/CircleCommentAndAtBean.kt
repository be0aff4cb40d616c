/*
 * An immutable model of one circle comment or @ notice, built from a server JSON object through
 * create. The article and comment are nullable, while the user must be present.
 */
package qsbk.app.im.notice

import org.json.JSONException
import org.json.JSONObject

import qsbk.app.model.me.BaseUserInfo
import qsbk.app.model.qycircle.CircleArticle
import qsbk.app.model.qycircle.CircleComment
import qsbk.app.utils.json.JsonParserUtils

data class CircleCommentAndAtBean(
        val id: Int,
        val circleArticle: CircleArticle?,
        val circleComment: CircleComment?,
        val user: BaseUserInfo,
        val noticeType: String,
        val updatedAt: Long
) {
    companion object {
        @Throws(JSONException::class)
        fun create(item: JSONObject): CircleCommentAndAtBean {
            // When an id, type or timestamp key is missing, the opt getters return defaults
            // instead of throwing. Absent article or comment objects reach their parsers as null.
            // If the user parser returns null, the non-null cast throws.
            return CircleCommentAndAtBean(
                    item.optInt("id"),
                    CircleArticle.parseAsCircleArticle(item.optJSONObject("circle_article")),
                    CircleComment.newInstance(item.optJSONObject("circle_comment")),
                    JsonParserUtils.getObjectFromJson(item.optString("user"), BaseUserInfo::class.java) as BaseUserInfo,
                    item.optString("notice_type"),
                    item.optLong("updated_at")
            )
        }
    }
}
