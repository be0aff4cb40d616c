/*
 * Stores the current time in milliseconds under a preference key made of last_update_ plus the
 * caller's name.
 */
package qsbk.app.utils;

import android.content.Context;

public class ListViewHelper {

    private static final String KEY_PREFIX = "last_update_";

    public static void saveLastUpdateTime(Context context, String uniqueName) {
        SharePreferenceUtils.setSharePreferencesValue(KEY_PREFIX + uniqueName, System.currentTimeMillis());
    }
}
