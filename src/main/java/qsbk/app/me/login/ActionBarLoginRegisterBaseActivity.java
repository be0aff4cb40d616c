/*
 * Abstract base for the login and register screens. It reads a "targetClass" extra before the
 * superclass's onCreate runs. Then init binds the user name and password fields, moves focus from
 * name to password on Next or Enter, refills the cached login name when the "wrongType" extra is
 * VERIFY_FAILED, and hides both fields from GrowingIO view tracking. Subclasses get shared helpers
 * to validate input, build request maps and store the returned user. cacheUserNameAndPasswd writes
 * the name under "loginName", the same key init reads back.
 */
package qsbk.app.me.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.collection.GrowingIO;

import java.util.HashMap;

import org.json.JSONObject;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.utils.HttpUtils;
import qsbk.app.utils.LogUtil;
import qsbk.app.utils.SharePreferenceUtils;
import qsbk.app.utils.ToastAndDialog;

public abstract class ActionBarLoginRegisterBaseActivity extends BaseActionBarActivity {
    /**
     * The initializer runs at construction, so this is the activity itself, used as the Context
     * for the network check and the toast.
     */
    protected Context _mContext = this;
    protected JSONObject response = null;
    /**
     * Null when the intent has no "targetClass" extra.
     */
    protected Class<?> targetClass = null;
    protected EditText userName;
    protected EditText passwd;
    /**
     * Compared against the intent's "wrongType" string extra in init.
     */
    static final String VERIFY_FAILED = "VERIFY_FAILED";

    /**
     * 记录user信息到QsbkApp
     *
     * @param userInfo
     */
    public void handleToken(JSONObject userInfo, String token) {
        // With no user info nothing is stored, and the token is dropped too.
        if (userInfo == null) {
            return;
        }
        QsbkApp.getInstance().updateCurrentUserInfo(userInfo, token);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Set before super.onCreate so it is already filled when the superclass's startup code
        // runs. A missing extra leaves null, and an extra that is not a Class throws
        // ClassCastException here.
        targetClass = (Class<?>) intent.getSerializableExtra("targetClass");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The base getCustomTitle returns null, so subclasses override it to get a real title.
        setTitle(getCustomTitle());

        userName = findViewById(R.id.userName);
        userName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // IME actions may arrive with a null event, hence the check; Enter from a hardware
                // key is matched through the key code instead.
                if (actionId == EditorInfo.IME_ACTION_NEXT || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // passwd is assigned just below, but this runs only on a later key action, by
                    // which time it is set.
                    passwd.requestFocus();
                    return true;
                }

                return false;
            }
        });
        passwd = findViewById(R.id.passwd);

        // Calling equals on the constant keeps a missing extra from throwing.
        if (VERIFY_FAILED.equals(getIntent().getStringExtra("wrongType"))) {
            String username = SharePreferenceUtils.getSharePreferencesValue("loginName");
            userName.setText(username);
        }
        GrowingIO.ignoredView(passwd);
        GrowingIO.ignoredView(userName);

    }


    @Override
    protected String getCustomTitle() {
        return null;
    }

    private String getUserName() {
        // All spaces are removed, not only the ends, so " 138 0000 " becomes "1380000".
        return userName.getText().toString().trim()
                .replace(" ", "");
    }

    private String getPassword() {
        // Only the ends are trimmed; inner spaces stay part of the password.
        return passwd.getText().toString().trim();
    }

    /**
     * cache username
     */
    protected void cacheUserNameAndPasswd() {
        // Only the cleaned name is persisted; the password is not written.
        SharePreferenceUtils.setSharePreferencesValue("loginName", getUserName());
    }

    private void shakeView(View view) {
        // The shake goes on the id_input_group container, whichever view is passed. If the layout
        // has no such container, nothing happens.
        View forget = findViewById(R.id.id_input_group);
        if (forget != null) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            forget.setAnimation(shake);
            forget.requestLayout();
        }
    }

    protected boolean checkUserNameAndPasswd() {
        // Checks run in order network, name, password, and the first failure returns false. Only
        // the network failure shows a toast; the others shake the input group.
        if (!HttpUtils
                .isNetworkConnected(_mContext)) {
            Toast toast = ToastAndDialog
                    .makeNegativeToast(_mContext,
                            _mContext
                                    .getResources()
                                    .getString(
                                            R.string.network_not_connected));
            toast.show();
            LogUtil.d("network");
            return false;
        }
        String nameText = userName.getText().toString().trim().replace(" ", "");
        // A name made only of spaces is empty after removal, so it fails here.
        if (nameText.equals("")) {
            shakeView(userName);
            LogUtil.d("name");
            return false;
        }

        String pwText = passwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwText)) {
            shakeView(passwd);
            return false;
        }


        return true;
    }

    /**
     * 隐藏软件盘
     */
    protected void hideSoftInputFromWindow() {
        // With no focused view there is no window token to close the keyboard against.
        if (getCurrentFocus() == null) {
            return;
        }
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
    }


    protected HashMap<String, Object> getParams_2() {
        HashMap<String, Object> params = new HashMap<>();
        // Here the login is only trimmed, unlike getUserName, so inner spaces reach the request.
        params.put("login", userName.getText().toString().trim());
        params.put("pass", passwd.getText().toString().trim());
        return params;
    }

    //手机号注册会出现空格
    protected HashMap<String, Object> getPhoneLoginParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile", userName.getText().toString().trim().replace(" ", ""));
        // The verification code is read from the password field.
        params.put("code", passwd.getText().toString().trim());
        return params;
    }
}
