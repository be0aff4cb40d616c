/*
 * Opens a news page in the in-app browser as this subclass, with an optional immersive status bar.
 */
package qsbk.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * A news page shared into the circle, in the in-app browser.
 */
public class NewsWebActivity extends SimpleWebActivity {

    public static void launch(Context context, String url, boolean isNeedImmersiveStatusBar) {
        Intent intent = new Intent(context, NewsWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("isNeedImmersiveStatusBar", isNeedImmersiveStatusBar);
        // A context that is not an activity needs the new-task flag to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
