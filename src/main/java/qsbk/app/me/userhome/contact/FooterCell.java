/*
 * A footer list cell that inflates the common footer layout and binds nothing on update.
 */
package qsbk.app.me.userhome.contact;

import qsbk.app.R;
import qsbk.app.common.widget.BaseRecyclerCell;

public class FooterCell extends BaseRecyclerCell {
    public static int LAYOUT_TYPE = R.layout.item_common_footer;

    @Override
    public void onUpdate() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_common_footer;
    }
}
