/*
 * Fire-and-forget report of an ad click with no callback. It does nothing when nobody is logged
 * in. Otherwise it posts the provider and list type.
 */
package qsbk.app.utils;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.common.http.HttpTask;

/**
 * Tells the server a logged-in user clicked an ad, which counts towards the ad medal.
 */
public class ReportAdForMedalUtil {

    public enum AD_PROVIDER {
        BAIDU, IFLY
    }

    public enum AD_TYPE {
        QIUSHILIST, QIUYOUQUANLIST
    }

    public static void report(AD_PROVIDER provider, AD_TYPE type) {
        if (!QsbkApp.isUserLogin()) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // Enum names are sent lower-cased, for example BAIDU becomes "baidu" and QIUSHILIST
        // becomes "qiushilist".
        params.put("provider", provider.name().toLowerCase());
        params.put("type", type.name().toLowerCase());
        HttpTask task = new HttpTask(Constants.AD_MEDAL_REPORT, null);
        task.setMapParams(params);
        task.execute();
    }
}
