/*
 * Process-wide holder of the most recent Location and the time it was stored, which is used to
 * reuse a recent fix instead of asking for a new one.
 */
package qsbk.app.core.map;

public class LocationCache {
    private Location mLastCacheLocation;
    private long mLastTime;

    private static LocationCache mInstance;

    private LocationCache() {
    }

    public static final synchronized LocationCache getInstance() {
        if (mInstance == null)
            mInstance = new LocationCache();

        return mInstance;
    }

    /**
     * Returns the cached location only if it was stored at most period ms ago. For example, a
     * location stored at t=1000 and read at t=4000 with period 5000 is returned, since 3000 ≤
     * 5000. With period 2000, the result is null.
     */
    public Location getLocation(long period) {
        if (System.currentTimeMillis() - mLastTime <= period)
            return mLastCacheLocation;
        else
            return null;
    }

    public void setLocation(Location location) {
        mLastCacheLocation = location;
        mLastTime = System.currentTimeMillis();
    }
}
