/*
 * Shows the coin side of a WalletBalance: the coin balance as a number, and a line built from
 * fixed labels with today's coins and the total coins. Items of any other type leave the views as
 * they were.
 */
package qsbk.app.common.widget.wallet;

import android.widget.TextView;

import qsbk.app.R;
import qsbk.app.common.widget.BaseRecyclerCell;
import qsbk.app.model.me.WalletBalance;

/**
 * The coin balance, with today's and all-time coins.
 */
public class CoinBalanceCell extends BaseRecyclerCell {

    public static final int LAYOUT_TYPE = R.layout.cell_coin_balance;

    private TextView mBalanceView;
    private TextView mDescView;

    @Override
    public int getLayoutId() {
        return LAYOUT_TYPE;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mBalanceView = findViewById(R.id.balance);
        mDescView = findViewById(R.id.desc);
    }

    @Override
    public void onUpdate() {
        if (!(getItem() instanceof WalletBalance)) {
            return;
        }
        WalletBalance balance = (WalletBalance) getItem();
        mBalanceView.setText(String.valueOf(balance.mCoinBalance));
        mDescView.setText("今日获得 " + balance.mTodayCoin + "，累计获得 " + balance.mTotalCoin);
    }
}
