package qsbk.app.ad.feedsad.immersionapi;

import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.ad.feedsad.BaseAdProvider;
import qsbk.app.ad.feedsad.FeedsAdStat2;
import qsbk.app.ad.feedsad.StatParams;
import qsbk.app.common.http.HttpCallBack;
import qsbk.app.common.http.HttpTask;
import qsbk.app.core.AsyncTask;

/**
 * Ads for the immersive video feed from the ad API.
 */
public class ImmersionApiAdProvider extends BaseAdProvider<ImmersionApiAdItem> {

    public ImmersionApiAdProvider(int ratio) {
        this.ratio = ratio;
    }

    @Override
    public void fetchAd() {
        isFetchingAd = true;
        FeedsAdStat2.onRequest(getStatParams());
        new HttpTask(Constants.IMMERSION_API_AD, new HttpCallBack() {
            @Override
            public void onSuccess(String flag, JSONObject jsonObject) {
                isFetchingAd = false;
                JSONArray ads = jsonObject.optJSONArray("ads");
                for (int i = 0; ads != null && i < ads.length(); i++) {
                    mAdItems.add(new ImmersionApiAdItem(ads.optJSONObject(i)));
                }
            }

            @Override
            public void onFailure(String flag, String errMsg) {
                isFetchingAd = false;
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public StatParams getStatParams() {
        return FeedsAdStat2.buidParams().name("ImmersionApi").browseType(mAdBrowseType);
    }
}
