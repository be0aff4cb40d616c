/*
 * Opens a page in the web activity and lets the page ask for a reward video. Every launcher builds
 * the same intent of url, optional title and status-bar flag. The reward video plugin registered
 * at class load works through the RewardVideoHelper interface this activity implements.
 */
package qsbk.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qq.e.ads.rewardvideo.RewardVideoADListener;

import qsbk.app.ad.reward.GDTRewardVideoHelper;
import qsbk.app.business.cafe.plugin.RewardVideoPlugin;
import qsbk.app.core.web.ui.WebActivity;

/**
 * The app's in-app browser for its own pages (rules, reports, rewards); pages may ask it for a
 * reward video through the web bridge.
 */
public class SimpleWebActivity extends WebActivity implements RewardVideoPlugin.RewardVideoHelper {
    /**
     * Created on the first request and then reused for the life of this activity.
     */
    private GDTRewardVideoHelper mRewardVideoHelper;

    static {
        // the pages this screen opens may ask for a reward video
        qsbk.app.core.web.NativeJsPluginManager.getInstance().registerPlugin(RewardVideoPlugin.MODEL, RewardVideoPlugin.class);
    }

    public static void launch(Context context, String url) {
        launch(context, url, false);
    }

    public static void launch(Context context, String url, boolean isNeedImmersiveStatusBar) {
        // Plain launches pass no title; only launchForResult sets one.
        context.startActivity(buildIntent(context, null, url, isNeedImmersiveStatusBar));
    }

    public static void launchForResult(Activity activity, String title, String url, int requestCode) {
        // This path always starts from an activity, so the new-task flag is never added here.
        activity.startActivityForResult(buildIntent(activity, title, url, false), requestCode);
    }

    private static Intent buildIntent(Context context, String title, String url, boolean isNeedImmersiveStatusBar) {
        Intent intent = new Intent(context, SimpleWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("isNeedImmersiveStatusBar", isNeedImmersiveStatusBar);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    public GDTRewardVideoHelper getGdtRewardVideoHelper(RewardVideoADListener adListener) {
        // The first call creates the helper and initialises it with its listener. Each later call
        // only adds its listener, so every listener given so far stays registered on the one
        // helper.
        if (mRewardVideoHelper == null) {
            mRewardVideoHelper = new GDTRewardVideoHelper();
            mRewardVideoHelper.init(this, adListener);
        } else {
            mRewardVideoHelper.addRewardVideoADListener(adListener);
        }
        return mRewardVideoHelper;
    }
}
