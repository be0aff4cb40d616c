package qsbk.app.ad.feedsad;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.QsbkApp;
import qsbk.app.ad.feedsad.qbad.QbAd;
import qsbk.app.business.abtest.NewUserAdShowAbtest;

/**
 * Ads in the post lists: every "step" posts after the last ad, one of the app's own ads goes in,
 * as the index config's "QBFeedAdConfig" (or "QBVideoAdConfig" for the video tab) sets it.
 * New users of group B get none. The provider starts fetching when this is built; the lists
 * registered are told when its ads arrive, so they can put them in.
 */
public class FeedsAd implements IFeedsAdLoaded {

    private static FeedsAd sInstance;
    private static FeedsAd sVideoInstance;

    private AdProvider mProvider;
    private int mStep = 8;
    private final List<IFeedsAdLoaded> mAdLoadedListeners = new ArrayList<>();

    private FeedsAd(String configKey) {
        JSONObject config = QsbkApp.indexConfig().optJSONObject(configKey);
        if (config == null || NewUserAdShowAbtest.isGroupB()) {
            return;
        }
        mStep = config.optInt("step", mStep);
        mProvider = new QbAd(config.optInt("qb_ad_ratio", 1));
        mProvider.init(null, this);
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

    public void registerListener(IFeedsAdLoaded listener) {
        if (!mAdLoadedListeners.contains(listener)) {
            mAdLoadedListeners.add(listener);
        }
    }

    public void unRegisterListener(IFeedsAdLoaded listener) {
        mAdLoadedListeners.remove(listener);
    }

    @Override
    public void onFeedsAdLoaded() {
        for (IFeedsAdLoaded listener : new ArrayList<>(mAdLoadedListeners)) {
            listener.onFeedsAdLoaded();
        }
    }

    /**
     * Ads are drawn by the list cells each time they show, so a theme change needs nothing here.
     */
    public void refreshThem() {
    }

    /**
     * Puts ads into the list after position anchor, one every step items, while the list is the
     * one on screen, and returns the position after the last ad put in (where the next call counts
     * from).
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
            anchor = pos + 1;
        }
        return anchor;
    }
}
