package qsbk.app.business.nearby.api;

import android.location.LocationManager;
import android.text.TextUtils;
import android.util.Pair;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.utils.SharePreferenceUtils;

/**
 * Hands out the location manager (network first, GPS after a failure) and keeps the last fixed position.
 */
public class NearbyEngine {
    private static final String KEY_LAST_POSITION = "nearby_last_position";
    // a saved position older than this is stale
    private static final long POSITION_EXPIRE_TIME = 30 * 60 * 1000L;
    private static NearbyEngine sInstance;

    private ILocationManager mNetworkManager;
    private ILocationManager mGpsManager;
    private ILocationManager mCurrentManager;

    public static synchronized NearbyEngine instance() {
        if (sInstance == null) {
            sInstance = new NearbyEngine();
        }
        return sInstance;
    }

    public synchronized ILocationManager getLastLocationManager() {
        if (mCurrentManager == null) {
            mCurrentManager = getNetworkManager();
        }
        return mCurrentManager;
    }

    /**
     * Stops the given manager and answers the other one.
     */
    public synchronized ILocationManager changeLocationMgr(ILocationManager current) {
        if (current != null) {
            current.stop();
        }
        mCurrentManager = current == mGpsManager && mGpsManager != null ? getNetworkManager() : getGpsManager();
        return mCurrentManager;
    }

    private ILocationManager getNetworkManager() {
        if (mNetworkManager == null) {
            mNetworkManager = new SystemLocationManager(QsbkApp.mContext, LocationManager.NETWORK_PROVIDER);
        }
        return mNetworkManager;
    }

    private ILocationManager getGpsManager() {
        if (mGpsManager == null) {
            mGpsManager = new SystemLocationManager(QsbkApp.mContext, LocationManager.GPS_PROVIDER);
        }
        return mGpsManager;
    }

    public static void saveLastLocationToLocal(double latitude, double longitude) {
        SharePreferenceUtils.setSharePreferencesValue(KEY_LAST_POSITION,
                latitude + "," + longitude + "," + System.currentTimeMillis());
    }

    /**
     * @param ignoreExpire whether a stale position is answered too
     * @return latitude and longitude, or null when none is saved
     */
    public static Pair<Double, Double> getLastSavedPosition(boolean ignoreExpire) {
        String saved = SharePreferenceUtils.getSharePreferencesValue(KEY_LAST_POSITION);
        if (TextUtils.isEmpty(saved)) {
            return null;
        }
        String[] parts = saved.split(",");
        if (parts.length != 3) {
            return null;
        }
        try {
            long time = Long.parseLong(parts[2]);
            if (!ignoreExpire && System.currentTimeMillis() - time > POSITION_EXPIRE_TIME) {
                return null;
            }
            return new Pair<>(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The address that answers the logged-in user's latest data ("userdata").
     */
    public String getCurrentUserInfoUrl() {
        String uid = QsbkApp.isUserLogin() ? QsbkApp.getLoginUserInfo().userId : "";
        return String.format(Constants.URL_USER_INFO, uid);
    }
}
