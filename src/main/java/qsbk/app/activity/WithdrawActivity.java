/*
 * Withdraws money. launch passes the account name, balance and minimum, and init shows them and
 * wires the buttons. submit checks the typed amount against the minimum and balance before posting
 * it. Changing the account goes to the binding screen with REQUEST_BIND and returns through
 * onActivityResult, which reloads the account name stored for the logged-in user. Success reports
 * RESULT_OK and closes the screen, while failure shows the server's message and keeps the form.
 */
package qsbk.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActivity;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.core.AsyncTask;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.pay.ui.BindingActivity;
import qsbk.app.pay.ui.PayConstants;
import qsbk.app.pay.ui.WithdrawHelpActivity;
import qsbk.app.utils.ToastAndDialog;

/**
 * Asks for a withdrawal of cash to the bound Alipay account, between the minimum and the balance.
 */
public class WithdrawActivity extends BaseActivity {
    /**
     * Request code for the binding screen; onActivityResult reacts only to this code.
     */
    private static final int REQUEST_BIND = 7;
    private double mBalance;
    private double mMinWithdraw;
    private EditText mAmount;

    public static void launch(Context context, String alipayName, double balance, double minWithdraw) {
        Intent intent = new Intent(context, WithdrawActivity.class);
        intent.putExtra("alipay_name", alipayName);
        intent.putExtra("balance", balance);
        intent.putExtra("min", minWithdraw);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_withdraw;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(R.string.withdraw_title);
        // A missing balance reads as 0, which makes every amount fail the checks in submit.
        mBalance = getIntent().getDoubleExtra("balance", 0);
        mMinWithdraw = getIntent().getDoubleExtra("min", 0);
        ((TextView) findViewById(R.id.withdraw_account_name)).setText(getIntent().getStringExtra("alipay_name"));
        ((TextView) findViewById(R.id.withdraw_balance)).setText(getString(R.string.withdraw_balance, mBalance, mMinWithdraw));
        mAmount = findViewById(R.id.withdraw_amount);
        findViewById(R.id.withdraw_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindingActivity.launch(WithdrawActivity.this, REQUEST_BIND);
            }
        });
        findViewById(R.id.withdraw_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WithdrawActivity.this, WithdrawHelpActivity.class).putExtra("url", PayConstants.WITHDRAW_HELP));
            }
        });
        findViewById(R.id.withdraw_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful bind refreshes the name. It is read from preferences under
        // "alipay_name_" plus the logged-in user's id, falling back to empty.
        if (requestCode == REQUEST_BIND && resultCode == Activity.RESULT_OK) {
            ((TextView) findViewById(R.id.withdraw_account_name)).setText(PreferenceUtils.instance().getString("alipay_name_" + QsbkApp.getLoginUserInfo().userId, ""));
        }
    }

    private void submit() {
        double amount;
        try {
            // Text that is not a number becomes 0 and is then refused below.
            amount = Double.parseDouble(mAmount.getText().toString().trim());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        // With a minimum of 10 and a balance of 25.5, amounts of 8 and 30 are refused and 12.5
        // passes. The amount <= 0 test also refuses 0 when the minimum is 0 or missing.
        if (amount < mMinWithdraw || amount > mBalance || amount <= 0) {
            ToastAndDialog.makeNegativeToast(this, getString(R.string.withdraw_amount_invalid, mMinWithdraw, mBalance)).show();
            return;
        }
        SimpleHttpTask task = new SimpleHttpTask(SimpleHttpTask.METHOD_POST, Constants.WITHDRAW, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                ToastAndDialog.makePositiveToast(WithdrawActivity.this, getString(R.string.withdraw_done), 0).show();
                // RESULT_OK tells the caller the request succeeded before this screen closes.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                // The screen stays open so the amount can be corrected and sent again.
                ToastAndDialog.makeNegativeToast(WithdrawActivity.this, msg).show();
            }
        });
        Map<String, Object> params = new HashMap<>();
        // The amount goes out as the parsed double, not the typed text.
        params.put("amount", amount);
        task.setMapParams(params);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
