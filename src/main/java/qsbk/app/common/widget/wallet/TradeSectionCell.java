package qsbk.app.common.widget.wallet;

import qsbk.app.R;
import qsbk.app.common.widget.BaseRecyclerCell;

/**
 * The "records" heading between the balance and the record rows.
 */
public class TradeSectionCell extends BaseRecyclerCell {

    @Override
    public int getLayoutId() {
        return R.layout.cell_trade_section;
    }

    @Override
    public void onUpdate() {
    }
}
