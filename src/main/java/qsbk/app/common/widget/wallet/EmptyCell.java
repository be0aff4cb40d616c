package qsbk.app.common.widget.wallet;

import qsbk.app.R;
import qsbk.app.common.widget.BaseRecyclerCell;

/**
 * The row shown when there are no records yet.
 */
public class EmptyCell extends BaseRecyclerCell {

    @Override
    public int getLayoutId() {
        return R.layout.cell_empty;
    }

    @Override
    public void onUpdate() {
    }
}
