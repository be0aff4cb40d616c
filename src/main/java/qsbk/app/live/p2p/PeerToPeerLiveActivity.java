/*
 * Shows an AdventureFragment as the screen content of an activity started through a static launch
 * helper, with the newer action bar and a fixed title.
 */
package qsbk.app.live.p2p;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.live.ui.adventure.AdventureFragment;

public class PeerToPeerLiveActivity extends BaseActionBarActivity {

    public static void launch(Context context) {
        Intent intent = new Intent(context, PeerToPeerLiveActivity.class);
        // A non-Activity context such as the application needs FLAG_ACTIVITY_NEW_TASK, or Android
        // refuses to start the activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);

    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_peer_to_peer_live;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Replace clears any fragment already in R.id.content, and commitAllowingStateLoss avoids
        // the exception a plain commit throws after state has been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, new AdventureFragment())
                .commitAllowingStateLoss();
    }

    @Override
    protected boolean useTheNewActionBar() {
        return true;
    }

    @Override
    protected CharSequence getCustomTitle() {
        return "热聊交友";
    }

}
