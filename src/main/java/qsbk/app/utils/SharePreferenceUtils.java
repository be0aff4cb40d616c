/*
 * Wraps one process-wide SharedPreferences handle that init sets, and every other method reads
 * through it, so init must run first; isInit lets callers check. Writes use apply, which updates
 * the in-memory values at once and saves to disk in the background.
 */
package qsbk.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Collection;

/**
 * The app's default shared preferences under typed getters and setters. Missing keys read as "",
 * false, 0 or 0L.
 */
public class SharePreferenceUtils {

    /**
     * Null until init runs. It then holds the default preferences of the application context.
     */
    private static SharedPreferences sPreferences;

    public static void init(Context context) {
        // Calling getApplicationContext keeps an Activity passed in from being held by this static
        // field.
        sPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static boolean isInit() {
        return sPreferences != null;
    }

    public static void setSharePreferencesValue(String key, String value) {
        sPreferences.edit().putString(key, value).apply();
    }

    public static void setSharePreferencesValue(String key, boolean value) {
        sPreferences.edit().putBoolean(key, value).apply();
    }

    public static void setSharePreferencesValue(String key, int value) {
        sPreferences.edit().putInt(key, value).apply();
    }

    public static void setSharePreferencesValue(String key, long value) {
        sPreferences.edit().putLong(key, value).apply();
    }

    public static String getSharePreferencesValue(String key) {
        return sPreferences.getString(key, "");
    }

    public static boolean getSharePreferencesBoolValue(String key) {
        return sPreferences.getBoolean(key, false);
    }

    public static boolean getSharePreferencesBoolValue(String key, boolean defValue) {
        return sPreferences.getBoolean(key, defValue);
    }

    public static int getSharePreferencesIntValue(String key) {
        return sPreferences.getInt(key, 0);
    }

    public static long getSharePreferencesLongValue(String key) {
        return sPreferences.getLong(key, 0L);
    }

    public static void remove(String key) {
        sPreferences.edit().remove(key).apply();
    }

    public static void setCollections(Collection<String> collections) {
        // Stored as one comma-joined string under "collections": ["a", "b"] becomes "a,b", and an
        // empty collection stores "".
        setSharePreferencesValue("collections", TextUtils.join(",", collections));
    }
}
