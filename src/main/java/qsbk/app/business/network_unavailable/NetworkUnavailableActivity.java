/*
 * Shows a fixed screen telling the user the network is unavailable. Its layout and action-bar
 * title come in through the base activity's hooks, and launch is the way to open it.
 */
package qsbk.app.business.network_unavailable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;

public class NetworkUnavailableActivity extends BaseActionBarActivity {
    @Override
    protected int getContentViewId() {
        return R.layout.activity_network_unavailable;
    }

    @Override
    protected boolean needNewActionBar() {
        return true;
    }

    @Override
    protected CharSequence getCustomTitle() {
        return "网络不可用";
    }

    @Override
    protected void init(Bundle savedInstanceState) {
    }


    /**
     * Can be called from any context. init does nothing, so the screen shows only what its layout
     * declares.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, NetworkUnavailableActivity.class);
        if (!(context instanceof Activity)) { // starting from a non-activity context requires a new task
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
