/*
 * Holds image share details. pos defaults to -1, and contentFrom and id have no defaults.
 */
package qsbk.app.model

data class ShareImageExtraData(
        var passiveUserId: String? = "",//被分享人
        var pos: Int = -1, //第几张图片
        var touchMode: String = "", //使用了几指点中的
        var shareMode: String = "", //全分享还是局部分享
        var contentFrom: String?,
        var id: String?
)
