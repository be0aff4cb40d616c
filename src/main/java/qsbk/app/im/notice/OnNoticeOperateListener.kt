package qsbk.app.im.notice

/**
 * Hears a long press on a notice row, to offer deleting that notice.
 */
interface OnNoticeOperateListener {
    fun onNoticeLongClick(id: Int, noticeType: String, item: Any)
}
