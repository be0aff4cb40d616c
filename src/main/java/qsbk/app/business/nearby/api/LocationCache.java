package qsbk.app.business.nearby.api;

/**
 * The last location a screen fixed, shared with the other screens for a while.
 */
public class LocationCache {

    public static class Location {
        public double latitude;
        public double longitude;
        public String city;
        public String district;
        public int code;
    }

    private static LocationCache sInstance;

    private Location mLocation;
    private long mTime;

    private LocationCache() {
    }

    public static synchronized LocationCache getInstance() {
        if (sInstance == null) {
            sInstance = new LocationCache();
        }
        return sInstance;
    }

    /**
     * The cached location if it was set less than period milliseconds ago, else null.
     */
    public Location getLocation(long period) {
        return System.currentTimeMillis() - mTime <= period ? mLocation : null;
    }

    public void setLocation(Location location) {
        mLocation = location;
        mTime = System.currentTimeMillis();
    }
}
