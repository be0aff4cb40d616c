// Stand-in for the NetEase game-centre SDK's logger.
package com.netease.cg.center.sdk.utils;

import android.util.Log;

public class NCGLog {
    private static final String TAG = "NCG";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }
}
