/*
 * Runs the app's start screen: it gets runtime permissions, starts splash ad loading, waits for
 * the privacy check, then after a minimum delay routes to MainActivity, a splash ad screen or an
 * alternate splash screen. Control runs onCreate, then the permission prompt, then init,
 * initOnResume and redirectTo, which posts an IntoApp runnable on the shared static handler.
 * hasRedirectTo stops a second post while the activity stays visible. onStop clears it, and a
 * request-code-1 result with RESULT_OK calls redirectTo again. The static isLaunched flag is true
 * from onCreate until onDestroy.
 */
package qsbk.app.activity.group;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.AppStat;
import qsbk.app.ConfigManager;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.MainActivity;
import qsbk.app.business.abtest.NewUserAdShowAbtest;
import qsbk.app.common.permissions.PermissionCallback;
import qsbk.app.common.permissions.QsbkPermission;
import qsbk.app.core.utils.SystemUtils;
import qsbk.app.im.IMTimer;
import qsbk.app.me.settings.about.PrivacyAgreementActivity;
import qsbk.app.utils.DeviceUtils;
import qsbk.app.utils.LogUtil;
import qsbk.app.utils.SharePreferenceUtils;
import qsbk.app.utils.SplashAdManager;
import qsbk.app.utils.UIHelper;

public class SplashGroup extends FragmentActivity {

    /**
     * Intent extra; when false, toMainActivity only finishes, and the value is passed on to both
     * splash ad activities.
     */
    public static final String KEY_TO_MAIN = "to_main";
    /**
     * Preference key that makes the first-run explanation dialog appear only once; it also
     * controls whether a denial shows the settings dialog.
     */
    private static final String SHOW_PERMISSION_TIP = "show_permission_tip";
    private static final String TAG = SplashGroup.class.getSimpleName();
    /**
     * Static, so it is shared by every instance and reset by whichever instance is destroyed.
     */
    public static boolean isLaunched = false;

    public static void launch(Context context) {
        launch(context, true);
    }

    public static void launch(Context context, boolean gotoMain) {
        Intent starter = new Intent(context, SplashGroup.class);
        starter.putExtra(KEY_TO_MAIN, gotoMain);
        context.startActivity(starter);
    }

