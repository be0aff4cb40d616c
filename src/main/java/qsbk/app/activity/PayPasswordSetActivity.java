/*
 * Sets a first payment password after confirming it with a verification code requested from the
 * server. Tapping the code button starts a 60-second countdown on it, disables it and asks the
 * server for a code with the purpose "set_paypass". A failed request ends the countdown early so
 * the user can try again. A shared TextWatcher caches the trimmed code and password and enables
 * submit only when the code is non-empty and the password is exactly six characters. Submitting
 * sends both values; on success the logged-in user is marked as having a payment password, the
 * user is saved locally, and the screen closes.
 */
package qsbk.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
import qsbk.app.common.widget.CaptchaButton;
import qsbk.app.core.AsyncTask;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.UIHelper;

public class PayPasswordSetActivity extends BaseActionBarActivity {
    CaptchaButton mCaptchaButton;
    EditText mCodeView;
    EditText mPayPwdView;
    Button mSubmitBtn;
    private EncryptHttpTask mGetCodeTask;
    private EncryptHttpTask mTask;
    private String mVerifyCode;
    private String mPayPassword;
    private ProgressDialog mLoadingProgressDialog;
    private static final int COUT_DOWN = 60*1000;
    private static final int COUNT_INTERVAL = 1000;

    /**
     * Starting an activity from a context that is not an Activity, such as the application
     * context, requires FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
     */
    public static void launch(Context context){
        Intent i = new Intent(context, PayPasswordSetActivity.class);
        if(!(context instanceof Activity)){
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The input views must already be bound by init once super.onCreate returns, or these
        // calls would dereference null.
        mCodeView.addTextChangedListener(inputCheckListener);
        mPayPwdView.addTextChangedListener(inputCheckListener);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_pay_pwd_set;
    }

    @Override
    protected String getCustomTitle() {
        return "设置支付密码";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UIHelper.hideKeyboard(this);
        mCodeView.removeTextChangedListener(inputCheckListener);
        mPayPwdView.removeTextChangedListener(inputCheckListener);

        // Either the code request or the submit request may still be running when the screen is
        // destroyed, so each is cancelled if it was ever created.
        if (mGetCodeTask != null) {
            mGetCodeTask.cancel(true);
        }

        if (mTask != null) {
            mTask.cancel(true);
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mPayPwdView = findViewById(R.id.pwd);
        mCodeView = findViewById(R.id.captcha);
        mCaptchaButton = findViewById(R.id.get_code);
        mCaptchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The countdown starts before the request is sent, so the button shows seconds at
                // once; the failure callback in getVerifyCode undoes both this and the disabling.
                mCaptchaButton.startCountDown(COUT_DOWN, COUNT_INTERVAL);
                mCaptchaButton.setEnabled(false);
                getVerifyCode();
            }
        });
        mCaptchaButton.setOnTickListener(new CaptchaButton.OnTickListener() {
            @Override
            public void onTick(CaptchaButton capcha, long millisUntilFinished) {
                // Integer division truncates, so 59999 ms left shows "59秒" and 999 ms shows "0秒".
                capcha.setText(millisUntilFinished/1000 + "秒");
            }

            @Override
            public void onFinish(CaptchaButton capcha) {
                // When the full 60 seconds pass, the button is usable again and gets its normal
                // label back, so a new code can be requested.
                capcha.setEnabled(true);
                capcha.setText(getString(R.string.get_verify_code));
            }
        });

        mSubmitBtn = findViewById(R.id.done);
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                setPayPwd();
            }
        });
    }

    /**
     * A successful request changes nothing on screen and lets the countdown run on; only a failure
     * stops it and re-enables the button without waiting out the minute.
     */
    private void getVerifyCode() {
        String url = Constants.GET_CODE;
        mGetCodeTask = new EncryptHttpTask(url, url, new HttpCallBack() {
            @Override
            public void onSuccess(String url, JSONObject json){
            }

            @Override
            public void onFailure(String url,String message){
                mCaptchaButton.stopCountDown();
                mCaptchaButton.setEnabled(true);
                ToastAndDialog.makeNegativeToast(QsbkApp.mContext, message, Integer.valueOf(0)).show();
            }
        });

        Map<String, Object> params = new HashMap<>();
        // Tells the server which flow the code is for; the reset screen sends "reset_paypass"
        // instead.
        params.put("purpose", "set_paypass");
        mGetCodeTask.setMapParams(params);
        mGetCodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setPayPwd() {
        String url = Constants.SET_PAY_PWD;
        mTask = new EncryptHttpTask(url, url, new HttpCallBack() {
            @Override
            public void onSuccess(String url, JSONObject json) {
                // The flag is updated and saved before the isFinishing check, so the stored user
                // records the new password even if the screen is already closing.
                QsbkApp.getLoginUserInfo().hasPayPwd = 1;
                QsbkApp.getInstance().setCurrentUserToLocal();
                // Only the UI steps below are skipped once the activity is finishing.
                if(isFinishing()){
                    return;
                }

                hideWaitingDialog();
                PayPasswordSetActivity.this.hideWaitingDialog();
                ToastAndDialog.makePositiveToast(QsbkApp.mContext, "设置支付密码成功", Integer.valueOf(0)).show();
                PayPasswordSetActivity.this.finish();
            }

            @Override
            public void onFailure(String url,String message){
                hideWaitingDialog();
                ToastAndDialog.makeNegativeToast(QsbkApp.mContext, message, Integer.valueOf(0)).show();
            }
        });

        mTask.setMapParams(getParams_2());
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        showWaitingDialog(false);
    }

    TextWatcher inputCheckListener = new TextWatcher() {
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
     * Caches the trimmed values that getParams_2 sends; for example code "8" with password
     * "123456" enables submit, while password "12345" disables it.
     */
    private void checkInputValidate() {
        mVerifyCode = mCodeView.getText().toString().trim();
        mPayPassword = mPayPwdView.getText().toString().trim();

        if(isValidPayPwd(mPayPassword) && isValidVerifyCode(mVerifyCode)){
            mSubmitBtn.setEnabled(true);
        } else {
            mSubmitBtn.setEnabled(false);
        }
    }

    private boolean isValidVerifyCode(String code){
        return !TextUtils.isEmpty(code);
    }

    private boolean isValidPayPwd(String pwd){
        // Only the length is checked, so any six characters pass here.
        return !TextUtils.isEmpty(pwd) && pwd.length() == 6;
    }

    /**
     * Created on the first call and reused afterwards; the false passed by setPayPwd keeps Back
     * from dismissing the dialog while the request runs.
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

    @Override
    protected boolean needNewActionBar() {
        return true;
    }

    /**
     * Values come from the last checkInputValidate call, not straight from the views.
     */
    public Map<String, Object> getParams_2(){
        Map<String, Object> map = new HashMap<>();
        map.put("paypass", mPayPassword);
        map.put("code", mVerifyCode);

        return map;
    }
}
