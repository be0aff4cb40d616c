/*
 * Device helpers: a one-time request for a home-screen shortcut, the Android ID and its last
 * character, the external storage root, and the device fields added to request parameters. The
 * shortcut flag is kept in shared preferences, so the broadcast is sent at most once while that
 * flag stays set.
 */
package qsbk.app.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Map;

import qsbk.app.BuildConfig;
import qsbk.app.QsbkApp;

import qsbk.app.R;
import qsbk.app.activity.group.SplashGroup;

public class DeviceUtils {

    private static final String SHORTCUT_ADDED = "shortcut_added";

    /**
     * Asks the launcher, once per install, for a home-screen shortcut that opens the splash.
     */
    public static void addShortcut(Context context) {
        if (SharePreferenceUtils.getSharePreferencesBoolValue(SHORTCUT_ADDED)) {
            return;
        }
        Intent launch = new Intent(context, SplashGroup.class);
        launch.setAction(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        // The launcher's install-shortcut broadcast; duplicate false asks the launcher not to add
        // a second icon with the same name.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        shortcut.putExtra("duplicate", false);
        context.sendBroadcast(shortcut);
        // Set right after sending, whether or not the launcher accepted, so later calls return
        // early.
        SharePreferenceUtils.setSharePreferencesValue(SHORTCUT_ADDED, true);
    }

    public static String getAndroidId() {
        String id = Settings.Secure.getString(QsbkApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Never null, so callers can put it in parameters or take a substring of it.
        return id == null ? "" : id;
    }

    /** The last hex digit of the device id, which splits devices into 16 groups. */
    public static String getUUIDLast() {
        String id = getAndroidId();
        // An empty id gives "0"; otherwise the last character, so an id ending in "c" gives "c".
        return TextUtils.isEmpty(id) ? "0" : id.substring(id.length() - 1);
    }

    /** The storage root when external storage is mounted, else "". */
    public static String getSDPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getPath();
        }
        return "";
    }

    /**
     * Overwrites any uuid, model, os, os_version or app_version already in params.
     */
    public static void addDeviceInfoToParam(Map<String, Object> params) {
        params.put("uuid", getAndroidId());
        params.put("model", Build.MODEL);
        params.put("os", "android");
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("app_version", BuildConfig.VERSION_NAME);
    }
}
