package qsbk.app.me.userhome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.model.me.UserInfo;

/**
 * A user's hot comments.
 */
public class HotCommentPagerActivity extends BaseActionBarActivity {

    private UserInfo mUserInfo;

    public static void launch(Context context, UserInfo userInfo) {
        Intent intent = new Intent(context, HotCommentPagerActivity.class);
        intent.putExtra("user", userInfo);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launch(Context context, String uid) {
        UserInfo userInfo = new UserInfo();
        userInfo.userId = uid;
        launch(context, userInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mUserInfo = (UserInfo) getIntent().getSerializableExtra("user");
        if (mUserInfo == null) {
            finish();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected CharSequence getCustomTitle() {
        boolean isMe = mUserInfo != null && QsbkApp.isUserLogin() && TextUtils.equals(QsbkApp.getLoginUserInfo().userId, mUserInfo.userId);
        return isMe ? "我的热评" : "ta的热评";
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_fragment_host;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        if (mUserInfo != null && savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, HotCommentQiuShiFragment.newInstance(mUserInfo))
                    .commitAllowingStateLoss();
        }
    }
}
