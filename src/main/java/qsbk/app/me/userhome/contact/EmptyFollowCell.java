/*
 * An empty-state list cell that inflates the no-contact layout and binds nothing on update.
 */
package qsbk.app.me.userhome.contact;

import qsbk.app.R;
import qsbk.app.common.widget.BaseRecyclerCell;

public class EmptyFollowCell extends BaseRecyclerCell {
    public static int LAYOUT_TYPE = R.layout.layout_has_no_contact;

    @Override
    public void onUpdate() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_has_no_contact;
    }
}
