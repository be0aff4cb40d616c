/*
 * Shows one cached splash ad picture, picked by the id in its intent, until the user skips it,
 * taps it or the timer fires. Every exit goes through done, which acts once, cancels the timer,
 * may start the main screen, runs a tapped ad's action and finishes without animation.
 */
package qsbk.app.activity.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.MainActivity;
import qsbk.app.utils.SplashAdManager;

/**
 * Shows a loaded splash ad for three seconds. Skip ends it early; a tap on the picture opens the
 * ad's link over the main screen.
 */
public class SplashAdActivity extends Activity {

    private static final String KEY_AD_ID = "ad_id";
    private static final long SHOW_TIME = 3000;

    /**
     * Runs the timeout on the main thread; done removes all its pending callbacks.
     */
    private final Handler mHandler = new Handler();
    private boolean mGotoMain;
    /**
     * Set by the first call of done, so a skip, tap and timeout arriving together act only once.
     */
    private boolean mDone;

    public static void launch(Context context, SplashAdManager.SplashAdItem item, boolean gotoMain) {
        Intent intent = new Intent(context, SplashAdActivity.class);
        intent.putExtra(KEY_AD_ID, item.id);
        intent.putExtra(SplashGroup.KEY_TO_MAIN, gotoMain);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_ad);
        // A missing extra counts as true, so a plain launch goes on to the main screen.
        mGotoMain = getIntent().getBooleanExtra(SplashGroup.KEY_TO_MAIN, true);
        final SplashAdManager.SplashAdItem item = findItem(getIntent().getIntExtra(KEY_AD_ID, 0));
        if (item == null) {
            done(null);
            return;
        }
        ImageView image = findViewById(R.id.splash_ad_image);
        // The picture is read from the app cache under splash/, named by the ad id, so it must be
        // stored there before launch.
        File file = new File(QsbkApp.getInstance().getCacheDir(), "splash/" + item.id);
        // An absent or unreadable file ends the splash with no ad action.
        try (java.io.FileInputStream in = new java.io.FileInputStream(file)) {
            image.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (java.io.IOException e) {
            done(null);
            return;
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done(item);
            }
        });
        findViewById(R.id.splash_ad_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done(null);
            }
        });
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                done(null);
            }
        }, SHOW_TIME);
    }

    private SplashAdManager.SplashAdItem findItem(final int id) {
        SplashAdManager.SplashAdGroup group = SplashAdManager.instance().getGroup();
        // The filter is true for each item whose id differs from the requested one; getValidOneBy
        // decides which item comes back.
        return group == null ? null : group.getValidOneBy(new SplashAdManager.Filter() {
            @Override
            public boolean filter(SplashAdManager.SplashAdItem item) {
                return item.id != id;
            }
        });
    }

    private void done(SplashAdManager.SplashAdItem clicked) {
        if (mDone) {
            return;
        }
        mDone = true;
        mHandler.removeCallbacksAndMessages(null);
        // Started before the ad action, so a tapped ad's link opens on top of the main screen.
        if (mGotoMain) {
            startActivity(new Intent(this, MainActivity.class).putExtra("from_splash", true));
        }
        if (clicked != null) {
            clicked.onActionClick(this);
        }
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Back does nothing, so the splash ends only through done.
     */
    @Override
    public void onBackPressed() {
    }
}
