/*
 * Reports the four feed-ad lifecycle events (request, load, show, click) to two analytics back
 * ends at once. The app's Statistic service gets the event with the property map built by
 * StatParams.toMap(). StatSDK gets an event whose name is a fixed prefix plus the network string,
 * with the ad name as its label. Callers get a StatParams from buidParams(), fill it, and pass it
 * to one of the on* methods; no state is kept between calls.
 */
package qsbk.app.ad.feedsad;

import com.cytatro.statsdk.StatSDK;

import qsbk.app.QsbkApp;
import qsbk.app.utils.Statistic;

public class FeedsAdStat2 {

    public static final String PARAM_AD_SOURCE = "adSource";
    public static final String PARAM_NAME = "adName";
    public static final String PARAM_TYPE = "adType";
    public static final String PARAM_NET = "network";
    public static final String PARAM_POS = "adPos";
    public static final String PARAM_ID = "adID";
    public static final String PARAM_BROWSE = "browseType_var";

    public static final String ACTION_AD_LOAD = "adLoad";
    public static final String ACTION_AD_CLICK = "adClick";
    public static final String ACTION_AD_REQUEST = "adRequest";
    public static final String ACTION_AD_SHOW = "adShow";

    /**
     * Returns a new StatParams each time, so the network value is read when the params are built,
     * not when the event is sent.
     */
    public static StatParams buidParams(){
        return new StatParams();
    }

    public static void onClick(StatParams statParams){
        // The event name equals ACTION_AD_CLICK; the StatSDK name uses string concatenation, so a
        // null mNetwork gives "feed_ads_click_null".
        Statistic.getInstance().onEvent(QsbkApp.getInstance(), "adClick", statParams.toMap());
        //mobile stat
        StatSDK.onEvent(QsbkApp.getInstance(), "feed_ads_click_" + statParams.mNetwork, statParams.mAdName);
    }

    public static void onShow(StatParams statParams){
        Statistic.getInstance().onEvent(QsbkApp.getInstance(), "adShow", statParams.toMap());
        //mobile stat
        StatSDK.onEvent(QsbkApp.getInstance(), "feed_ads_show_" + statParams.mNetwork, statParams.mAdName);
    }

    public static void onLoad(StatParams statParams){
        Statistic.getInstance().onEvent(QsbkApp.getInstance(), "adLoad", statParams.toMap());
        //mobile stat
        StatSDK.onEvent(QsbkApp.getInstance(), "feed_ads_loaded_" + statParams.mNetwork, statParams.mAdName);
    }

    public static void onRequest(StatParams statParams){
        Statistic.getInstance().onEvent(QsbkApp.getInstance(), "adRequest", statParams.toMap());
        //mobile stat
        StatSDK.onEvent(QsbkApp.getInstance(), "feed_ads_request_" + statParams.mNetwork, statParams.mAdName);
    }
}
