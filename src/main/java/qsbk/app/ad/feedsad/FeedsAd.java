package qsbk.app.ad.feedsad;

import org.json.JSONObject;

import java.util.List;

import qsbk.app.QsbkApp;
import qsbk.app.ad.feedsad.qbad.QbAd;
import qsbk.app.business.abtest.NewUserAdShowAbtest;

/**
 * Ads in the post lists: every "step" posts after the last ad, one of the app's own ads goes in,
 * as the index config's "QBFeedAdConfig" (or "QBVideoAdConfig" for the video tab) sets it.
 * New users of group B get none.
 */
public class FeedsAd {

    private static FeedsAd sInstance;
    private static FeedsAd sVideoInstance;

    private AdProvider mProvider;
    private int mStep = 8;

    private FeedsAd(String configKey) {
        JSONObject config = QsbkApp.indexConfig().optJSONObject(configKey);
        if (config == null || NewUserAdShowAbtest.isGroupB()) {
            return;
        }
        mStep = config.optInt("step", mStep);
        mProvider = new QbAd(config.optInt("qb_ad_ratio", 1));
    }

    public static synchronized FeedsAd getInstance() {
        if (sInstance == null) {
            sInstance = new FeedsAd("QBFeedAdConfig");
        }
        return sInstance;
    }

    public static synchronized FeedsAd getVideoInstance() {
        if (sVideoInstance == null) {
            sVideoInstance = new FeedsAd("QBVideoAdConfig");
        }
        return sVideoInstance;
    }

    /**
     * Ads are drawn by the list cells each time they show, so a theme change needs nothing here.
     */
    public void refreshThem() {
    }

    /**
     * Puts ads into the list after position anchor, one every step items, while the list is the
     * one on screen, and returns the position of the last ad put in.
     */
    @SuppressWarnings("unchecked")
    public synchronized int insertFeedAd(int anchor, List dataSource, boolean isSelected, String transName) {
        if (mProvider == null || !isSelected) {
            return anchor;
        }
        for (int pos = anchor + mStep; pos <= dataSource.size(); pos += mStep + 1) {
            AdItemData ad = mProvider.popAd();
            if (ad == null) {
                break;
            }
            ad.getStatParams().browseType(transName);
            dataSource.add(pos, ad);
            anchor = pos;
        }
        return anchor;
    }
}
