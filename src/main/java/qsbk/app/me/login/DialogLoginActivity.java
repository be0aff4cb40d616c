/*
 * The screen logs in with the base class's name and password fields only, posting them to LOGIN.
 * Besides the plain launcher, two launchers start it for a result, so an activity or a fragment
 * can learn of the login through RESULT_OK. Unlike ActionBarLoginActivity, it shows errors as a
 * toast and, on success, only calls handleToken and opens targetClass, with no login broadcast or
 * IM settings sync.
 */
package qsbk.app.me.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.common.http.HttpCallBack;
import qsbk.app.common.http.HttpTask;
import qsbk.app.utils.ToastAndDialog;

/**
 * Login by account name and password. The answer ({"user": {...}, "token": ...}) becomes the
 * logged-in user; then the target screen, if one was given, is opened and RESULT_OK returned.
 */
public class DialogLoginActivity extends ActionBarLoginRegisterBaseActivity {

    private Button mLoginButton;

    public static void launch(Context context) {
        Intent intent = new Intent(context, DialogLoginActivity.class);
        // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start one.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launchForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, DialogLoginActivity.class), requestCode);
    }

    public static void launchForResult(Fragment fragment, int requestCode) {
        // Started from the fragment, the result comes back to the fragment's onActivityResult
        // rather than only to its activity.
        fragment.startActivityForResult(new Intent(fragment.getContext(), DialogLoginActivity.class), requestCode);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_dialog_login;
    }

    @Override
    protected String getCustomTitle() {
        return "登录";
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        mLoginButton = findViewById(R.id.login);
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // Validation is left to the base class; on a failed check the request is not sent.
        if (!checkUserNameAndPasswd()) {
            return;
        }
        hideSoftInputFromWindow();
        cacheUserNameAndPasswd();
        // The button stays disabled until onFailure re-enables it, so a second tap cannot send the
        // request again.
        mLoginButton.setEnabled(false);
        HttpTask task = new HttpTask(Constants.LOGIN, new HttpCallBack() {
            @Override
            public void onSuccess(String flag, JSONObject json) {
                // The whole answer is kept in the base class's response field before the user
                // object is checked.
                response = json;
                JSONObject user = json.optJSONObject("user");
                // An answer without "user" is handled as a failure, bringing the button back and
                // showing the toast.
                if (user == null) {
                    onFailure(flag, "登录失败，请重试");
                    return;
                }
                handleToken(json, json.optString("token"));
                if (targetClass != null) {
                    startActivity(new Intent(DialogLoginActivity.this, targetClass));
                }
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String flag, String errMsg) {
                mLoginButton.setEnabled(true);
                // The server's message is shown as it is; a null or empty one is passed on to the
                // toast unchanged.
                ToastAndDialog.makeNegativeToast(QsbkApp.mContext, errMsg, Toast.LENGTH_SHORT).show();
            }
        });
        // getParams_2 from the base class supplies the name and password parameters.
        task.setMapParams(getParams_2());
        task.execute();
    }
}
