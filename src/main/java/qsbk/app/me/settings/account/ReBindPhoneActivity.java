/*
 * Verifies the signed-in user's current phone with an SMS code and hands the server's "secret"
 * back to the calling activity. init shows the stored phone number. The captcha button requests a
 * code with purpose "unbind_phone" and runs a countdown, and the submit button sends the typed
 * code with the same purpose to the verify endpoint. On success the "secret" is returned in the
 * result Intent with RESULT_OK. Both requests run as EncryptHttpTask on the thread-pool executor
 * and are cancelled in onDestroy. Submit is enabled only while the trimmed code is non-empty.
 */
package qsbk.app.me.settings.account;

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
import android.widget.Toast;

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

public class ReBindPhoneActivity extends BaseActionBarActivity {
    EditText mCodeText;
    CaptchaButton mCaptchaButton;
    TextView mPhoneNumView;
    Button mSubmitButton;

    ProgressDialog mLoadingProgressDialog;

    EncryptHttpTask mBindNewTask;
    EncryptHttpTask mGetCodeTask;
    
    /**
     * The caller gets RESULT_OK and a "secret" extra in onActivityResult only when verification
     * succeeds.
     */
    public static void launchForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ReBindPhoneActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        
        // With no logged-in user there is no phone to verify. Returning here leaves the view
        // fields null, which is why onDestroy checks them.
        if(!QsbkApp.isUserLogin()) {
            finish();
            return;
        }
        
        mCodeText = findViewById(R.id.verify_code);
        mCaptchaButton = findViewById(R.id.get_code);
        mPhoneNumView = findViewById(R.id.phone);
        mSubmitButton = findViewById(R.id.submit);
        
        mCodeText.addTextChangedListener(inputCheckListener);
        mCaptchaButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                getCode();
                // The countdown starts together with the request, and getCode's failure callback
                // stops it so the user can retry at once.
                mCaptchaButton.startCountDown(COUNT_DOWN_TIME, COUNT_DOWN_INTERVAL);
            }
        });
        
        mCaptchaButton.setOnTickListener(new CaptchaButton.OnTickListener() {
            
            @Override
            public void onTick(CaptchaButton button, long millisUntilFinished) {
                button.setEnabled(false);
                // Integer division of the remaining milliseconds: 59400 ms shows "59秒".
                button.setText((millisUntilFinished / 1000) + "秒");
            }
            
            @Override
            public void onFinish(CaptchaButton button) {
                button.setEnabled(true);
                // When the countdown ends, the button is re-enabled and gets its original label
                // back.
                button.setText(R.string.get_verify_code);
            }
        });

        mPhoneNumView.setText(QsbkApp.getLoginUserInfo().phone);
        
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                bindNewPhone();
            }
        });
    }

    @Override
    public void finish() {
        UIHelper.hideKeyboard(this);
        super.finish();
    }

    @Override
    protected boolean needNewActionBar() {
        return true;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_rebind_phone;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These fields stay null when init returned early, and each task is null until its request
        // is first sent.
        if(mCodeText != null){
            mCodeText.removeTextChangedListener(inputCheckListener);
        }
        if(mBindNewTask != null) {
            mBindNewTask.cancel(false);
        }
        if(mGetCodeTask != null) {
            mGetCodeTask.cancel(false);
        }
    }
    
    /**
     * Both checkInputValidate and bindNewPhone write the trimmed code here.
     */
    private String mVerifyCode;
    private void bindNewPhone() {
        final String url = Constants.VERIFY_CODE;
        mVerifyCode = mCodeText.getText().toString().trim();
        
        HashMap<String, Object> maps = new HashMap<>();
        // Uses the same purpose value that getCode sends when requesting the code.
        maps.put("purpose", "unbind_phone");
        maps.put("code", mVerifyCode);

        mBindNewTask = new EncryptHttpTask(url, url, new HttpCallBack() {

            @Override
            public void onSuccess(String actionName, JSONObject response) {
                try {
                    // optString returns an empty string when "secret" is absent, so the result is
                    // still RESULT_OK in that case.
                    String secret = response.optString("secret");
                    Intent intent = new Intent();
                    intent.putExtra("secret", secret);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "数据解析错误", Toast.LENGTH_SHORT).show();
                }
                // The waiting dialog is hidden after both success and failure.
                hideWaitingDialog();
            }

            @Override
            public void onFailure(String actionName, String error) {
                ToastAndDialog.makeNegativeToast(QsbkApp.mContext, error, Toast.LENGTH_SHORT).show();
                hideWaitingDialog();
            }
        });

        mBindNewTask.setMapParams(maps);
        mBindNewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        // Shown as not cancelable, so the user cannot back out while the verify request is in
        // flight.
        showWaitingDialog(false);
    }

    
    public void getCode() {
        String url = Constants.GET_CODE;
        mGetCodeTask = new EncryptHttpTask(url, url, new HttpCallBack() {
            
            // Success needs no action; the countdown keeps running.
            @Override
            public void onSuccess(String actionName, JSONObject response) {
            }
            
            @Override
            public void onFailure(String actionName, String error) {
                mCaptchaButton.stopCountDown();
                ToastAndDialog.makeNegativeToast(QsbkApp.mContext, error, Toast.LENGTH_SHORT).show();
            }
        });
        
        Map<String, Object> maps = new HashMap<>();
        maps.put("purpose", "unbind_phone");
        
        mGetCodeTask.setMapParams(maps);
        mGetCodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    private void showWaitingDialog(boolean cancelable) {
        // The dialog is created once and reused. Later calls only update the cancelable flag and
        // show it again.
        if (mLoadingProgressDialog == null) {
            mLoadingProgressDialog = ProgressDialog.show(this, null, "请稍候...", true, cancelable);
        }
        mLoadingProgressDialog.setCancelable(cancelable);
        mLoadingProgressDialog.show();
        VdsAgent.showDialog(mLoadingProgressDialog);
    }

    private void hideWaitingDialog() {
        // Does nothing if the dialog was never shown.
        if (mLoadingProgressDialog == null) {
            return;
        }
        mLoadingProgressDialog.dismiss();
    }
    
    /**
     * Runs after every edit. Whitespace-only input trims to empty, which keeps submit disabled.
     */
    private void checkInputValidate() {
        mVerifyCode = mCodeText.getText().toString().trim();
        mSubmitButton.setEnabled(!TextUtils.isEmpty(mVerifyCode));
    }
    TextWatcher inputCheckListener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            checkInputValidate();
        }
    };

    /**
     * A 60000 ms countdown with 1000 ms ticks gives about one label update per second for a
     * minute.
     */
    private long COUNT_DOWN_TIME = 60000;
    private long COUNT_DOWN_INTERVAL = 1000;

    @Override
    protected String getCustomTitle() {
        return getString(R.string.bind_phone);
    }
}
