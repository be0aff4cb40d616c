/*
 * Records an app_start event labelled with where the start came from.
 */
package qsbk.app;

import com.cytatro.statsdk.StatSDK;

/**
 * App-level statistics.
 */
public class AppStat {

    public static void reportAppStart(String from) {
        StatSDK.onEvent(QsbkApp.getInstance(), "app_start", from);
    }
}
