/*
 * Reads facts about the installed package, the OS build and device storage. The package lookups
 * share getPackageInfo and fall back to 0 or null when it fails. Storage sizes come from StatFs,
 * with 0 on any failure.
 */
package qsbk.app.core.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceUtils {

    private static PackageInfo getPackageInfo() {
        Context context = AppUtils.getInstance().getAppContext();
        try {
            // Any failure, including a null context from getAppContext, is caught and gives null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getAPPVersionCode() {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionCode : 0;
    }

    /**
     * Time the installed package was built or updated, as "yyyyMMdd_HHmm".
     */
    public static String getBuildTime() {
        PackageInfo info = getPackageInfo();
        // Reports lastUpdateTime, the package's install or last update time; returns null when the
        // info or the time is missing.
        if (info == null || info.lastUpdateTime <= 0) {
            return null;
        }
        return new SimpleDateFormat("yyyyMMdd_HHmm", Locale.US).format(new Date(info.lastUpdateTime));
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static int getSystemSDKInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static long getAvailableSize(File path) {
        try {
            StatFs stat = new StatFs(path.getPath());
            // The long getters keep the product in long, so large volumes do not overflow; any
            // failure reads as 0 bytes.
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getAvailableExternalMemorySize() {
        // Unmounted external storage reads as 0 bytes rather than failing.
        return isExternalStorageAvailable() ? getAvailableSize(Environment.getExternalStorageDirectory()) : 0;
    }

    public static long getAvailableInternalMemorySize() {
        return getAvailableSize(Environment.getDataDirectory());
    }
}
