/*
 * A RecyclerView adapter base that gives footer rows a shared cell and leaves every other row to a
 * subclass. Each position's view type is chosen by checking whether its item is a FootCellBean.
 * onCreateViewHolder builds a FooterCell for that type and calls the subclass's
 * onCreateCustomViewHolder for any other type. Binding passes the position and the raw item to the
 * holder.
 */
package qsbk.app.im.notice

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import qsbk.app.common.widget.BaseRecyclerCell
import qsbk.app.core.presenter.FootCellBean
import qsbk.app.me.userhome.contact.FooterCell

abstract class BaseFootAdapter<T>(
        var list: List<T>
) : RecyclerView.Adapter<BaseRecyclerCell.CellViewHoler<BaseRecyclerCell<*>, Any>>() {
    override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): BaseRecyclerCell.CellViewHoler<BaseRecyclerCell<*>, Any> {
        // A FooterCell is created, runs performCreate, and its holder is cast to the adapter's
        // holder type.
        return if (type == FooterCell.LAYOUT_TYPE) {
            val cell = FooterCell()
            cell.run {
                performCreate(0, viewGroup, null)
                viewHoler
            } as BaseRecyclerCell.CellViewHoler<BaseRecyclerCell<*>, Any>
        } else {
            onCreateCustomViewHolder(viewGroup, type)
        }
    }

    abstract fun onCreateCustomViewHolder(viewGroup: ViewGroup, type: Int): BaseRecyclerCell.CellViewHoler<BaseRecyclerCell<*>, Any>

    override fun getItemViewType(position: Int): Int {
        // A custom type equal to FooterCell.LAYOUT_TYPE would be built as a footer by
        // onCreateViewHolder, so subclass types must differ from it.
        return if (list[position] is FootCellBean) FooterCell.LAYOUT_TYPE else getCustomItemViewType(position)
    }

    abstract fun getCustomItemViewType(position: Int): Int

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(viewHoler: BaseRecyclerCell.CellViewHoler<BaseRecyclerCell<*>, Any>, position: Int) {
        // Footer rows also receive their FootCellBean item here.
        viewHoler.bind(position, list[position])
    }
}
