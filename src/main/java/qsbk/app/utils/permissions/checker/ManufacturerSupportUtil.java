/*
 * Static device checks: the API level, and whether Build.MANUFACTURER names one of a few makers.
 */
package qsbk.app.utils.permissions.checker;

import android.os.Build;

/**
 * Which device maker and Android level this is, for the makers whose permission checks differ.
 */
public final class ManufacturerSupportUtil {

    private static boolean isMaker(String name) {
        // Case-insensitive exact comparison; a null manufacturer never matches.
        return Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase(name);
    }

    public static boolean isAndroidM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isHUAWEI() {
        // Accepts either of two maker strings.
        return isMaker("HUAWEI") || isMaker("HONOR");
    }

    public static boolean isOPPO() {
        return isMaker("OPPO");
    }

    public static boolean isVIVO() {
        return isMaker("vivo");
    }

    public static boolean isXIAOMI() {
        return isMaker("Xiaomi");
    }

    public static boolean isNubia() {
        return isMaker("nubia");
    }

    private ManufacturerSupportUtil() {
    }
}
