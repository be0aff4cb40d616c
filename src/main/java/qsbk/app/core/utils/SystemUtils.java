/*
 * Opens this app's system settings page and reports the device maker.
 */
package qsbk.app.core.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class SystemUtils {

    public static void jumpAppDetailSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a "package:" URI carrying this app's package name, which tells the settings
        // screen which app to show.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        // The flag is needed because the context may be an application context rather than an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The maker of the phone, e.g. "Xiaomi".
     */
    public static String getMobileType() {
        return android.os.Build.MANUFACTURER;
    }
}
