/*
 * Placeholder recycler cell that inflates layout_nothing and binds nothing, since onUpdate is
 * empty.
 */
package qsbk.app.me.profile;

import qsbk.app.R;
import qsbk.app.common.widget.BaseRecyclerCell;

public class EmptyCell extends BaseRecyclerCell {
    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public void onUpdate() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_nothing;
    }
}
