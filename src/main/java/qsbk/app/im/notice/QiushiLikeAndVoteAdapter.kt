/*
 * Every custom row reports the same layout as its view type, so each holder comes from a new
 * LikeAndVoteNoticeCell that carries the optional listener.
 */
package qsbk.app.im.notice

import android.view.ViewGroup

import qsbk.app.R
import qsbk.app.common.widget.BaseRecyclerCell

/**
 * 笑话点赞和投票的 Adapter
 */
class QiushiLikeAndVoteAdapter<T>(list: List<T>,
                                  val listener: OnNoticeOperateListener? = null) : BaseFootAdapter<T>(list) {
    override fun getCustomItemViewType(position: Int): Int {
        return R.layout.item_like_and_vote
    }

    override fun onCreateCustomViewHolder(viewGroup: ViewGroup, type: Int): BaseRecyclerCell.CellViewHoler<BaseRecyclerCell<*>, Any> {
        return LikeAndVoteNoticeCell(listener).apply {
            // The cell is created with position 0 and no data; only its holder is kept, cast to
            // the type the base adapter expects.
            performCreate(0, viewGroup, null)
        }.viewHoler as BaseRecyclerCell.CellViewHoler<BaseRecyclerCell<*>, Any>
    }
}
