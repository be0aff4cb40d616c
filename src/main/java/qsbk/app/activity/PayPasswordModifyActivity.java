/*
 * Lets a logged-in user change a six-digit payment password by entering the old password and then
 * the new one twice. A shared TextWatcher copies the trimmed text of all three fields into
 * mOldPwd, mNewPwd and mRepeatPwd on every edit. It enables the submit button only when each of
 * them holds exactly six characters. Submitting first checks that the two new entries match, then
 * sends the old and new values through an encrypted HTTP task while a non-cancelable waiting
 * dialog is shown. Success closes the screen, failure shows the server's message, and a separate
 * link opens the reset screen for users who forgot the old password.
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
import qsbk.app.core.AsyncTask;
import qsbk.app.utils.ToastAndDialog;

public class PayPasswordModifyActivity extends BaseActionBarActivity {
    EditText mOldPayPwdView;
    EditText mNewPayPwdView;
    EditText mRepeatPwdView;
    Button mSubmitBtn;
    View forgetView;

    /**
     * Takes an Activity rather than a general Context, so no task flag is needed to start the
     * screen.
     */
    public static void launch(Activity activity){
        Intent intent = new Intent(activity, PayPasswordModifyActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_pay_pwd_modify;
    }

    @Override
    protected String getCustomTitle() {
        return getString(R.string.modify_pay_pwd);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mOldPayPwdView = findViewById(R.id.old_pay_pwd);
        mNewPayPwdView = findViewById(R.id.new_pwd);
        mRepeatPwdView = findViewById(R.id.repeat_pwd);
        mSubmitBtn = findViewById(R.id.done);
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Compares the values cached by the last checkInputValidate call rather than
                // re-reading the views; for example "123456" against "123457" shows the mismatch
                // toast and sends nothing.
                if (!TextUtils.equals(mNewPwd, mRepeatPwd)) {
                    ToastAndDialog.makeNegativeToast(PayPasswordModifyActivity.this,
                            "两次输入的新密码不一致，请重新输入").show();
                } else {
                    resetPwd();
                }
            }
        });

        forgetView = findViewById(R.id.forget_pay_pwd);
        forgetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                PayPwdResetActivity.launch(PayPasswordModifyActivity.this);
            }
        });
    }

    /**
     * The repeat entry is never sent; it is only compared locally before this method is reached.
     */
    private void resetPwd() {
        String url = Constants.MODIFY_PAY_PWD;
        mTask = new EncryptHttpTask(url, url, new HttpCallBack() {
            @Override
            public void onSuccess(String url, JSONObject json){
                if(PayPasswordModifyActivity.this == null){
                    return;
                }
                hideWaitingDialog();
                PayPasswordModifyActivity.this.hideWaitingDialog();
                ToastAndDialog.makePositiveToast(QsbkApp.mContext, "修改支付密码成功", Integer.valueOf(0)).show();
                PayPasswordModifyActivity.this.finish();
            }

            @Override
            public void onFailure(String url,String message){
                hideWaitingDialog();
                ToastAndDialog.makeNegativeToast(QsbkApp.mContext, message, Integer.valueOf(0)).show();
            }
        });

        // Parameters must be attached before the task executes, and the dialog is shown in the
        // same UI-thread turn so it is up before either callback can dismiss it.
        mTask.setMapParams(getParams_2());
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        showWaitingDialog(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three views must already be bound by init once super.onCreate returns, or these
        // calls would dereference null.
        mOldPayPwdView.addTextChangedListener(inputCheckListener);
        mNewPayPwdView.addTextChangedListener(inputCheckListener);
        mRepeatPwdView.addTextChangedListener(inputCheckListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mOldPayPwdView.removeTextChangedListener(inputCheckListener);
        mNewPayPwdView.removeTextChangedListener(inputCheckListener);
        mRepeatPwdView.removeTextChangedListener(inputCheckListener);
        // A request may still be running when the screen is destroyed, so it is cancelled here.
        if(mTask != null){
            mTask.cancel(true);
        }
    }

    HttpTask mTask;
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

    String mOldPwd;
    String mNewPwd;
    String mRepeatPwd;

    /**
     * Values are trimmed before counting, so " 12345 " becomes "12345", has length 5 and keeps the
     * button disabled, while "123456" in all three fields enables it.
     */
    private void checkInputValidate() {
        mOldPwd = mOldPayPwdView.getText().toString().trim();
        mNewPwd = mNewPayPwdView.getText().toString().trim();
        mRepeatPwd = mRepeatPwdView.getText().toString().trim();
        if(TextUtils.isEmpty(mOldPwd) || TextUtils.isEmpty(mNewPwd) || TextUtils.isEmpty(mRepeatPwd)
                || mOldPwd.length() != 6 || mNewPwd.length() != 6 || mRepeatPwd.length() != 6){
            mSubmitBtn.setEnabled(false);
        } else {
            mSubmitBtn.setEnabled(true);
        }
    }

    ProgressDialog mLoadingProgressDialog;

    /**
     * The dialog is created on the first call and reused after that; setCancelable is applied on
     * every call so the latest argument wins, and the false passed here stops Back from dismissing
     * it mid-request.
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
     * Sends only the old and new passwords, as last cached by checkInputValidate.
     */
    public Map<String, Object> getParams_2(){
        Map<String, Object> map = new HashMap<>();
        map.put("old_password", mOldPwd);
        map.put("new_password", mNewPwd);

        return map;
    }
}
