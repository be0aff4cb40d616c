/*
 * Wraps either a regular article or a circle article and derives share values from whichever one
 * is present. Each getter checks qiushiArticle first, so it wins when both are set. The getters
 * return fallback strings instead of null: "pic" for media, an empty string for ids and "unknow"
 * for topics. getMedia relies on the private isMulti helper for regular articles.
 */
package qsbk.app.model

import qsbk.app.model.qarticle.Article
import qsbk.app.model.qycircle.CircleArticle

/**
 * Either argument may be null. Both are vars, so getter results follow whatever is currently
 * assigned.
 */
class ShareArticleOrCircleArticle(var qiushiArticle: Article?, var circleArticle: CircleArticle?) {
    var browseType: String? = null

    /**
     * True for more than one image, a GIF, or the article's own multi flag. False when
     * qiushiArticle is null.
     */
    private fun isMulti(): Boolean {
        var size = 0
        var list = qiushiArticle?.imageInfos
        if (qiushiArticle != null && list != null) {
            size = list.size
        }
        return size > 1 || qiushiArticle?.isGIFArticle() == true || qiushiArticle?.isMulti() == true
    }

    fun getMedia(): String {
        var type = "pic"
        if (qiushiArticle != null) {
            // The checks run in order and later ones override earlier ones, so "word" beats
            // "video". For example, a video article that is also words-only yields "word".
            type = if (isMulti()) "multi" else "pic"
            if (qiushiArticle?.isVideoArticle() == true) {
                type = "video"
            }
            if (qiushiArticle?.isWordsOnly() == true) {
                type = "word"
            }
        } else if (circleArticle != null) {
            // This is "pic" only when there is exactly one picUrl and it is an image. A null or
            // empty list, or two or more pictures, gives "multi".
            type = if (circleArticle?.picUrls?.size == 1 && circleArticle?.picUrls?.get(0)?.isImage() == true) "pic" else "multi"
            if (circleArticle?.isVideoArticle() == true) {
                type = "video"
            }
            if (circleArticle?.isWordsOnly() == true) {
                type = "word"
            }
        }
        return type
    }

    /**
     * 获取文章id
     */
    fun getArticleId(): String {
        return if (qiushiArticle != null) {
            qiushiArticle?.id ?: ""
        } else if (circleArticle != null) {
            circleArticle?.id ?: ""
        } else {
            ""
        }
    }

    /**
     * 获取文章作者id
     */
    fun getArticleUserId(): String {
        // The choice depends on which article has a user. A qiushiArticle without a user falls
        // through to the circle article's user.
        return if (qiushiArticle?.user != null) {
            qiushiArticle?.user?.userId ?: ""
        } else if (circleArticle?.user != null) {
            circleArticle?.user?.userId ?: ""
        } else {
            ""
        }
    }


    /**
     * 获取文章参与话题的话题名称
     */
    fun getTopicContent(): String {
        return if (qiushiArticle?.hasQiushiTopic() == true) {
            qiushiArticle?.qiushiTopic?.content ?: "unknow"
        } else if (circleArticle?.hasTopic() == true) {
            circleArticle?.topic?.content ?: "unknow"
        } else {
            "unknow"
        }
    }
}
