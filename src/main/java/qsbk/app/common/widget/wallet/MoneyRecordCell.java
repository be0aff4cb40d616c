/*
 * Fills one money record row in the same trade-record layout the coin rows use, and skips items
 * that are not a TradeRecord.
 */
package qsbk.app.common.widget.wallet;

import android.widget.TextView;

import qsbk.app.R;
import qsbk.app.common.widget.BaseRecyclerCell;
import qsbk.app.model.common.TradeRecord;

/**
 * One money record: what it was for, when, and the amount (income in red).
 */
public class MoneyRecordCell extends BaseRecyclerCell {

    private TextView mTitleView;
    private TextView mSubtitleView;
    private TextView mMoneyView;

    @Override
    public int getLayoutId() {
        return R.layout.cell_trade_record;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mTitleView = findViewById(R.id.title);
        mSubtitleView = findViewById(R.id.subtitle);
        mMoneyView = findViewById(R.id.money);
    }

    @Override
    public void onUpdate() {
        if (!(getItem() instanceof TradeRecord)) {
            return;
        }
        TradeRecord record = (TradeRecord) getItem();
        mTitleView.setText(record.content);
        // The time, a space, then the source; a null source leaves a trailing space.
        mSubtitleView.setText(record.getTimeString() + " " + (record.source == null ? "" : record.source));
        // Unlike coin rows, the money value is a ready string shown as given, with no sign added
        // here; only the colour follows isPositive.
        mMoneyView.setText(record.money);
        mMoneyView.setTextColor(getContext().getResources().getColor(record.isPositive() ? R.color.red_laisee : R.color.secondaryText));
    }
}
