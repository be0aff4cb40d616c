/*
 * Lets the user enter a withdrawal account and a name, then sends both to the server after a
 * confirmation step. Tapping the confirm button checks that neither field is empty, then opens a
 * dialog whose positive action calls bind(). bind() posts the two field values to the URL in
 * BINGDING. When the reply carries err 0, it stores both values in preferences under keys that
 * include the current user id, sets RESULT_OK and closes the screen.
 */
package qsbk.app.pay.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.r0adkll.slidr.Slidr;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.SimpleDialog;
import qsbk.app.pay.R;

public class BindingActivity extends BaseActivity implements View.OnClickListener {
    protected TextView confirm_tv;
    protected EditText et_withdraw_account;
    protected EditText et_withdraw_name;
    public String BINGDING = UrlConstants.BINGDING;

    /**
     * The screen is started for a result, so the caller's onActivityResult gets RESULT_OK only
     * after a successful bind; leaving any other way gives Android's default RESULT_CANCELED.
     */
    public static void launch(Activity activity,int requestCode) {
        activity.startActivityForResult(new Intent(activity, BindingActivity.class),requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent window background and the Slidr edge config let the user close the
        // screen by swiping from the edge.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this,AppUtils.getEdgeSlidrConfig());
    }
    @Override
    protected void initView() {
        setTitle(getString(R.string.pay_acount_bind_now));
        setUp();
        et_withdraw_account = findViewById(R.id.et_withdraw_account);
        et_withdraw_name = findViewById(R.id.et_withdraw_name);
        confirm_tv = findViewById(R.id.confirm_tv);
        confirm_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The account is checked before the name, so only one toast shows per tap.
                // TextUtils.isEmpty only tests for zero length, so text made only of spaces passes
                // both checks.
                if (TextUtils.isEmpty(et_withdraw_account.getText().toString())) {
                    ToastUtil.Long(getString(R.string.pay_withdraw_fill_in_account));
                    return;
                }
                if (TextUtils.isEmpty(et_withdraw_name.getText().toString())) {
                    ToastUtil.Long(getString(R.string.pay_withdraw_fill_in_name));
                    return;
                }

                showWarnDialog();
            }
        });
    }



    @Override
    protected int getLayoutId() {
        return R.layout.pay_withdraw_binding_account_activity;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
    }

    /**
     * The negative action only runs the builder's default handling, so the dialog just closes.
     * Only the positive action calls bind().
     */
    protected void showWarnDialog() {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                bind();
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };
        builder.message(getString(R.string.auth_bind_alipay)).
                positiveAction(getString(R.string.pay_withdraw_confirm)).negativeAction(getString(R.string.pay_withdraw_giveup));
        AppUtils.showDialogFragment(this, builder);
    }
    /**
     * The fields are read once in getParams when the request is built, and again in onSuccess. So
     * the stored values are whatever the fields hold when the reply arrives.
     */
    protected void bind() {
        NetRequest.getInstance().post(BINGDING, new qsbk.app.core.net.Callback() {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("account", et_withdraw_account.getText().toString());
                params.put("name", et_withdraw_name.getText().toString());
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {

            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // optInt returns 0 when "err" is missing, so a reply without that key counts as
                // success. For a non-zero err this method shows nothing and the screen stays open.
                int err =  response.optInt("err");
                if (err == 0) {
                    ToastUtil.Short(R.string.auth_bind_success);
                    String account = et_withdraw_account.getText().toString();
                    String name = et_withdraw_name.getText().toString();
                    // Putting the user id in the key keeps a separate entry for each user. For
                    // example, user 42's account goes under "alipay_account_42".
                    PreferenceUtils.instance().putString("alipay_account_" + AppUtils.getInstance().getUserInfoProvider().getUserId(), account);
                    PreferenceUtils.instance().putString("alipay_name_" + AppUtils.getInstance().getUserInfoProvider().getUserId(), name);
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        });
    }
}
