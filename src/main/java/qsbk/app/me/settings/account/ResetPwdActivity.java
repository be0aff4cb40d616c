/*
 * Android screen that resets the account password using a phone verification code. Each edit to
 * the three fields runs checkInputValidate, which caches the trimmed phone, code and password and
 * enables submit only when the required ones are non-empty; a logged-in user needs no phone
 * number. The captcha button starts a countdown and requests a code, and a failed request stops
 * the countdown. Submit sends the cached values, shows a blocking dialog, and on success stores
 * any returned token for the logged-in user and closes the screen. onDestroy cancels both requests
 * and detaches the watchers.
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
import qsbk.app.common.http.HttpTask;
import qsbk.app.common.widget.CaptchaButton;
import qsbk.app.core.AsyncTask;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.UIHelper;

public class ResetPwdActivity extends BaseActionBarActivity {

    /**
     * Passed to startCountDown with COUT_DOWN as its interval and total in milliseconds; onTick
     * divides the remaining millis by 1000, so 45000 shows as "45秒".
     */
    private static final int COUNT_INTERVAL = 1000;
	private static final int COUT_DOWN = 60000;
	/**
	 * Snapshot refreshed by checkInputValidate on every text change; resetPWD sends these fields,
	 * not the current view text.
	 */
	String mPhoneNum;
    String mVerifyCode;
    String mPassword;
    CaptchaButton mCaptchaButton;
    EditText mPhoneNumText;
    EditText mCodeText;
    EditText mPwdText;

    Button mSubmitBtn;
    
	ProgressDialog mLoadingProgressDialog;
	
	HttpTask mTask;
	
	View mOldPhoneContainer;
	TextView mOldPhoneView;
	
	EncryptHttpTask mGetCodeTask;

	/**
	 * True from a captcha click until onFinish or a failed code request; while set, the phone
	 * watcher keeps the captcha button disabled.
	 */
	boolean mCountingDown;

    /**
     * Attached to all three fields so any edit re-evaluates the submit button.
     */
    TextWatcher mInputCheckListener = new TextWatcher(){
        @Override
        public void afterTextChanged(Editable s) {
            checkInputValidate();
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };


    TextWatcher mPhoneNumCheckListener = new TextWatcher(){
		@Override
		public void afterTextChanged(Editable s) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// 判断手机号有效性
			if(mCountingDown || (!QsbkApp.isUserLogin() && !isValidPhoneNum(mPhoneNumText.getText().toString().trim()))){
				mCaptchaButton.setEnabled(false);
			}else{
				mCaptchaButton.setEnabled(true);
			}
		}
	};

    public static void launch(Activity activity){
        Intent intent = new Intent(activity, ResetPwdActivity.class);
        activity.startActivity(intent);
    }

    @Override
	protected String getCustomTitle() {
		return getString(R.string.rest_pwd);
	}
    
    @Override
	protected void init(Bundle savedInstanceState) {
		mOldPhoneContainer = findViewById(R.id.old_phone_container);
		mOldPhoneView = findViewById(R.id.old_phone);
		mCaptchaButton = findViewById(R.id.get_code);
		mPhoneNumText =findViewById(R.id.phone);
		mCodeText = findViewById(R.id.captcha);
		mPwdText = findViewById(R.id.pwd);
		mSubmitBtn = findViewById(R.id.bind);
		
		mCodeText.addTextChangedListener(mInputCheckListener);
		mPhoneNumText.addTextChangedListener(mInputCheckListener);
		mPwdText.addTextChangedListener(mInputCheckListener);	
		mPhoneNumText.addTextChangedListener(mPhoneNumCheckListener);
		
		mCaptchaButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// Set before disabling so a phone edit during the countdown cannot re-enable the
				// button through mPhoneNumCheckListener.
				mCountingDown = true;
				mCaptchaButton.startCountDown(COUT_DOWN, COUNT_INTERVAL);
				mCaptchaButton.setEnabled(false);
				getVerifyCode();
			}
		});
		
		mCaptchaButton.setOnTickListener(new CaptchaButton.OnTickListener(){
			@Override
			public void onTick(CaptchaButton btn, long millis) {
				btn.setText(millis/1000 +"秒");
			}
			@Override
			public void onFinish(CaptchaButton btn) {
				mCountingDown = false;
				btn.setEnabled(true);
				btn.setText(getString(R.string.get_verify_code));
			}
		});
		
		// Guests start disabled because the phone watcher only runs on edits and the field starts
		// empty.
		mCaptchaButton.setEnabled(QsbkApp.isUserLogin());
		mSubmitBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				resetPWD();	
			}
		});
		
		// Logged-in users get the phone input hidden, and the bound phone is shown only if the
		// account has one.
		int phoneVisibility = QsbkApp.isUserLogin() ? View.GONE : View.VISIBLE;
		mPhoneNumText.setVisibility(phoneVisibility);
		VdsAgent.onSetViewVisibility(mPhoneNumText, phoneVisibility);
		int oldPhoneVisibility = QsbkApp.isUserLogin() && QsbkApp.getLoginUserInfo().hasPhone() ? View.VISIBLE : View.GONE;
		mOldPhoneContainer.setVisibility(oldPhoneVisibility);
		VdsAgent.onSetViewVisibility(mOldPhoneContainer, oldPhoneVisibility);
		if (QsbkApp.isUserLogin() && QsbkApp.getLoginUserInfo().hasPhone()) {
			mOldPhoneView.setText(QsbkApp.getLoginUserInfo().phone);
		}
	}
    
    private void resetPWD(){
    	String url = Constants.RESET_PWD;
    	Map<String, Object> map = new HashMap<String, Object>();
    	map.put("phone", mPhoneNum);
    	map.put("code", mVerifyCode);
    	map.put("password", mPassword);
    	
    	// The URL doubles as the request tag passed back to the callbacks.
    	mTask = new EncryptHttpTask(url, url, new HttpCallBack(){
			@Override
			public void onFailure(String tag, String msg) {
				hideWaitingDialog();
				ToastAndDialog.makeNegativeToast(QsbkApp.mContext, msg, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(String tag, JSONObject response) {
				// The token is optional; when present and a user is logged in, it replaces the
				// in-memory token and the user is persisted locally.
				String token = response.optString("token", null);
				if(!TextUtils.isEmpty(token) && QsbkApp.isUserLogin()){
					QsbkApp.getLoginUserInfo().token = token;
					QsbkApp.getInstance().setCurrentUserToLocal();
				}
				if (ResetPwdActivity.this == null) {
					return;
				}
				ToastAndDialog.makePositiveToast(QsbkApp.mContext, "密码重置成功", Toast.LENGTH_SHORT).show();
				UIHelper.hideKeyboard(ResetPwdActivity.this);
                ResetPwdActivity.this.finish();
                hideWaitingDialog();
			}
    	});
    	mTask.setMapParams(map);
    	mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    	// Shown after the request starts and not cancelable, so the user cannot dismiss it while
    	// the reset is pending.
    	showWaitingDialog(false);    	
    }
    
    private void showWaitingDialog(boolean cancelable){
		// Created once and reused; setCancelable is reapplied each time because the cached dialog
		// keeps its earlier setting.
		if(mLoadingProgressDialog == null)
			mLoadingProgressDialog = ProgressDialog.show(this, null, "请稍候...", true, cancelable);
		mLoadingProgressDialog.setCancelable(cancelable);
		mLoadingProgressDialog.show();
		VdsAgent.showDialog(mLoadingProgressDialog);
	}
    
    private void hideWaitingDialog(){
		if(mLoadingProgressDialog == null)
			return;
		mLoadingProgressDialog.dismiss();
	}
    
    private void checkInputValidate(){
    	mPhoneNum = mPhoneNumText.getText().toString().trim();
    	mVerifyCode = mCodeText.getText().toString().trim();
    	mPassword = mPwdText.getText().toString().trim();
    	// For example, a logged-in user with code "1234" and password "abc" enables submit even
    	// though mPhoneNum is "".
    	if( ((QsbkApp.isUserLogin() || isValidPhoneNum(mPhoneNum))
		        && isValidVerifyCode(mVerifyCode) && isValidPwd(mPassword))){
			mSubmitBtn.setEnabled(true);
		}else{
			mSubmitBtn.setEnabled(false);
        }
	}
	
	/**
	 * Like the two validators below, this only requires a non-empty trimmed value, with no format
	 * or length check.
	 */
	private boolean isValidPhoneNum(String value) {
		return !TextUtils.isEmpty(value);
	}
	
	private boolean isValidVerifyCode(String value){
		return !TextUtils.isEmpty(value);
	}
	
	private boolean isValidPwd(String value){
		return !TextUtils.isEmpty(value);
	}
	
	private void getVerifyCode(){
		String url = Constants.GET_CODE;
		mGetCodeTask = new EncryptHttpTask(url, url, new HttpCallBack(){
			@Override
			public void onFailure(String tag, String msg) {
				// Clearing the flag lets the phone watcher re-enable the captcha button on the
				// next phone edit.
				mCaptchaButton.stopCountDown();
				mCountingDown = false;
				ToastAndDialog.makeNegativeToast(QsbkApp.mContext, msg, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(String tag, JSONObject response) {
			}
		});
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("purpose", "reset_password");
		// Read straight from the field; for a logged-in user this is the hidden field's text.
		params.put("phone", mPhoneNumText.getText().toString().trim());
		mGetCodeTask.setMapParams(params);
		mGetCodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

    @Override
    public void finish() {
        // Hides the keyboard on every finish, including the one after a successful reset.
        UIHelper.hideKeyboard(this);
        super.finish();
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests still pending when the screen is destroyed.
		if(mTask != null)
			mTask.cancel(true);
		if(mGetCodeTask != null)
			mGetCodeTask.cancel(true);
		
		// Detaches the watchers added in init, which covers all four registrations.
		mCodeText.removeTextChangedListener(mInputCheckListener);
		mPhoneNumText.removeTextChangedListener(mInputCheckListener);
		mPwdText.removeTextChangedListener(mInputCheckListener);
		mPhoneNumText.removeTextChangedListener(mPhoneNumCheckListener);
	}
    

    @Override
    protected boolean needNewActionBar() {
        return true;
    }

	@Override
	protected int getContentViewId() {
		return R.layout.activity_reset_pwd;
	}
}
