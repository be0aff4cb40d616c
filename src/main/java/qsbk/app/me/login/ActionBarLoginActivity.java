/*
 * The login screen switches between two modes with mPasswordMode: phone number and SMS code, the
 * default, or phone or user name with a password. updateMode rewrites the hints, the password
 * field's input type, the code button and the switch label to match. login() posts the base
 * class's userName and passwd fields to the endpoint and with the parameters of the current mode.
 * The WeChat button runs WXAuthHelper and then wxLogin on a background thread. Each successful
 * path ends in onLoggedIn, which stores the token, syncs IM notification settings, broadcasts
 * "action_q_login", opens targetClass if set and returns RESULT_OK.
 */
package qsbk.app.me.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import java.util.HashMap;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.FillUserDataActivity;
import qsbk.app.common.http.EncryptHttpTask;
import qsbk.app.common.http.HttpCallBack;
import qsbk.app.common.http.HttpTask;
import qsbk.app.common.widget.CaptchaButton;
import qsbk.app.im.IMNotifyManager;
import qsbk.app.me.settings.account.FindPasswordActivity;
import qsbk.app.utils.HttpClient;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.wxapi.WXAuthHelper;

/**
 * The account login screen: phone number and SMS code by default, or login name and password.
 * WeChat sign-in goes through WXAuthHelper; QQ and Weibo are not available here and answer "cancelled".
 */
public class ActionBarLoginActivity extends ActionBarLoginRegisterBaseActivity {

    private static final String KEY_PASSWORD_MODE = "password_mode";
    /**
     * After a code is requested the button stays locked for 60 seconds before the next request.
     */
    private static final long COUNT_DOWN_TIME = 60 * 1000;

    private boolean mPasswordMode;
    private Button mLoginButton;
    private CaptchaButton mCaptchaButton;
    private TextView mSwitchMode;

    public static void launch(Context context) {
        launch(context, false);
    }

