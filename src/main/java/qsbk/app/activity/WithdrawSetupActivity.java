/*
 * Collects a withdrawal account and the holder's name, posts both to Constants.WITHDRAW_ACCOUNT,
 * and on success returns them to the caller as RESULT_OK extras. launchForResult starts the screen
 * from a fragment, so the result arrives in that fragment's onActivityResult under the given
 * request code. init wires the submit button to submit, which checks the input, builds the POST
 * task and finishes the screen only when the server answers with success.
 */
package qsbk.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.Constants;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActivity;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.core.AsyncTask;
import qsbk.app.utils.ToastAndDialog;

/**
 * Binds the Alipay account cash is withdrawn to; the holder's name comes back as "alipay_name".
 */
public class WithdrawSetupActivity extends BaseActivity {
    private EditText mAccount;
    private EditText mName;

    /**
     * The fragment's own startActivityForResult is used, so the result is delivered to the
     * fragment rather than only to its host activity.
     */
    public static void launchForResult(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), WithdrawSetupActivity.class), requestCode);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_withdraw_setup;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(R.string.withdraw_setup_title);
        mAccount = findViewById(R.id.withdraw_account);
        mName = findViewById(R.id.withdraw_name);
        findViewById(R.id.withdraw_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        final String account = mAccount.getText().toString().trim();
        final String name = mName.getText().toString().trim();
        // Both values were trimmed, so input made only of spaces counts as empty and is refused
        // before any request is sent.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(name)) {
            ToastAndDialog.makeNegativeToast(this, getString(R.string.withdraw_setup_empty)).show();
            return;
        }
        // The task runs on the shared thread pool; each tap that passes the check starts a new
        // one.
        SimpleHttpTask task = new SimpleHttpTask(SimpleHttpTask.METHOD_POST, Constants.WITHDRAW_ACCOUNT, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                // The extras carry the trimmed values that were sent, not anything read from the
                // response.
                Intent data = new Intent();
                data.putExtra("alipay_name", name);
                data.putExtra("alipay_account", account);
                setResult(Activity.RESULT_OK, data);
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure the screen stays open and shows the server message, so the user can
                // correct the fields and send again.
                ToastAndDialog.makeNegativeToast(WithdrawSetupActivity.this, msg).show();
            }
        });
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("name", name);
        task.setMapParams(params);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
