/*
 * Singleton wrapper around the Baidu location client that serves one-shot location requests to a
 * list of callbacks. The first getLocation call creates and starts the client. Each request
 * registers its callback and schedules a 15-second timeout. Whichever comes first, a real fix or
 * the timeout, drains the whole callback list, so each callback is called at most once per
 * registration. stop drops the client, so the next request builds a new one.
 */
package qsbk.app.core.map;

import android.os.Handler;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.Logger;

public class BDLocationManager implements ILocationManager {

    private LocationClient mLocationClient = null;

    public static synchronized BDLocationManager instance() {
        if (_instance == null)
            _instance = new BDLocationManager();

        return _instance;
    }

    private BDLocationManager() {
    }

    private static BDLocationManager _instance;

    /**
     * Pending callbacks. Entries are removed as they are notified.
     */
    private List<ILocationCallback> callbackArrays = new ArrayList<>();
    TimerTask requestLocationTimeoutTask = null;
    Timer requestTimeoutTimer = new Timer();
    /**
     * Bound to the Looper of the thread that first creates the singleton. Timeout results are
     * delivered on that thread rather than on the Timer thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Stops any existing client before replacing it, so reinit does not leave two clients running.
     * The listener registered here forwards every fix to notifyCallbacks.
     */
    private void init() {
        if (mLocationClient != null)
            mLocationClient.stop();

        mLocationClient = new LocationClient(AppUtils.getInstance().getAppContext());
        LocationClientOption option = new LocationClientOption();
        option.setAddrType("all");// 返回的定位结果包含地址信息
        option.setIsNeedAddress(true);
        option.setProdName(AppUtils.getInstance().getAppContext().getPackageName());
        option.setCoorType("gcj02"); // 设置返回的坐标系
        option.setTimeOut(10);

        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                VdsAgent.onReceiveLocation(this, bdLocation);
                notifyCallbacks(bdLocation);
            }
        });
        mLocationClient.start();
    }

    /**
     * Removes callbacks while iterating from the end, so they are notified in reverse order of
     * registration. A null location reports type -1, zero coordinates and null place names. When a
     * fix arrives before the timeout, the list is already empty when the timeout fires, so nobody
     * is notified twice.
     */
    private void notifyCallbacks(BDLocation bdLocation) {
        synchronized (this) {
            int len = callbackArrays.size();
            for (int i = len - 1; i >= 0; i--) {
                final ILocationCallback listener = callbackArrays.remove(i);
                if (null != bdLocation) {
                    Logger.getInstance().debug(BDLocationManager.class.getSimpleName(), "onLocation", bdLocation.getLocType() + ", " + bdLocation.getLatitude() + ", " + bdLocation.getLongitude() + ", " + bdLocation.getDistrict() + ", " + bdLocation.getCity());
                    listener.onLocation(bdLocation.getLocType(), bdLocation.getLatitude(), bdLocation.getLongitude(), bdLocation.getProvince(), bdLocation.getDistrict(), bdLocation.getCity());
                } else {
                    Logger.getInstance().debug(BDLocationManager.class.getSimpleName(), "onLocation", " failed.");
                    listener.onLocation(-1, 0, 0, null, null, null);
                }
            }
        }
    }

    @Override
    public synchronized int getLocation(ILocationCallback iflyLocationListener) {
        // Lazy start: the client only exists after the first request, or after reinit.
        if (mLocationClient == null)
            init();

        // Cancels the timeout of the previous request, so only the newest request's 15-second
        // window is pending.
        if (requestLocationTimeoutTask != null)
            requestLocationTimeoutTask.cancel();

        // A null listener or one already waiting is not added again, but a new request is still
        // issued.
        if ((iflyLocationListener != null) && (!callbackArrays.contains(iflyLocationListener))) {
            this.callbackArrays.add(iflyLocationListener);
        }
        return requestLocation();
    }

    private synchronized int requestLocation() {
        // The timeout runs on the Timer thread and posts the failure notice to mHandler.
        requestLocationTimeoutTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    public void run() {
                        notifyCallbacks(null);
                    }
                });
            }
        };
        LogUtils.d("location started:" + mLocationClient.isStarted());
        // Returns the client's result code to the caller of getLocation.
        int ret = mLocationClient.requestLocation();
        // 1000 * 15 gives a 15000 ms timeout.
        requestTimeoutTimer.schedule(requestLocationTimeoutTask, 1000 * 15);
        return ret;
    }

    @Override
    public void stop() {
        try {
            if (mLocationClient != null)
                mLocationClient.stop();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mLocationClient = null;
        }
    }

    @Override
    public void reinit() {
        init();
    }

    @Override
    public boolean remove(ILocationCallback iflyLocationListener) {
        synchronized (callbackArrays) {
            return callbackArrays.remove(iflyLocationListener);
        }
    }
}
