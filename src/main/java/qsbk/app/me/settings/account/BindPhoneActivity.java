/*
 * The activity binds a phone number to the logged-in account in two steps. The code button checks
 * the number, requests a code with purpose "bind_phone" and starts a 60-second countdown. Submit
 * checks the number and code again and posts them, with the "secret" extra when present, to
 * BIND_PHONE. On success the local login user's phone is updated and saved before RESULT_OK is
 * set. A user who is not logged in never sees the form, because init finishes the activity at
 * once.
 */
package qsbk.app.me.settings.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.common.http.EncryptHttpTask;
import qsbk.app.common.http.HttpCallBack;
import qsbk.app.common.widget.CaptchaButton;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.UIHelper;

/**
 * Binds a phone number to the logged-in account: a code is sent to the number, and the number
 * and code are submitted together. RESULT_OK tells the caller the phone is bound.
 */
public class BindPhoneActivity extends BaseActionBarActivity {

    private static final long COUNT_DOWN_TIME = 60 * 1000;
    /**
     * The countdown ticks once a second, so the button label changes every second.
     */
    private static final long COUNT_DOWN_INTERVAL = 1000;

    private EditText mPhoneText;
    private EditText mCodeText;
    private CaptchaButton mCaptchaButton;
    private Button mSubmitButton;

    public static void launch(Context context) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launchForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, BindPhoneActivity.class), requestCode);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected CharSequence getCustomTitle() {
        return "绑定手机";
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // finish and return before any view is bound or any listener set.
        if (!QsbkApp.isUserLogin()) {
            finish();
            return;
        }
        mPhoneText = findViewById(R.id.phone);
        mCodeText = findViewById(R.id.verify_code);
        mCaptchaButton = findViewById(R.id.get_code);
        mSubmitButton = findViewById(R.id.submit);

        mCaptchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same 11-character check as in bind(); only the length is tested.
                if (getPhone().length() != 11) {
                    ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The countdown starts right after the request is made, and getCode's onFailure
                // stops it so the button unlocks at once.
                getCode();
                mCaptchaButton.startCountDown(COUNT_DOWN_TIME, COUNT_DOWN_INTERVAL);
            }
        });
        mCaptchaButton.setOnTickListener(new CaptchaButton.OnTickListener() {
            @Override
            public void onTick(CaptchaButton button, long millisUntilFinished) {
                button.setEnabled(false);
                // Whole seconds, cut down: 59,600 ms left shows "59秒".
                button.setText((millisUntilFinished / 1000) + "秒");
            }

            @Override
            public void onFinish(CaptchaButton button) {
                button.setEnabled(true);
                button.setText(R.string.get_verify_code);
            }
        });
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind();
            }
        });
    }

    @Override
    public void finish() {
        // The keyboard is hidden on every exit, the early one for users who are not logged in
        // included.
        UIHelper.hideKeyboard(this);
        super.finish();
    }

    private String getPhone() {
        // Blanks are removed, so a number typed in groups with spaces still counts as 11
        // characters.
        return mPhoneText.getText().toString().trim().replace(" ", "");
    }

    private void getCode() {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", getPhone());
        params.put("purpose", "bind_phone");
        EncryptHttpTask task = new EncryptHttpTask(Constants.GET_CODE, new HttpCallBack() {
            @Override
            public void onSuccess(String flag, JSONObject response) {
                ToastAndDialog.makePositiveToast(QsbkApp.mContext, "验证码已发送", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String flag, String error) {
                mCaptchaButton.stopCountDown();
                ToastAndDialog.makeNegativeToast(QsbkApp.mContext, error, Toast.LENGTH_SHORT).show();
            }
        });
        task.setMapParams(params);
        task.execute();
    }

    private void bind() {
        final String phone = getPhone();
        String code = mCodeText.getText().toString().trim();
        // The code is only checked for being non-empty; its length and digits are left to the
        // server.
        if (phone.length() != 11 || TextUtils.isEmpty(code)) {
            ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "请输入手机号和验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        // The button stays disabled until onFailure re-enables it; success finishes the activity
        // instead.
        mSubmitButton.setEnabled(false);
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("code", code);
        // Set when the old phone was verified first (ReBindPhoneActivity), to replace it.
        if (getIntent().hasExtra("secret")) {
            params.put("secret", getIntent().getStringExtra("secret"));
        }
        EncryptHttpTask task = new EncryptHttpTask(Constants.BIND_PHONE, new HttpCallBack() {
            @Override
            public void onSuccess(String flag, JSONObject response) {
                // Login is checked again because the user may have logged out while the request
                // was running.
                if (QsbkApp.isUserLogin()) {
                    // The local user is updated and saved, so the settings screen's onResume reads
                    // hasPhone as true and shows "change phone".
                    QsbkApp.getLoginUserInfo().phone = phone;
                    QsbkApp.getInstance().setCurrentUserToLocal();
                }
                ToastAndDialog.makePositiveToast(QsbkApp.mContext, "绑定成功", Toast.LENGTH_SHORT).show();
                // RESULT_OK tells a caller that used launchForResult that the phone is now bound.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String flag, String error) {
                mSubmitButton.setEnabled(true);
                ToastAndDialog.makeNegativeToast(QsbkApp.mContext, error, Toast.LENGTH_SHORT).show();
            }
        });
        task.setMapParams(params);
        task.execute();
    }
}
