/*
 * Keeps one Tencent instance for the app and builds a new one only when none exists yet or a
 * different app id is passed.
 */
package qsbk.app.thirdparty;

import android.content.Context;

import com.tencent.tauth.Tencent;

/**
 * The QQ SDK entry, created once per app id.
 */
public class ThirdParty {

    private static Tencent sTencent;
    private static String sTencentAppId;

    public static synchronized Tencent getTencentInstance(String appId, Context context) {
        if (sTencent == null || !appId.equals(sTencentAppId)) {
            // Built from the application context, so the cached instance is not tied to the
            // calling activity.
            sTencent = Tencent.createInstance(appId, context.getApplicationContext());
            sTencentAppId = appId;
        }
        return sTencent;
    }
}
