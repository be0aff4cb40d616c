/*
 * Hosts a GroupRankFragment in the shared container layout, under the rank title.
 */
package qsbk.app.im.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;

/**
 * The group ranking list, in a GroupRankFragment.
 */
public class GroupRankActivity extends BaseActionBarActivity {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, GroupRankActivity.class));
    }

    @Override
    protected CharSequence getCustomTitle() {
        return getString(R.string.im_group_rank);
    }

    @Override
    protected boolean needNewActionBar() {
        return true;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.common_activity_container;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Adds the fragment only on a fresh start; after recreation the fragment manager restores
        // the existing one, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, GroupRankFragment.newInstance()).commit();
        }
    }
}
