/*
 * Answers whether the device is online and what kind of connection it has, mostly by asking the
 * connectivity service about the active network on each call. netIsAvailable falls back to the
 * recorded state only when the app context is not set yet. isNetworkConnected, isWifi and
 * getNetwork all go through activeNetwork, and each one treats a null result as not connected.
 */
package qsbk.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import qsbk.app.QsbkApp;

/**
 * Network state: asks the connectivity service, and keeps the type last recorded by
 * NetworkStateBroadcastReceiver (0 none, 1 wifi, 2 mobile).
 */
public class HttpUtils {

    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    /**
     * -1 means nothing has been recorded yet. Because -1 is not NETWORK_NONE, netIsAvailable
     * reports the network as available in that case. The field is volatile so that a value written
     * by the receiver is seen on other threads.
     */
    private static volatile int sNetworkState = -1;

    public static void setNetworkState(int state) {
        sNetworkState = state;
    }

    public static boolean netIsAvailable() {
        Context context = QsbkApp.mContext;
        // The recorded state decides only when there is no app context. Otherwise the live answer
        // from the connectivity service wins, even if it disagrees with the recorded value.
        if (context == null) {
            return sNetworkState != NETWORK_NONE;
        }
        return isNetworkConnected(context);
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * "WIFI", "2G", "3G", "4G", "5G", "MOBILE" for another cellular kind, or "NONE".
     */
    public static String getNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // The subtype is read only for connections that are not wifi. For example, LTE gives "4G",
        // while any subtype not listed here, including an unknown one, gives "MOBILE".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "MOBILE";
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null service and a null active network both come back as null, which every caller
        // reads as "NONE" or false.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
