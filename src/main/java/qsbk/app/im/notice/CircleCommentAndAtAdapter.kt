/*
 * An adapter that shows every non-footer row as a CommentAndAtNoticeCell and hands each cell the
 * optional long-press listener. The type parameter shares the bean class's name, so inside this
 * class that name refers to the parameter.
 */
package qsbk.app.im.notice

import android.view.ViewGroup

import qsbk.app.R
import qsbk.app.common.widget.BaseRecyclerCell

class CircleCommentAndAtAdapter<CircleCommentAndAtBean>(
        list: List<CircleCommentAndAtBean>,
        val listener: OnNoticeOperateListener? = null
) : BaseFootAdapter<CircleCommentAndAtBean>(list) {

    override fun getCustomItemViewType(position: Int): Int {
        // All custom rows share one view type, the item layout id.
        return R.layout.item_comment_and_at
    }

    override fun onCreateCustomViewHolder(viewGroup: ViewGroup, type: Int): BaseRecyclerCell.CellViewHoler<BaseRecyclerCell<*>, Any> {
        // A new cell is created for each holder, and the listener may be null.
        val cell = CommentAndAtNoticeCell(listener)
        return cell.run {
            performCreate(0, viewGroup, null)
            viewHoler
        } as BaseRecyclerCell.CellViewHoler<BaseRecyclerCell<*>, Any>
    }
}
