package qsbk.app.ad.feedsad.immersionapi;

import org.json.JSONObject;

import qsbk.app.ad.feedsad.qbad.QbAdItem;

/**
 * A video-feed ad served by the ad API.
 */
public class ImmersionApiAdItem extends QbAdItem {

    public ImmersionApiAdItem(JSONObject json) {
        super(json);
    }
}
