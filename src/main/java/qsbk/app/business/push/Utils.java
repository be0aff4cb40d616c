/*
 * Determines the device region once and caches it in lower case, and isRegionCN compares that
 * cached value with "cn".
 */
package qsbk.app.business.push;

import android.text.TextUtils;

import java.util.Locale;

import qsbk.app.common.cutoutscreen.utils.SystemProperties;

public class Utils {
    private static String sRegion;
    public static String getRegion() {
        if (sRegion != null) {
            return sRegion;
        }
        // Three system properties are tried in turn, each only when the previous gave an empty
        // value, and the default locale's country is the last fallback. For example, all
        // properties empty and locale country "CN" give "cn".
        String region = SystemProperties.get("ro.miui.region", "");
        if (TextUtils.isEmpty(region)) {
            region = SystemProperties.get("ro.product.locale.region", "");
        }
        if (TextUtils.isEmpty(region)) {
            region = SystemProperties.get("persist.sys.country", "");
        }
        if (TextUtils.isEmpty(region)) {
            region = Locale.getDefault().getCountry();
        }
        sRegion = region.toLowerCase();
        return sRegion;
    }

    public static boolean isRegionCN() {
        return "cn".equalsIgnoreCase(getRegion());
    }
}
