package qsbk.app.activity.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import qsbk.app.activity.MainActivity;

/**
 * The splash step taken when no own splash ad is ready: nothing else is shown here, so it goes
 * on to the main screen, or only closes when the splash was not asked to open it.
 */
public class SplashAdOtherActivity extends Activity {

    public static void launch(Context context, boolean gotoMain) {
        Intent intent = new Intent(context, SplashAdOtherActivity.class);
        intent.putExtra(SplashGroup.KEY_TO_MAIN, gotoMain);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(SplashGroup.KEY_TO_MAIN, true)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("from_splash", true);
            startActivity(intent);
        }
        overridePendingTransition(0, 0);
        finish();
    }
}
