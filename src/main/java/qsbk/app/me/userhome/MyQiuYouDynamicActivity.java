package qsbk.app.me.userhome;

import android.os.Bundle;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;

/**
 * The logged-in user's own circle posts.
 */
public class MyQiuYouDynamicActivity extends BaseActionBarActivity {

    @Override
    protected int getContentViewId() {
        return R.layout.activity_fragment_host;
    }

    @Override
    protected CharSequence getCustomTitle() {
        return "我的动态";
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        if (!QsbkApp.isUserLogin()) {
            finish();
            return;
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, MyQiuYouDynamicFragment.newInstance(QsbkApp.getLoginUserInfo().userId))
                    .commitAllowingStateLoss();
        }
    }
}
