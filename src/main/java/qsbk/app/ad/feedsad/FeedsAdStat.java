package qsbk.app.ad.feedsad;

import android.content.Context;

import com.cytatro.statsdk.StatSDK;

/**
 * Click counts of feed ads by provider name.
 */
public class FeedsAdStat {

    public static void onClick(Context context, String name) {
        StatSDK.onEvent(context, "feeds_ad_click", name);
    }
}
