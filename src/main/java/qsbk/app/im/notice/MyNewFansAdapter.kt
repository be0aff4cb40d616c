/*
 * Adapts a user list that may hold placeholder entries. An entry whose userId is "divider" or
 * "header" becomes the divider or header cell, and every other entry becomes a ManageContactCell.
 * Each cell is created and its view holder is handed to the recycler. After binding, a contact row
 * hides its own divider line when the next row is the divider or the footer, so it does not draw a
 * line next to a separator.
 */
package qsbk.app.im.notice

import android.view.View
import android.view.ViewGroup

import qsbk.app.R
import qsbk.app.common.widget.BaseRecyclerCell
import qsbk.app.me.userhome.contact.FooterCell
import qsbk.app.me.userhome.contact.ManageContactCell
import qsbk.app.me.userhome.contact.NewFansDividerCell
import qsbk.app.model.me.BaseUserInfo

class MyNewFansAdapter(list: List<BaseUserInfo>, val showComeFrom: Boolean, val isAudio: Boolean = false) : BaseFootAdapter<BaseUserInfo>(list) {
    override fun getCustomItemViewType(position: Int): Int {
        return when {
            // The view type is the cell's layout id, so the type returned here also picks the cell
            // in onCreateCustomViewHolder.
            list[position].userId == "divider" -> {
                NewFansDividerCell.LAYOUT_TYPE
            }
            list[position].userId == "header" -> {
                NewFansHeaderCell.LAYOUT_TYPE
            }
            else -> R.layout.layout_manage_contact
        }
    }

    override fun onCreateCustomViewHolder(viewGroup: ViewGroup, type: Int): BaseRecyclerCell.CellViewHoler<BaseRecyclerCell<*>, Any> {
        val cell: BaseRecyclerCell<*>
        when (type) {
            NewFansDividerCell.LAYOUT_TYPE -> {
                cell = NewFansDividerCell()
            }
            NewFansHeaderCell.LAYOUT_TYPE -> {
                cell = NewFansHeaderCell()
            }
            else -> {
                // isAudio is passed for both of the last two cell flags.
                cell = ManageContactCell(showComeFrom, isAudio, isAudio);
            }
        }
        cell.performCreate(0,viewGroup,null)
        return cell.viewHoler
    }

    override fun onBindViewHolder(viewHoler: BaseRecyclerCell.CellViewHoler<BaseRecyclerCell<*>, Any>, position: Int) {
        viewHoler.bind(position, list[position])
        val size = list.size
        // Only rows with another list item after them are checked. For example, in [user, divider,
        // user] only the first user loses its line.
        if (position < size - 1) {
            if (viewHoler.cell is ManageContactCell) {
                if (getItemViewType(position + 1) == NewFansDividerCell.LAYOUT_TYPE || getItemViewType(position + 1) == FooterCell.LAYOUT_TYPE) {
                    (viewHoler.cell as ManageContactCell).divider.visibility = View.GONE
                }
            }

        }
    }

}
