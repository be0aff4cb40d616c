package qsbk.app.me.userhome.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import org.json.JSONObject;

import java.util.HashMap;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.common.http.HttpCallBack;
import qsbk.app.common.http.HttpTask;
import qsbk.app.model.me.UserInfo;
import qsbk.app.utils.ToastAndDialog;

/**
 * Completes the logged-in user's profile (nickname, gender, age, signature), which following,
 * chatting and commenting ask for. "key_from" tells where it was opened from.
 */
public class InfoCompleteActivity extends BaseActionBarActivity {

    private EditText mName;
    private RadioGroup mGender;
    private EditText mAge;
    private EditText mSignature;
    private Button mSubmit;

    public static void launch(Context context, int from) {
        Intent intent = new Intent(context, InfoCompleteActivity.class);
        intent.putExtra("key_from", from);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_info_complete;
    }

    @Override
    protected CharSequence getCustomTitle() {
        return "完善资料";
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        if (!QsbkApp.isUserLogin()) {
            finish();
            return;
        }
        mName = findViewById(R.id.userName);
        mGender = findViewById(R.id.gender);
        mAge = findViewById(R.id.age);
        mSignature = findViewById(R.id.signature);
        mSubmit = findViewById(R.id.submit);
        UserInfo me = QsbkApp.getLoginUserInfo();
        mName.setText(me.userName);
        if (me.isMale()) {
            mGender.check(R.id.gender_male);
        } else if (me.isFemale()) {
            mGender.check(R.id.gender_female);
        }
        if (me.age > 0) {
            mAge.setText(String.valueOf(me.age));
        }
        mSignature.setText(me.signature);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String name = mName.getText().toString().trim();
        String age = mAge.getText().toString().trim();
        int checked = mGender.getCheckedRadioButtonId();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(age) || checked == -1) {
            ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "请填写昵称、性别和年龄", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("login", name);
        params.put("gender", checked == R.id.gender_male ? "M" : "F");
        params.put("age", age);
        params.put("signature", mSignature.getText().toString().trim());
        mSubmit.setEnabled(false);
        HttpTask task = new HttpTask(String.format(Constants.URL_USER_INFO, QsbkApp.getLoginUserInfo().userId), new HttpCallBack() {
            @Override
            public void onSuccess(String flag, JSONObject json) {
                JSONObject user = json.optJSONObject("userdata");
                if (user != null && QsbkApp.isUserLogin()) {
                    UserInfo.updateServerJsonNearby(QsbkApp.getLoginUserInfo(), user);
                    QsbkApp.getInstance().setCurrentUserToLocal();
                }
                ToastAndDialog.makePositiveToast(QsbkApp.mContext, "资料已保存", Toast.LENGTH_SHORT).show();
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
