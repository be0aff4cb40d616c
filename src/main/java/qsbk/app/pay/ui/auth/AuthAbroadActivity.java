/*
 * Two text fields feed one validity rule, which enables the submit button as the user types and
 * guards the click. Submitting posts the trimmed name and number with the user's origin and id,
 * and a saving dialog shows until the request ends. On success the audit screen opens and this
 * screen returns RESULT_OK and closes. On failure the server's error is shown and the user can try
 * again.
 */
package qsbk.app.pay.ui.auth;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.r0adkll.slidr.Slidr;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.pay.R;
import qsbk.app.pay.ui.PayConstants;

/**
 * Real-name check for users without a mainland ID card: the name and number of another
 * certificate go to manual review, then AuthAuditBackActivity is shown.
 */
public class AuthAbroadActivity extends BaseActivity {

    private EditText etName;
    private EditText etCard;
    private TextView tvSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Swipe-from-edge closing is attached here with the same config PayActivity uses for the
        // pay screens.
        Slidr.attach(this, AppUtils.getEdgeSlidrConfig());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_abroad;
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(getString(R.string.auth_title));
        etName = $(R.id.et_name);
        etCard = $(R.id.et_card);
        tvSubmit = $(R.id.tv_submit);
    }

    @Override
    protected void initData() {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each edit of either field, so the button state follows isInputValid
                // as the user types.
                tvSubmit.setEnabled(isInputValid());
            }
        };
        // One watcher serves both fields because the rule reads both fields each time.
        etName.addTextChangedListener(watcher);
        etCard.addTextChangedListener(watcher);
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Validity is checked again on click, so an invalid form shows the empty-input
                // toast instead of posting.
                if (isInputValid()) {
                    submit();
                } else {
                    ToastUtil.Short(getString(R.string.auth_abroad_empty));
                }
            }
        });
    }

    private boolean isInputValid() {
        // Valid means the trimmed name has at least 2 characters and the trimmed card number is
        // not empty. For example, name " A " with card "123" fails, because the name trims to one
        // character.
        return etName.getText().toString().trim().length() >= 2 && !TextUtils.isEmpty(etCard.getText().toString().trim());
    }

    private void submit() {
        showSavingDialog(R.string.auth_upload_info);
        NetRequest.getInstance().post(PayConstants.AUTH_ABROAD, new NetworkCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("name", etName.getText().toString().trim());
                params.put("idcard", etCard.getText().toString().trim());
                // Origin and id are sent as text by appending an empty string to whatever the user
                // info provider returns.
                params.put("source", AppUtils.getInstance().getUserInfoProvider().getUserOrigin() + "");
                params.put("source_id", AppUtils.getInstance().getUserInfoProvider().getUserId() + "");
                return params;
            }

            @Override
            public void onSuccess(JSONObject response) {
                // The audit screen opens before this one finishes, and RESULT_OK tells the caller
                // the request was accepted for review.
                startActivity(new Intent(AuthAbroadActivity.this, AuthAuditBackActivity.class));
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(int code, String error) {
                ToastUtil.Short(error);
            }

            @Override
            public void onFinished() {
                // The saving dialog is hidden here rather than in onSuccess or onFailed.
                hideSavingDialog();
            }
        });
    }
}
