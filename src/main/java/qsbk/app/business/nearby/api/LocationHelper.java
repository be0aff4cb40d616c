package qsbk.app.business.nearby.api;

import android.content.Context;
import android.util.Pair;

/**
 * One-off location fixes for screens that list things near the user; the last position is kept in
 * statics for requests that send it along.
 */
public class LocationHelper {

    public interface LocationCallBack {
        default void onLocateDone() {
        }

        default void onLocateDone(double longitude, double latitude, String address, String cityCode) {
            onLocateDone();
        }

        default void onLocateFail(int errCode) {
        }
    }

    private static double sLatitude;
    private static double sLongitude;

    /**
     * Fixes go through NearbyEngine's shared manager, so the context is not kept.
     */
    public LocationHelper(Context context) {
    }

    public static double getLatitude() {
        return sLatitude;
    }

    public static double getLongitude() {
        return sLongitude;
    }

    /**
     * Takes the last saved position, however old, when none is held yet.
     */
    public static void loadCache() {
        if (sLatitude != 0 || sLongitude != 0) {
            return;
        }
        Pair<Double, Double> position = NearbyEngine.getLastSavedPosition(true);
        if (position != null) {
            sLatitude = position.first;
            sLongitude = position.second;
        }
    }

    public void startLocate(final LocationCallBack callBack) {
        final ILocationManager manager = NearbyEngine.instance().getLastLocationManager();
        manager.getLocation(new ILocationCallback() {
            @Override
            public void onLocation(int result, double lat, double lng, String address, String city) {
                manager.remove(this);
                if (result == SystemLocationManager.CODE_GPS || result == SystemLocationManager.CODE_NETWORK) {
                    sLatitude = lat;
                    sLongitude = lng;
                    NearbyEngine.saveLastLocationToLocal(lat, lng);
                    if (callBack != null) {
                        callBack.onLocateDone(lng, lat, address, city);
                    }
                } else if (callBack != null) {
                    callBack.onLocateFail(result);
                }
            }
        });
    }
}
