/*
 * Reduces the active network to one of four int codes. It gives no connection when there is no
 * active network, the network is not connected or the lookup throws; otherwise it gives wifi,
 * mobile or other from the ConnectivityManager type. isConnected and isWifiConnected test those
 * codes.
 */
package com.netease.cg.filedownload.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network types as the download manager reads them: -1 none, 0 wifi, 1 mobile, 2 any other.
 */
public class NetUtil {
    public static final int NETWORK_NONE = -1;
    public static final int NETWORK_WIFI = 0;
    public static final int NETWORK_MOBILE = 1;
    public static final int NETWORK_OTHER = 2;

    public static int getNetworkType(Context context) {
        NetworkInfo info = null;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            info = cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception ignored) {
        }
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Every type other than wifi and mobile, such as ethernet or bluetooth, maps to
        // NETWORK_OTHER.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NETWORK_MOBILE;
            default:
                return NETWORK_OTHER;
        }
    }

    public static boolean isConnected(int networkType) {
        return networkType != NETWORK_NONE;
    }

    public static boolean isWifiConnected(Context context) {
        return getNetworkType(context) == NETWORK_WIFI;
    }
}
