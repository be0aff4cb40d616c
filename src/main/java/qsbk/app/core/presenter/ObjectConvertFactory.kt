/*
 * Builds an object of the requested class from one JSONObject. The four notice bean classes are
 * built through their own create methods. Any other class goes through JsonParserUtils, which
 * receives the object's JSON string.
 */
package qsbk.app.core.presenter

import org.json.JSONException
import org.json.JSONObject

import qsbk.app.common.exception.CytatroException
import qsbk.app.im.notice.CircleCommentAndAtBean
import qsbk.app.im.notice.CircleLikeAndVoteBean
import qsbk.app.im.notice.QiushiCommentAndAtBean
import qsbk.app.im.notice.QiushiLikeAndVoteBean
import qsbk.app.utils.json.JsonParserUtils

/**
 * 范型的反序列化转换工厂类
 */
object ObjectConvertFactory {

    /**
     * 特殊情况使用自己的构造函数转换
     */
    @Throws(JSONException::class, CytatroException::class)
    fun <T> convert(item: JSONObject, mClazz: Class<T>): T? {
        var data: T? = null
        // The match is exact class equality, so a subclass of one of these beans goes to the
        // generic parser.
        when (mClazz) {
            QiushiLikeAndVoteBean::class.java -> data = QiushiLikeAndVoteBean.create(item) as T
            CircleLikeAndVoteBean::class.java -> data = CircleLikeAndVoteBean.create(item) as T
            QiushiCommentAndAtBean::class.java -> data = QiushiCommentAndAtBean.create(item) as T
            CircleCommentAndAtBean::class.java -> data = CircleCommentAndAtBean.create(item) as T
            else -> data = JsonParserUtils.getObjectFromJson(item.toString(), mClazz)
        }
        return data
    }
}
