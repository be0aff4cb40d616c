package qsbk.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import qsbk.app.QsbkApp;
import qsbk.app.utils.ToastAndDialog;

/**
 * Weibo sign-in. The Weibo SDK is not part of this build, so the sign-in always answers
 * "cancelled".
 */
public class WeiboLoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "微博登录已取消", Toast.LENGTH_SHORT).show();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
