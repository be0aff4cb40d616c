package qsbk.app.ad.feedsad.immersionapi;

import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.ad.feedsad.qbad.QbAd;

/**
 * Ads for the immersive video feed from the ad API; loads like QbAd from its own address.
 */
public class ImmersionApiAdProvider extends QbAd<ImmersionApiAdItem> {

    public ImmersionApiAdProvider(int ratio) {
        super(ratio, Constants.IMMERSION_API_AD, "ImmersionApi");
    }

    @Override
    protected ImmersionApiAdItem newItem(JSONObject json) {
        return new ImmersionApiAdItem(json);
    }
}
