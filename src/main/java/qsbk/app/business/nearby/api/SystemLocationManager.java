/*
 * Obtains one device location from Android's LocationManager, using a single provider fixed at
 * construction. getLocation registers the callback, skipping duplicates, and answers from the last
 * known fix or else asks the provider for one update. Every answer goes to every registered
 * callback, and a callback stays registered until remove or stop is called, so it can be told
 * again by later requests. Answers found at once are posted to the main looper, which means they
 * arrive after getLocation has returned.
 */
package qsbk.app.business.nearby.api;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fixes the device location with Android's LocationManager, from one provider. Codes given to the
 * callbacks: 61 a GPS fix, 161 a network fix, 62 no fix.
 */
public class SystemLocationManager implements ILocationManager {
    public static final int CODE_GPS = 61;
    public static final int CODE_NETWORK = 161;
    public static final int CODE_FAILED = 62;

    private final Context mContext;
    private final String mProvider;
    /**
     * CopyOnWriteArrayList lets a callback remove itself, or another one, from inside onLocation
     * while deliver is iterating, because the loop walks a snapshot of the list.
     */
    private final List<ILocationCallback> mCallbacks = new CopyOnWriteArrayList<>();
    /**
     * The handler is bound to the main looper, so postDeliver always calls back on the main
     * thread, whichever thread called getLocation.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        // A provider switched off while a single update is pending still produces a failure
        // answer, so callers are not left waiting.
        @Override
        public void onProviderDisabled(String provider) {
            deliver(null);
        }
    };

    public SystemLocationManager(Context context, String provider) {
        // The application context is kept, so this object does not hold on to the screen that
        // created it.
        mContext = context.getApplicationContext();
        mProvider = provider;
    }

    public String getProvider() {
        return mProvider;
    }

    /**
     * @return 0 when a fix was asked for, 1 without the location permission, 2 when the provider is off
     */
    @Override
    public int getLocation(ILocationCallback callback) {
        // A null callback is allowed. The request still runs, and its answer goes to whatever
        // callbacks are already registered.
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            // A missing service or a disabled provider returns 2, and it still delivers a failure
            // to every callback.
            if (lm == null || !lm.isProviderEnabled(mProvider)) {
                postDeliver(null);
                return 2;
            }
            // A cached fix is used when the provider has one; only when it has none is a fresh
            // single update requested, delivered on the main looper.
            Location last = lm.getLastKnownLocation(mProvider);
            if (last != null) {
                postDeliver(last);
            } else {
                lm.requestSingleUpdate(mProvider, mListener, Looper.getMainLooper());
            }
            return 0;
        } catch (SecurityException | IllegalArgumentException e) {
            postDeliver(null);
            return 1;
        }
    }

    private void postDeliver(final Location location) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(location);
            }
        });
    }

    private void deliver(Location location) {
        for (ILocationCallback callback : mCallbacks) {
            if (location == null) {
                // A failure carries zero coordinates and empty strings for the two text arguments.
                callback.onLocation(CODE_FAILED, 0, 0, "", "");
            } else {
                // The code follows the provider this manager was built with, not the provider of
                // the fix: anything other than GPS_PROVIDER, for example the passive provider,
                // reports 161.
                int code = LocationManager.GPS_PROVIDER.equals(mProvider) ? CODE_GPS : CODE_NETWORK;
                callback.onLocation(code, location.getLatitude(), location.getLongitude(), "", "");
            }
        }
    }

    @Override
    public boolean remove(ILocationCallback callback) {
        return mCallbacks.remove(callback);
    }

    @Override
    public void stop() {
        // stop unregisters every callback, drops deliveries already posted but not yet run, and
        // cancels any pending single update. A later getLocation starts fresh.
        mCallbacks.clear();
        mHandler.removeCallbacksAndMessages(null);
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            lm.removeUpdates(mListener);
        }
    }

    @Override
    public void reinit() {
        stop();
    }
}
