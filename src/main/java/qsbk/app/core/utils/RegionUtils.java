/*
 * Works out the device's lowercase region code once and caches it in a static field.
 */
package qsbk.app.core.utils;

import android.text.TextUtils;

import java.util.Locale;

public class RegionUtils {
    private static String sRegion;
    public static String getRegion(){
        if (sRegion != null) {
            return sRegion;
        }

        // The first non-empty source wins, in this order: MIUI region, product locale region,
        // persisted country, then the default Locale. For example, if all three properties are
        // empty and the Locale is US, the result is "us".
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

        // An empty result is cached too, because only null starts a new lookup.
        sRegion = region.toLowerCase();

        return sRegion;
    }

    public static boolean isRegionCN(){
        return "cn".equalsIgnoreCase(getRegion());
    }
}
