/*
 * Shows a tip screen for an unavailable network, with a button that opens the system's wireless
 * settings; it loads no data and can be closed by an edge swipe.
 */
package qsbk.app.live.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.r0adkll.slidr.Slidr;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.live.R;

/**
 * Explains what to check when the network is unavailable, with a shortcut to the system's
 * network settings.
 */
public class NetworkUnavailableTipActivity extends BaseActivity {

    public static void launch(Context context) {
        Intent intent = new Intent(context, NetworkUnavailableTipActivity.class);
        // A context that is not an Activity can only start an activity in a new task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Slidr.attach(this, AppUtils.getEdgeSlidrConfig());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_network_unavailable_tip_activity;
    }

    @Override
    protected void initView() {
        setTitle(R.string.network_unavailable_title);
        setUp();
        findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                // Starts the settings only when some app handles the action, since startActivity
                // would otherwise throw.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void initData() {
    }
}
