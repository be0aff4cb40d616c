// Stand-in for the NetEase game-centre SDK's device helper: the device id is the Android id.
package com.netease.cg.center.sdk.utils;

import android.content.Context;
import android.provider.Settings;

public class SystemUtil {

    public static String getDeviceID(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }
}
