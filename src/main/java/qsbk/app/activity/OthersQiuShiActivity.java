/*
 * Hosts another user's post list. launch packs the user's id, name and icon into the intent. init
 * uses the name for the title and hands all three to a list fragment placed in the shared host
 * layout.
 */
package qsbk.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import qsbk.app.R;
import qsbk.app.activity.base.BaseActivity;
import qsbk.app.fragments.OthersQiuShiFragment;

/**
 * A user's posts, newest or hottest first.
 */
public class OthersQiuShiActivity extends BaseActivity {

    public static void launch(Context context, String userId, String userName, String userIcon) {
        Intent intent = new Intent(context, OthersQiuShiActivity.class);
        intent.putExtra("uid", userId);
        intent.putExtra("userName", userName);
        intent.putExtra("userIcon", userIcon);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_fragment_host;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        String userName = getIntent().getStringExtra("userName");
        // Without a name the plain title is used. Otherwise the name is formatted into the title.
        setTitle(userName == null ? getString(R.string.others_qiushi_title) : getString(R.string.others_qiushi_title_of, userName));
        // Only runs on first creation, because after recreation the restored fragment is kept.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, OthersQiuShiFragment.newInstance(getIntent().getStringExtra("uid"), userName,
                            getIntent().getStringExtra("userIcon")))
                    .commitAllowingStateLoss();
        }
    }
}
