// Stand-in for the NetEase game-centre SDK's global settings: the ids come from the application's
// meta-data (ncg_app_id, ncg_client_id) and are empty when not declared.
package com.netease.cg.center.sdk;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.netease.cg.center.sdk.utils.SystemUtil;

public class GlobalInfo {
    private static Application sApp;

    static void init(Context context) {
        sApp = (Application) context.getApplicationContext();
    }

    public static Application getApp() {
        return sApp;
    }

    private static String metaData(String key) {
        if (sApp == null) {
            return "";
        }
        try {
            ApplicationInfo info = sApp.getPackageManager().getApplicationInfo(sApp.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            Object value = data == null ? null : data.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppId() {
        return metaData("ncg_app_id");
    }

    public static String getClientId() {
        return metaData("ncg_client_id");
    }

    public static String getHubId() {
        return sApp == null ? "" : SystemUtil.getDeviceID(sApp);
    }
}
