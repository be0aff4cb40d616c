/*
 * Wraps a BaseCell so it can be used wherever a BaseRecyclerCell is expected. Create, update and
 * attach/detach calls pass straight to the wrapped cell, and after creation its view becomes this
 * cell's cellView.
 */
package qsbk.app.common.widget

import android.view.ViewGroup

/**
 * Cell的代理
 */
class BaseRecyclerCellDelegate<K>(cell: BaseCell) : BaseRecyclerCell<K>() {

    var delegate: BaseCell? = cell

    /**
     * No layout of its own; the view is taken from the delegate in performCreate.
     */
    override fun getLayoutId(): Int
        = 0

    override fun onUpdate() {
        this.delegate?.onUpdate()
    }

    override fun performCreate(position: Int, parent: ViewGroup?, item: Any?) {
        delegate?.performCreate(position, parent, item)
        // Must run after the delegate's performCreate, which is where the delegate's view gets
        // built.
        cellView = this.delegate?.getCellView()
    }

    override fun performUpdate(position: Int, parent: ViewGroup?, item: Any?) {
        this.delegate?.performUpdate(position, parent, item)
    }

    override fun onAttachToWindow() {
        delegate?.onAttachToWindow()
    }

    override fun onDetachToWindow() {
        delegate?.onDetachToWindow()
    }
}
