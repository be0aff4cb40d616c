/*
 * Header row cell for the new-fans list. It only inflates its layout and binds no data.
 */
package qsbk.app.im.notice

import qsbk.app.R
import qsbk.app.common.widget.BaseRecyclerCell

class NewFansHeaderCell : BaseRecyclerCell<Any>() {
    override fun getLayoutId(): Int {
        return R.layout.layout_new_fans_header
    }

    override fun onUpdate() {
    }

    companion object {
        var LAYOUT_TYPE = R.layout.layout_new_fans_header
    }
}
