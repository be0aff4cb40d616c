/*
 * Adapter for circle like and vote notices. Each normal row is built by a LikeAndVoteNoticeCell
 * that shares the optional listener, while BaseFootAdapter handles the rest. The type parameter is
 * named CircleLikeAndVoteBean, so it is generic and not tied to that class.
 */
package qsbk.app.im.notice

import android.view.ViewGroup
import qsbk.app.R
import qsbk.app.common.widget.BaseRecyclerCell

class CircleLikeAndVoteAdapter<CircleLikeAndVoteBean>(list: List<CircleLikeAndVoteBean>,
                                                      val listener: OnNoticeOperateListener? = null)
    : BaseFootAdapter<CircleLikeAndVoteBean>(list) {
    /**
     * Creates a fresh cell for every view holder and returns that cell's holder.
     */
    override fun onCreateCustomViewHolder(viewGroup: ViewGroup, viewType: Int): BaseRecyclerCell.CellViewHoler<BaseRecyclerCell<*>, Any> {
        val cell = LikeAndVoteNoticeCell(listener)
        cell.performCreate(0, viewGroup, null)
        return cell.viewHoler as BaseRecyclerCell.CellViewHoler<BaseRecyclerCell<*>, Any>
    }

    /**
     * All custom rows share one view type, the layout id.
     */
    override fun getCustomItemViewType(position: Int): Int {
        return R.layout.item_like_and_vote
    }

}
