/*
 * Binds the money side of a WalletBalance and can reload it. onUpdate shows the balance, top text
 * and button label and wires the withdraw tap, while refreshBalance fetches fresh data into the
 * same WalletBalance object and then reruns onUpdate. mRefreshing allows only one request in
 * flight at a time.
 */
package qsbk.app.common.widget.wallet;

import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

import qsbk.app.Constants;
import qsbk.app.R;
import qsbk.app.common.http.EncryptHttpTask;
import qsbk.app.common.http.HttpCallBack;
import qsbk.app.common.widget.BaseCell;
import qsbk.app.core.AsyncTask;
import qsbk.app.model.me.WalletBalance;

/**
 * The money balance with its withdraw button.
 */
public class WalletBalanceCell extends BaseCell {

    public interface OnWithDrawActionListener {
        void onWithdrawSetup(double balance, double withDraw);
    }

    private final OnWithDrawActionListener mListener;
    private TextView mBalanceView;
    private TextView mDescView;
    private TextView mWithdrawView;
    private boolean mRefreshing;

    public WalletBalanceCell(OnWithDrawActionListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate() {
        setCellView(R.layout.cell_wallet_balance);
        mBalanceView = findViewById(R.id.balance);
        mDescView = findViewById(R.id.desc);
        mWithdrawView = findViewById(R.id.withdraw);
    }

    @Override
    public void onUpdate() {
        if (!(getItem() instanceof WalletBalance)) {
            return;
        }
        final WalletBalance balance = (WalletBalance) getItem();
        // Shown to two decimals, rounded toward zero, e.g. 12.349 as "12.34"; a null balance shows
        // "0.00".
        mBalanceView.setText(balance.mMoneyBalance == null ? "0.00" : balance.mMoneyBalance.setScale(2, BigDecimal.ROUND_DOWN).toPlainString());
        mDescView.setText(balance.mTopDesc);
        // An empty or null button text falls back to the fixed withdraw label.
        mWithdrawView.setText(android.text.TextUtils.isEmpty(balance.mBtnDesc) ? "提现" : balance.mBtnDesc);
        mWithdrawView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap uses the balance captured at this onUpdate and reaches the listener only
                // when isValid passes, handing over the balance and the minimum withdrawal as
                // doubles.
                if (mListener != null && balance.isValid()) {
                    mListener.onWithdrawSetup(balance.mMoneyBalance.doubleValue(), balance.mMinWithDraw.doubleValue());
                }
            }
        });
    }

    /** Reloads the balance from the server and shows it. */
    public void refreshBalance() {
        if (mRefreshing || !(getItem() instanceof WalletBalance)) {
            return;
        }
        mRefreshing = true;
        final WalletBalance balance = (WalletBalance) getItem();
        new EncryptHttpTask(Constants.WALLET_BALANCE, new HttpCallBack() {
            @Override
            public void onSuccess(String flag, JSONObject response) {
                // Cleared before parsing, so a JSONException cannot leave the flag set and block
                // later refreshes.
                mRefreshing = false;
                try {
                    // Parses into the bound item itself, so onUpdate then reads the new values
                    // without the item being replaced.
                    balance.fromJson(response);
                    onUpdate();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String flag, String errMsg) {
                mRefreshing = false;
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
