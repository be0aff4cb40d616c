/*
 * Fills one coin record row in the shared trade-record layout and ignores items that are not a
 * CoinRecord.
 */
package qsbk.app.common.widget.wallet;

import android.widget.TextView;

import qsbk.app.R;
import qsbk.app.common.widget.BaseRecyclerCell;
import qsbk.app.model.me.CoinRecord;

/**
 * One coin record: what it was for, when, and the coins won or spent.
 */
public class CoinRecordCell extends BaseRecyclerCell {

    public static final int LAYOUT_TYPE = R.layout.cell_trade_record;

    private TextView mTitleView;
    private TextView mSubtitleView;
    private TextView mCoinView;

    @Override
    public int getLayoutId() {
        return LAYOUT_TYPE;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mTitleView = findViewById(R.id.title);
        mSubtitleView = findViewById(R.id.subtitle);
        mCoinView = findViewById(R.id.money);
    }

    @Override
    public void onUpdate() {
        if (!(getItem() instanceof CoinRecord)) {
            return;
        }
        CoinRecord record = (CoinRecord) getItem();
        mTitleView.setText(record.content);
        // The time, a space, then the source; a null source leaves just the time and a trailing
        // space.
        mSubtitleView.setText(record.getTimeString() + " " + (record.source == null ? "" : record.source));
        // The sign comes from isPositive, not from coin, e.g. a coin of 5 shows as "+5" when
        // positive and "-5" otherwise. Red marks gains and the secondary colour marks losses.
        mCoinView.setText((record.isPositive() ? "+" : "-") + record.coin);
        mCoinView.setTextColor(getContext().getResources().getColor(record.isPositive() ? R.color.red_laisee : R.color.secondaryText));
    }
}