    public static void launch(Context context, boolean passwordMode) {
        Intent intent = new Intent(context, ActionBarLoginActivity.class);
        intent.putExtra(KEY_PASSWORD_MODE, passwordMode);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void showErrorDialog(Context context, String message) {
        // Nothing is shown for a null context or an activity that is already finishing, so no
        // dialog is put over a window that is going away.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("登录失败")
                .setMessage(TextUtils.isEmpty(message) ? "登录失败，请重试" : message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_login;
    }

    @Override
    protected String getCustomTitle() {
        return "登录";
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        mPasswordMode = getIntent().getBooleanExtra(KEY_PASSWORD_MODE, false);
        mLoginButton = findViewById(R.id.login);
        mCaptchaButton = findViewById(R.id.get_code);
        mSwitchMode = findViewById(R.id.switch_login_mode);
        // Started with is_double_login set, the screen first shows a long toast telling the user
        // to log in again because the account was used on another device.
        if (getIntent().getBooleanExtra("is_double_login", false)) {
            ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "你的账号已在其他设备登录，请重新登录", Toast.LENGTH_LONG).show();
        }
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        mSwitchMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPasswordMode = !mPasswordMode;
                // The field is cleared on switching because a code and a password are not the same
                // kind of input.
                passwd.setText("");
                updateMode();
            }
        });
        findViewById(R.id.forget_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActionBarLoginActivity.this, FindPasswordActivity.class));
            }
        });
        View.OnClickListener thirdParty = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "第三方登录已取消", Toast.LENGTH_SHORT).show();
            }
        };
        findViewById(R.id.login_qq).setOnClickListener(thirdParty);
        findViewById(R.id.login_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WXAuthHelper.getInstance(ActionBarLoginActivity.this).startAuth(new WXAuthHelper.OnWXAuthListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(WXAuthHelper.WXAuthToken token) {
                        wxLogin(token);
                    }

                    @Override
                    public void onError(WXAuthHelper.WXAuthException e) {
                        ToastAndDialog.makeNegativeToast(QsbkApp.mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        findViewById(R.id.login_weibo).setOnClickListener(thirdParty);
        mCaptchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCode();
            }
        });
        mCaptchaButton.setOnTickListener(new CaptchaButton.OnTickListener() {
            @Override
            public void onTick(CaptchaButton button, long millisUntilFinished) {
                // Each tick disables the button again and shows whole seconds, cut down: 59,600 ms
                // left shows "59秒".
                button.setEnabled(false);
                button.setText((millisUntilFinished / 1000) + "秒");
            }

            @Override
            public void onFinish(CaptchaButton button) {
                button.setEnabled(true);
                button.setText(R.string.get_verify_code);
            }
        });
        // The first call applies the mode from the launch intent before the user sees the form.
        updateMode();
    }

    private void updateMode() {
        mCaptchaButton.setVisibility(mPasswordMode ? View.GONE : View.VISIBLE);
        userName.setHint(mPasswordMode ? "手机号/用户名" : "手机号");
        passwd.setHint(mPasswordMode ? "密码" : "验证码");
        passwd.setInputType(mPasswordMode ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_NUMBER);
        mSwitchMode.setText(mPasswordMode ? "手机验证码登录" : "密码登录");
    }

    private void getCode() {
        // Blanks are removed, so a number typed in groups with spaces still has 11 characters.
        String mobile = userName.getText().toString().trim().replace(" ", "");
        // Only the length is checked here, not that every character is a digit.
        if (mobile.length() != 11) {
            ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        // The countdown starts before the request so the button cannot be pressed twice; onFailure
        // stops it so the user can ask again at once.
        mCaptchaButton.startCountDown(COUNT_DOWN_TIME, 1000);
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("purpose", "login");
        EncryptHttpTask task = new EncryptHttpTask(Constants.GET_CODE, new HttpCallBack() {
            @Override
            public void onSuccess(String flag, JSONObject json) {
                ToastAndDialog.makePositiveToast(QsbkApp.mContext, "验证码已发送", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String flag, String errMsg) {
                mCaptchaButton.stopCountDown();
                ToastAndDialog.makeNegativeToast(QsbkApp.mContext, errMsg, Toast.LENGTH_SHORT).show();
            }
        });
        task.setMapParams(params);
        task.execute();
    }

    private void login() {
        if (!checkUserNameAndPasswd()) {
            return;
        }
        hideSoftInputFromWindow();
        cacheUserNameAndPasswd();
        // The button stays disabled until onFailure re-enables it; a success finishes the activity
        // instead.
        mLoginButton.setEnabled(false);
        HttpTask task = new HttpTask(mPasswordMode ? Constants.LOGIN : Constants.PHONE_LOGIN, new HttpCallBack() {
            @Override
            public void onSuccess(String flag, JSONObject json) {
                // The whole answer is kept in the base class's response field before it is
                // checked.
                response = json;
                // An answer without a "user" object goes through onFailure, so the button comes
                // back and the error dialog is shown.
                if (json.optJSONObject("user") == null) {
                    onFailure(flag, "登录失败，请重试");
                    return;
                }
                onLoggedIn(json);
            }

            @Override
            public void onFailure(String flag, String errMsg) {
                mLoginButton.setEnabled(true);
                showErrorDialog(ActionBarLoginActivity.this, errMsg);
            }
        });
        // The parameter set follows the mode, like the endpoint above, so both must change
        // together.
        task.setMapParams(mPasswordMode ? getParams_2() : getPhoneLoginParams());
        task.execute();
    }

    private void onLoggedIn(JSONObject json) {
        // handleToken from the base class gets the whole answer along with its token.
        handleToken(json, json.optString("token"));
        IMNotifyManager.getSettingFromCloud();
        LocalBroadcastManager.getInstance(QsbkApp.mContext).sendBroadcast(new Intent("action_q_login"));
        // The greeting reads the logged-in user's name only after handleToken has run.
        ToastAndDialog.makePositiveToast(QsbkApp.mContext,
                String.format("欢迎回来，%s", QsbkApp.getLoginUserInfo().userName), Toast.LENGTH_SHORT).show();
        // targetClass, set in the base class, is the screen to open after a login; without it the
        // screen just closes with RESULT_OK.
        if (targetClass != null) {
            startActivity(new Intent(ActionBarLoginActivity.this, targetClass));
        }
        setResult(Activity.RESULT_OK);
        finish();
    }

    /** The server logs in the WeChat user it knows by the code; a new one (114) names himself first. */
    private void wxLogin(final WXAuthHelper.WXAuthToken token) {
        final HashMap<String, Object> params = new HashMap<>();
        params.put("sns", "wx");
        params.put("token", token.token);
        params.put("expires_in", String.valueOf(token.expiresIn));
        // HttpClient.post returns the body directly, so the request runs on its own thread rather
        // than the UI thread.
        new Thread("qbk-LoginAct-wx") {
            @Override
            public void run() {
                JSONObject json = null;
                // Any failure, a bad JSON body included, leaves json null, which ends in the error
                // dialog with the generic text.
                try {
                    json = new JSONObject(HttpClient.getIntentce().post(Constants.THIRDPARTY_LOGIN, params));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final JSONObject result = json;
                // The answer is handled on the UI thread because every branch touches windows or
                // starts activities.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // optInt defaults to -1 here so that an answer without "err" is not taken
                        // as success.
                        if (result != null && result.optInt("err", -1) == 0) {
                            onLoggedIn(result);
                        } else if (result != null && result.optInt("err") == 114) {
                            // The WeChat token and expiry are handed on to FillUserDataActivity,
                            // and this screen finishes so Back does not return to it.
                            startActivity(new Intent(ActionBarLoginActivity.this, FillUserDataActivity.class).putExtra("type", "wx")
                                    .putExtra("token", token.token).putExtra("expires_in", String.valueOf(token.expiresIn)));
                            finish();
                        } else {
                            // A null result gives a null message, which showErrorDialog turns into
                            // its generic text.
                            showErrorDialog(ActionBarLoginActivity.this, result == null ? null : result.optString("err_msg"));
                        }
                    }
                });
            }
        }.start();
    }
}
