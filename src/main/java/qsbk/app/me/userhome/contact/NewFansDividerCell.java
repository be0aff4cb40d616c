/*
 * Divider row for a recycler list that inflates its own layout and binds no data.
 */
package qsbk.app.me.userhome.contact;

import qsbk.app.R;
import qsbk.app.common.widget.BaseRecyclerCell;

public class NewFansDividerCell extends BaseRecyclerCell {
    /**
     * The layout resource id is used as the cell's type value.
     */
    public static int LAYOUT_TYPE = R.layout.layout_new_fans_divider;

    @Override
    public int getLayoutId() {
        return R.layout.layout_new_fans_divider;
    }

    @Override
    public void onUpdate() {

    }

}
