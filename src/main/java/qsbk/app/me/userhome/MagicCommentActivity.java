/*
 * Hosts MagicCommentQiuShiFragment for one user, with a title that depends on whether that user is
 * the one logged in. Callers launch it with a UserInfo or a bare user id. onCreate reads the
 * "user" extra and works out isMe before calling super.onCreate.
 */
package qsbk.app.me.userhome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.model.me.UserInfo;

public class MagicCommentActivity extends BaseActionBarActivity {
    private UserInfo mUserinfo;
    private boolean isMe;

    public static void launch(Context context, UserInfo userInfo) {
        Intent intent = new Intent(context, MagicCommentActivity.class);
        intent.putExtra("user", userInfo);
        // A context that is not an Activity, such as a service or the application, needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launch(Context context, String uid) {
        // The wrapper UserInfo carries only userId, so the fragment gets the id but no name or
        // icon.
        UserInfo userInfo = new UserInfo();
        userInfo.userId = uid;
        launch(context, userInfo);
    }

    @Override
    protected CharSequence getCustomTitle() {
        return isMe ? "我的神评" : "ta的神评";
    }


    @Override
    protected boolean useTheNewActionBar() {
        return true;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        if (mUserinfo == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // commitAllowingStateLoss lets the replace go through even after state has been saved, at
        // the cost of the change possibly not being restored.
        transaction.replace(R.id.content, MagicCommentQiuShiFragment.newInstance(mUserinfo)).commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            mUserinfo = (UserInfo) intent.getSerializableExtra("user");
            // isMe is true only for a logged-in viewer whose id equals the given user's id.
            isMe = mUserinfo != null && QsbkApp.isUserLogin() && TextUtils.equals(QsbkApp.getLoginUserInfo().userId, mUserinfo.userId);
        }
        if (mUserinfo == null) {
            // The activity finishes when no user is given, and init adds no fragment then, so no
            // fragment is ever created with a null user.
            finish();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_qiushi_magic_comment;
    }
}