    /**
     * Kept as the default when the launching intent has no KEY_TO_MAIN extra.
     */
    private boolean gotoMain = true;
    /**
     * Static handler; onDestroy removes all its callbacks, so any pending IntoApp is dropped and a
     * destroyed splash never navigates.
     */
    static Handler handler = new Handler();
    /**
     * Set just before IntoApp is posted so that redirectTo posts only once.
     */
    private boolean hasRedirectTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLaunched = true;
        AppStat.reportAppStart("activity");
        // Must run before setContentView, because the window feature cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (ConfigManager.getInstance().isPromoteChannel()) {
            setContentView(R.layout.layout_splash);
        } else {
            setContentView(R.layout.layout_splash_nomarket);
        }
        gotoMain = getIntent().getBooleanExtra(KEY_TO_MAIN, gotoMain);
        permissionTipHasShow = SharePreferenceUtils.getSharePreferencesBoolValue(SHOW_PERMISSION_TIP);
        boolean has = QsbkPermission.hasPermission(this, BASE_PERMISSIONS);
        if (has) {
            init();
        } else {
            if (permissionTipHasShow) {
                checkPermission();
            } else {
                // Saved before the dialog shows, so killing the app during the dialog still counts
                // as shown.
                SharePreferenceUtils.setSharePreferencesValue(SHOW_PERMISSION_TIP, true);
                AlertDialog ad = new AlertDialog.Builder(this).setTitle("权限申请")
                        .setMessage("为了向您提供优质安全的服务，我们希望获取您的设备状态；\n为了实现内容缓存，方便您浏览使用本软件，我们希望获取您的存储状态；")
                        .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                VdsAgent.onClick(this, dialog, which);
                                // The dialog is not cancelable, so this button is the only way
                                // forward to the system permission request.
                                checkPermission();
                            }
                        }).setCancelable(false)
                        .create();
                ad.show();
                VdsAgent.showDialog(ad);
            }
        }
    }

    /**
     * Phone-state and storage permissions; all three must be granted for onCreate to skip the
     * prompts.
     */
    public static String[] BASE_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE
            , Manifest.permission.READ_EXTERNAL_STORAGE
            , Manifest.permission.WRITE_EXTERNAL_STORAGE};

    boolean permissionTipHasShow;

    private void checkPermission() {
        QsbkPermission.with(this)
                .permission(BASE_PERMISSIONS)
                .callback(new PermissionCallback() {
                    @Override
                    public void onGranted(List<String> granted) {
                        init();
                    }

                    @Override
                    public void onDenied(List<String> denied) {
                        // The settings dialog shows only if the tip was shown on an earlier
                        // launch. On Android Q or later, a denial of only READ_PHONE_STATE skips
                        // it. Example: a second launch on Q with only phone state denied goes
                        // straight to init.
                        if (permissionTipHasShow && (!QsbkPermission.isLeastQ() || !QsbkPermission.onlyReadPhoneState(denied))) {
                            AlertDialog ad = new AlertDialog.Builder(SplashGroup.this).setTitle("权限申请")
                                    .setMessage("为了向您提供优质安全的服务，我们希望获取您的设备状态；\n为了实现内容缓存，方便您浏览使用本软件，我们希望获取您的存储状态；")
                                    .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            VdsAgent.onClick(this, dialog, which);
                                            // Continues startup with the permissions still denied.
                                            init();
                                        }
                                    }).setNegativeButton("去设置", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            VdsAgent.onClick(this, dialog, which);
                                            SystemUtils.jumpAppDetailSettings(SplashGroup.this);
                                            // Finishes without init, so no redirect is posted; the
                                            // user must reopen the app after changing settings.
                                            finish();
                                        }
                                    }).setCancelable(false)
                                    .create();
                            ad.show();
                            VdsAgent.showDialog(ad);
                        } else {
                            init();
                        }
                    }
                }).request();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private SplashAdManager manager;

    private void init() {
        // Ad loading starts here, before the redirect delay, so IntoApp can find a loaded group
        // later.
        manager = SplashAdManager.instance();
        if (!NewUserAdShowAbtest.isGroupB()) {//非新用户B组，才加载开屏广告
            manager.loadSplashAd();
        } else {
            LogUtil.w("qsbk.abtest", "B组用户，Splash闪屏不展示");
        }
        // Runs the shortcut, timestamp and redirect steps at once, right after ad loading is
        // started.
        initOnResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the guard lets a later onActivityResult call redirectTo and post again.
        hasRedirectTo = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isLaunched = false;
        // Cancels a pending IntoApp so it cannot start another activity after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Adds system UI flags by API level: low profile and hidden navigation from ICS, fullscreen
     * layout flags from Jelly Bean, and immersive sticky from KitKat.
     */
    private void fullScreen() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int code = Build.VERSION.SDK_INT;
        if (code >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (code >= Build.VERSION_CODES.JELLY_BEAN) {
                uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                if (code >= Build.VERSION_CODES.KITKAT) {
                    uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }
            }
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    private void initOnResume() {

        DeviceUtils.addShortcut(this);

        // Stored as a string of epoch milliseconds.
        SharePreferenceUtils.setSharePreferencesValue("appStartTime", String.valueOf(System.currentTimeMillis()));
        LogUtil.d("delta splash on create end:" + QsbkApp.delta.getDelta());
        redirectTo();
    }

    private void redirectTo() {

        if (hasRedirectTo) return;

        // Until the local privacy check passes, the method stops without setting hasRedirectTo, so
        // a later call can still go ahead.
        if (!PrivacyAgreementActivity.Companion.hasShowedLocal(this)) {
            PrivacyAgreementActivity.Companion.fetchPrivacyStatus(this);
            return;
        }

        hasRedirectTo = true;
        // The delta is used as a millisecond delay below, so the splash stays up about one second
        // from the measured start.
        long delta = QsbkApp.getInstance().startTimeDelta.getDelta();
        // Example: delta 300 posts with 700 ms delay; delta 1500 posts immediately.
        if (delta > 1000) {
            handler.postDelayed(new SplashGroup.IntoApp(), 0);
        } else {
            handler.postDelayed(new SplashGroup.IntoApp(), 1000 - delta);
        }
    }


    /**
     * Picks the target in order: test group B, the stored ns_splash_ad flag, the inner interval
     * check, then the loaded ad group, with SplashAdOtherActivity as the fallback.
     */
    private class IntoApp implements Runnable {
        Intent i = null;

        @Override
        public void run() {
            //新用户AB组测试.B组用户不启动闪屏广告
            if (NewUserAdShowAbtest.isGroupB()) {
                toMainActivity();
                LogUtil.w("qsbk.abtest", "B组用户，不展示Splash闪屏广告，直接进入主页");
                return;
            }
            // When this preference is true, no splash ad of any kind is shown.
            boolean hasRegisitered = SharePreferenceUtils.getSharePreferencesBoolValue("ns_splash_ad");
            if (hasRegisitered) {
                toMainActivity();
                return;
            }
            if (SplashAdManager.instance().innerInterval()) {
                // If MainActivity is already running under this task, it only finishes, which
                // uncovers the existing screen instead of starting a new one.
                if (SplashAdManager.instance().isMainActivityLaunched() && !SplashGroup.this.isTaskRoot()) {
                    android.util.Log.i(SplashGroup.TAG, "MainActivity exist");
                    UIHelper.setActivityFullscreen(SplashGroup.this, false);
                    finishWithTransition();
                    return;
                }
                toMainActivity();
                return;
            }
            // Seconds, to match the stored last-show times and the ad intervals.
            int currentTime = (int) (IMTimer.getInstance().getCorrectTime() / 1000);
            SplashAdManager.SplashAdGroup group = null;
            // manager is null if init never ran, and then the fallback screen is launched.
            if (manager == null) {
                group = null;
            } else {
                group = manager.getGroup();
            }
            if (group != null) {
                SplashAdManager.SplashAdItem first = group.getValidOneBy(new SplashAdManager.Filter() {
                    @Override
                    public boolean filter(SplashAdManager.SplashAdItem item) {
                        return false;
                    }
                });

                // With no valid item, the alternate splash activity is shown instead.
                if (first == null) {
                    SplashAdOtherActivity.launch(SplashGroup.this, gotoMain);
                    finishWithTransition();
                    return;
                }
                // Strictly greater: with last show 1000 and interval 600, time 1601 shows the ad
                // but 1600 falls through to the fallback. The show time is recorded before launch.
                if (group.isLoaded(first) && currentTime > manager.getLastShowTime(first.id) + first.interval) {
                    manager.setLastShowTime(first.id, currentTime);
                    SplashAdActivity.launch(SplashGroup.this, first, gotoMain);
                    finishWithTransition();
                    return;
                }
            }
            // Reached when there is no group, or the item is not loaded, or its interval has not
            // passed.
            SplashAdOtherActivity.launch(SplashGroup.this, gotoMain);
            finishWithTransition();
        }

        protected void finalize() throws Throwable {
            i = null;
            super.finalize();
        }
    }

    private void finishWithTransition() {
        // Zero animations make the switch to the next screen instant.
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent evt) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed, so the user cannot leave the splash before the redirect.
                return true;
        }
        return super.onKeyDown(keyCode, evt);
    }

    private void toMainActivity() {

        // Clears fullscreen before leaving, so the next screen does not keep the splash's
        // fullscreen state.
        UIHelper.setActivityFullscreen(this, false);
        if (gotoMain) {
            Intent intent = new Intent(SplashGroup.this, MainActivity.class);
            intent.putExtra("from_splash", true);
            startActivity(intent);
        }
        finishWithTransition();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with RESULT_OK calls redirectTo again; other results leave the splash
        // waiting.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                redirectTo();
            }
        }
    }
}
