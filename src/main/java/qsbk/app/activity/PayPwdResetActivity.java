/*
 * Resets a forgotten payment password using a verification code requested from the server with the
 * purpose "reset_paypass". The code button is enabled only for a logged-in user, and a user with a
 * bound phone also sees that phone number. Asking for a code runs a 60-second countdown on the
 * button that a failed request cancels early. A TextWatcher attached in init caches the trimmed
 * code and new password and enables submit when both are non-empty. Submitting sends them through
 * an encrypted task; a token in the reply replaces the logged-in user's stored token before the
 * screen closes.
 */
package qsbk.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.common.http.EncryptHttpTask;
import qsbk.app.common.http.HttpCallBack;
import qsbk.app.common.http.HttpTask;
import qsbk.app.common.widget.CaptchaButton;
import qsbk.app.core.AsyncTask;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.UIHelper;

public class PayPwdResetActivity extends BaseActionBarActivity {
    View mOldPhoneContainer;
    TextView mOldPhoneView;
    CaptchaButton mCaptchaButton;
    EditText mCodeText;
    EditText mPwdText;
    Button mSubmitBtn;
    private static final int COUT_DOWN = 60 * 1000;
    private static final int COUNT_INTERVAL = 1000;
    EncryptHttpTask mGetCodeTask;
    HttpTask mTask;
    String mVerifyCode;
    String mPassword;
    ProgressDialog mLoadingProgressDialog;

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, PayPwdResetActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_pay_pwd_reset;
    }

    @Override
    protected String getCustomTitle() {
        return getString(R.string.reset_pay_pwd);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mOldPhoneContainer = findViewById(R.id.old_phone_container);
        mOldPhoneView = findViewById(R.id.old_phone);
        mCaptchaButton = findViewById(R.id.get_code);
        mCodeText = findViewById(R.id.captcha);
        mPwdText = findViewById(R.id.pwd);
        mSubmitBtn = findViewById(R.id.bind);

        // Watchers are attached here in init, as soon as the views are found, rather than in
        // onCreate as on the modify and set screens.
        mCodeText.addTextChangedListener(mInputCheckListener);
        mPwdText.addTextChangedListener(mInputCheckListener);

        mCaptchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The countdown starts before the request is sent; the failure callback in
                // getVerifyCode reverses it.
                mCaptchaButton.startCountDown(COUT_DOWN, COUNT_INTERVAL);
                mCaptchaButton.setEnabled(false);
                getVerifyCode();
            }
        });

        mCaptchaButton.setOnTickListener(new CaptchaButton.OnTickListener() {
            @Override
            public void onTick(CaptchaButton capcha, long millisUntilFinished) {
                // Integer division truncates, so 59999 ms left shows "59秒".
                capcha.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish(CaptchaButton capcha) {
                // Once the full countdown ends, the button is enabled with its normal label
                // regardless of login state, but a guest can never start the countdown.
                capcha.setEnabled(true);
                capcha.setText(getString(R.string.get_verify_code));
            }
        });
        // Guests cannot request a code, because the button starts disabled when no user is logged
        // in.
        mCaptchaButton.setEnabled(QsbkApp.isUserLogin());

        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                resetPayPWD();
            }
        });

        // The old-phone row is shown only for a logged-in user with a bound phone; because the
        // login check comes first, getLoginUserInfo is never read for a guest.
        int visibility = (QsbkApp.isUserLogin() && QsbkApp.getLoginUserInfo().hasPhone()) ?
                View.VISIBLE : View.GONE;
        mOldPhoneContainer.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(mOldPhoneContainer, visibility);

        // Same condition as the visibility above, so the phone text is set only when the row is
        // visible.
        if(QsbkApp.isUserLogin() && QsbkApp.getLoginUserInfo().hasPhone()){
            mOldPhoneView.setText(QsbkApp.getLoginUserInfo().phone);
        }
    }

    /**
     * The code and password are taken from the fields last cached by checkInputValidate at the
     * moment of the call.
     */
    private void resetPayPWD() {
        String url = Constants.RESET_PAY_PWD;
        Map<String, Object> params = new HashMap<>();
        params.put("code", mVerifyCode);
        params.put("paypass", mPassword);

        mTask = new EncryptHttpTask(url, url, new HttpCallBack() {
            @Override
            public void onSuccess(String url, JSONObject json) {
                // optString with a null fallback gives null when the key is absent, which isEmpty
                // treats as empty, so a reply without a token leaves the stored one unchanged;
                // guests never store a token.
                String token = json.optString("token", null);
                if(!TextUtils.isEmpty(token) && QsbkApp.isUserLogin()){
                    QsbkApp.getLoginUserInfo().token = token;
                    // Saving right after the change keeps the locally stored user in step with the
                    // new token.
                    QsbkApp.getInstance().setCurrentUserToLocal();
                }

                if (PayPwdResetActivity.this == null) {
                    return;
                }

                ToastAndDialog.makePositiveToast(QsbkApp.mContext, "密码重置成功", Integer.valueOf(0)).show();
                UIHelper.hideKeyboard(PayPwdResetActivity.this);
                PayPwdResetActivity.this.finish();
                hideWaitingDialog();
            }

            @Override
            public void onFailure(String url, String message) {
                hideWaitingDialog();
                ToastAndDialog.makeNegativeToast(QsbkApp.mContext, message, Integer.valueOf(0)).show();
            }
        });

        mTask.setMapParams(params);
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // False keeps Back from dismissing the dialog while the reset request runs.
        showWaitingDialog(false);
    }

    /**
     * Created on the first call and reused afterwards; setCancelable is applied on every call, so
     * the latest argument wins.
     */
    private void showWaitingDialog(boolean outSideTouch) {
        if (mLoadingProgressDialog == null) {
            mLoadingProgressDialog = ProgressDialog.show(this, null, "请稍候...", true, outSideTouch);
        }

        mLoadingProgressDialog.setCancelable(outSideTouch);
        mLoadingProgressDialog.show();
        VdsAgent.showDialog(mLoadingProgressDialog);
    }

    /**
     * Does nothing when no dialog has been created yet.
     */
    private void hideWaitingDialog() {
        if (mLoadingProgressDialog == null) {
            return;
        }
        mLoadingProgressDialog.dismiss();
    }

    TextWatcher mInputCheckListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            checkInputValidate();
        }
    };

    /**
     * For example code "8" with password "1" enables submit, and clearing either field disables it
     * again.
     */
    private void checkInputValidate(){
        mVerifyCode = mCodeText.getText().toString().trim();
        mPassword = mPwdText.getText().toString().trim();
        if(isValidVerifyCode(mVerifyCode) && isValidPwd(mPassword)){
            mSubmitBtn.setEnabled(true);
        } else {
            mSubmitBtn.setEnabled(false);
        }
    }

    private boolean isValidVerifyCode(String code){
        return !TextUtils.isEmpty(code);
    }

    private boolean isValidPwd(String pwd){
        // Any non-empty password passes here, unlike the exact six-character rule on the set
        // screen.
        return !TextUtils.isEmpty(pwd);
    }

    /**
     * A successful request changes nothing on screen, so the countdown keeps running until it
     * ends.
     */
    private void getVerifyCode(){
        String ur = Constants.GET_CODE;
        mGetCodeTask = new EncryptHttpTask(ur, ur, new HttpCallBack() {
            @Override
            public void onFailure(String url, String message) {
                // The countdown is stopped and the button is enabled again so a new code can be
                // requested.
                mCaptchaButton.stopCountDown();
                mCaptchaButton.setEnabled(true);
                // Puts back the normal label that onTick had replaced with the seconds count.
                mCaptchaButton.setText(getString(R.string.get_verify_code));
                ToastAndDialog.makeNegativeToast(QsbkApp.mContext, message, Integer.valueOf(0)).show();
            }

            @Override
            public void onSuccess(String url, JSONObject json) {

            }
        });

        Map<String, Object> params = new HashMap<>();
        params.put("purpose", "reset_paypass");
        mGetCodeTask.setMapParams(params);
        mGetCodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Either request may still be running when the screen is destroyed, so each is cancelled
        // if it was ever created before the watchers are detached.
        if(mTask != null){
            mTask.cancel(true);
        }

        if(mGetCodeTask != null){
            mGetCodeTask.cancel(true);
        }

        mCodeText.removeTextChangedListener(mInputCheckListener);
        mPwdText.removeTextChangedListener(mInputCheckListener);
    }

    @Override
    protected boolean needNewActionBar() {
        return true;
    }
}
