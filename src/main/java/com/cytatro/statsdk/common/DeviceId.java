/*
 * Returns the device's Settings.Secure ANDROID_ID, with an empty string in place of a null value
 * or of any exception.
 */
package com.cytatro.statsdk.common;

import android.content.Context;
import android.provider.Settings;

public class DeviceId {

    public static String getAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }
}
