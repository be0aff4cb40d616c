/*
 * Singleton helper for location. It hands out the location manager, saves the latest location as
 * json in the preferences along with a save time, and reads it back unless it is older than thirty
 * minutes. It also checks the system location providers and the app's location permission. Reading
 * compares the stamp written by saveLastLocationToLocal with the current time, so the age is only
 * meaningful for locations saved through that method.
 */
package qsbk.app.core.map;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.PreferenceUtils;

/**
 * Gives the location manager and keeps the last good location.
 */
public class NearbyEngine {
    private static final String KEY_LAST_LOCATION = "last_location";
    // a saved location older than this is stale
    private static final long LOCATION_EXPIRE_TIME = 30 * 60 * 1000L;
    private static final NearbyEngine sInstance = new NearbyEngine();

    public static NearbyEngine instance() {
        return sInstance;
    }

    public ILocationManager getLastLocationManager() {
        return BDLocationManager.instance();
    }

    public static void saveLastLocationToLocal(Location location) {
        if (location == null) {
            return;
        }
        // Overwrites the caller's time field with now before serializing, so the passed object
        // itself carries the save time afterwards.
        location.time = System.currentTimeMillis();
        PreferenceUtils.instance().putString(KEY_LAST_LOCATION, AppUtils.toJson(location));
    }

    /**
     * @param ignoreExpire whether a stale location is returned too
     */
    public static Location getLastSavedLocation(boolean ignoreExpire) {
        String json = PreferenceUtils.instance().getString(KEY_LAST_LOCATION, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        Location location = AppUtils.fromJson(json, new TypeToken<Location>() {
        });
        // Null when fromJson yields nothing. It is also null when expiry counts and more than
        // 1,800,000 ms (30 minutes) have passed since saving: a location saved 31 minutes ago
        // gives null unless ignoreExpire is true.
        if (location == null || (!ignoreExpire && System.currentTimeMillis() - location.time > LOCATION_EXPIRE_TIME)) {
            return null;
        }
        return location;
    }

    public boolean isGpsLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts here, so a device with only the network provider on returns
        // false.
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isLocationServiceEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider being enabled counts as on.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public boolean checkAppPermissionLocation(Context context) {
        // Either the fine or the coarse permission is enough.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
