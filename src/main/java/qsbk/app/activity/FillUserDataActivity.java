/*
 * Registers an account after a third-party sign-in. The screen reads a nickname and sends it with
 * the sign-in extras to the third-party login endpoint. On a reply carrying a user, it stores the
 * session and finishes with RESULT_OK. The submit button stays disabled while a request is in
 * flight and is enabled again only on failure.
 */
package qsbk.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;

import java.util.HashMap;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.common.http.HttpCallBack;
import qsbk.app.common.http.HttpTask;
import qsbk.app.utils.ToastAndDialog;

/**
 * After a third-party sign-in the server did not know ("type", "token", "expires_in", "openid" or
 * "uid"), asks for a nickname and registers the account with it.
 */
public class FillUserDataActivity extends BaseActionBarActivity {

    private EditText mName;
    private Button mSubmit;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_fill_user_data;
    }

    @Override
    protected CharSequence getCustomTitle() {
        return "完善资料";
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mName = findViewById(R.id.userName);
        mSubmit = findViewById(R.id.submit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String name = mName.getText().toString().trim();
        // The name is trimmed first, so input of only spaces counts as empty and nothing is sent.
        if (TextUtils.isEmpty(name)) {
            ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "请输入昵称", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("sns", getIntent().getStringExtra("type"));
        params.put("token", getIntent().getStringExtra("token"));
        params.put("expires_in", getIntent().getStringExtra("expires_in"));
        // Only one of openid and uid is sent: openid whenever that extra is present, even if it
        // holds null, and uid otherwise.
        if (getIntent().hasExtra("openid")) {
            params.put("openid", getIntent().getStringExtra("openid"));
        } else {
            params.put("uid", getIntent().getStringExtra("uid"));
        }
        params.put("login", name);
        // Disabled before sending so that repeated taps cannot start a second request.
        mSubmit.setEnabled(false);
        HttpTask task = new HttpTask(Constants.THIRDPARTY_LOGIN, new HttpCallBack() {
            @Override
            public void onSuccess(String flag, JSONObject json) {
                // A reply without a user object goes through onFailure, which enables the button
                // again and shows the message.
                if (json.optJSONObject("user") == null) {
                    onFailure(flag, "注册失败，请重试");
                    return;
                }
                // The whole reply and its token become the current user's data before the result
                // is set.
                QsbkApp.getInstance().updateCurrentUserInfo(json, json.optString("token"));
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String flag, String errMsg) {
                mSubmit.setEnabled(true);
                ToastAndDialog.makeNegativeToast(QsbkApp.mContext, errMsg, Toast.LENGTH_SHORT).show();
            }
        });
        task.setMapParams(params);
        task.execute();
    }
}
