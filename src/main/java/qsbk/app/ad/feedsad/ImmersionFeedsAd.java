/*
 * Places ads in an immersion video feed list and picks which provider fills each slot. The
 * constructor reads "QBVideoImmersionAdConfig" from the index config: an on/off switch, the first
 * slot and the spacing, the shared video ad duration, and a per-provider ratio. It then builds the
 * providers unless the user is in A/B group B. init(activity) hands each provider the activity and
 * this listener before any insertion. insertQiushiImmersionAd chooses the slots and calls
 * getImmersionAdItemData for each one. That method tries the ImmersionApi provider first and then
 * the others, ordered by getPopCountDividRatio.
 */
package qsbk.app.ad.feedsad;

import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.QsbkApp;
import qsbk.app.ad.feedsad.baiduad.BaiduAd;
import qsbk.app.ad.feedsad.gdtad.GdtAd2;
import qsbk.app.ad.feedsad.iflytekad.IFlyMultiAd;
import qsbk.app.ad.feedsad.immersionapi.ImmersionApiAdItem;
import qsbk.app.ad.feedsad.immersionapi.ImmersionApiAdProvider;
import qsbk.app.ad.feedsad.qbad.QbAd;
import qsbk.app.business.abtest.NewUserAdShowAbtest;
import qsbk.app.model.qarticle.Article;
import qsbk.app.utils.LogUtil;

public class ImmersionFeedsAd implements IFeedsAdLoaded {
    private static final String TAG = ImmersionFeedsAd.class.getSimpleName();
    /**
     * Static, so it is shared by every instance; any constructor that finds the config block
     * overwrites it.
     */
    public static int mVideoAdDuration = 3000;
    private boolean mFeedsAdSwitcher = true;
    private List<AdProvider> mProviders = new LinkedList<>();
    /**
     * Index 0 is the first ad position and index 1 is the step between later positions.
     */
    private int[] mInsertRelativePositionImmersion = {4, 8};

    private ImmersionFeedsAd() {
        JSONObject json = null;
        if (QsbkApp.indexConfig() != null) {
            json = QsbkApp.indexConfig().optJSONObject("QBVideoImmersionAdConfig");
        }

        if (json == null) {
            return;
        }

        if (json.has("isShowAd")) {
            setFeedsAdSwitcherState(json.optBoolean("isShowAd", true));
        }

        if (json.has("qbfAdPosition")) {
            JSONArray array = json.optJSONArray("qbfAdPosition");
            // Arrays shorter than two keep both defaults; a non-integer entry keeps the current
            // value through the optInt fallback.
            if (array != null && array.length() >= 2) {
                mInsertRelativePositionImmersion[0] = array.optInt(0, mInsertRelativePositionImmersion[0]);
                mInsertRelativePositionImmersion[1] = array.optInt(1, mInsertRelativePositionImmersion[1]);
            }
        }

        // A missing key resets the shared duration to 3000 even if an earlier instance set another
        // value.
        mVideoAdDuration = json.optInt("videoAdDuration", 3000);

        JSONObject ratioJson = json.optJSONObject("feedAdRatio");
        if (ratioJson == null) {
            ratioJson = new JSONObject();
        }
        // In group B no provider is added, so mProviders stays empty and insertQiushiImmersionAd
        // returns at once.
        if (!NewUserAdShowAbtest.isGroupB()) {
            LogUtil.i("qsbk.abtest", "ImmerionsFeedsAd，不在B组，初始化第三方和直播广告");
            // MobVistaAd defaults to ratio 100 and GDTFeed to 3; Baidu and banner are only added
            // when their ratio is positive.
            mProviders.add(new ImmersionApiAdProvider(ratioJson.optInt("MobVistaAd", 100)));
            mProviders.add(new GdtAd2(ratioJson.optInt("GDTFeed", 3), "9010151654860047"));

            int baiduRatio = ratioJson.optInt("BaiduMobAD", 0);
            if (baiduRatio > 0) {
                mProviders.add(new BaiduAd(baiduRatio, true));
            }
            int banner = ratioJson.optInt("banner", 0);
            if (banner > 0) {
                mProviders.add(new QbAd(banner));
            }
            mProviders.add(IFlyMultiAd.create("immersion", ratioJson.optJSONObject("IflyAd")));
        } else {
            LogUtil.w("qsbk.abtest", "ImmerionsFeedsAd，位于B组，不初始化第三方广告和直播");
        }
    }

    public static ImmersionFeedsAd newInstance() {
        return new ImmersionFeedsAd();
    }

    @Override
    public void onFeedsAdLoaded() {

    }

    public void init(AppCompatActivity activity) {
        for (AdProvider p : mProviders) {
            p.init(activity, this);
        }
    }

    /**
     * Synchronized because each ad lookup re-sorts the shared mProviders list.
     */
    public synchronized void insertQiushiImmersionAd(int insertMinCount, ArrayList<Object> list) {
        if (list.size() == 0 || mProviders.size() == 0 || !getFeedsAdSwitcherState()) {
            return;
        }
        int start = mInsertRelativePositionImmersion[0];
        // A negative first position from config turns insertion off.
        if (start < 0) {
            return;
        }
        // A single ad goes at start when the list is exactly start long or holds an Article there.
        // Otherwise the loop runs, and it does nothing if the list is shorter than start. Example
        // with start 4, step 8 and 20 items: inserts at 4 (size 21), 12 (22), 20 (23), then stops
        // at 28.
        if(list.size() != start && (list.size() <= start || !(list.get(start) instanceof Article))) {
            for (int i = start; i < list.size(); i += mInsertRelativePositionImmersion[1]) {
                // Positions below insertMinCount are skipped but still advance by the step; the
                // bound uses the live size, which grows with each insert.
                if(i >= insertMinCount) {
                    AdItemData adItemData = getImmersionAdItemData();
                    if (adItemData != null) {
                        addItem(list, i, adItemData);
                    }
                }
            }
            return;
        }
        AdItemData adItemData = getImmersionAdItemData();
        if (adItemData != null) {
            addItem(list, start, adItemData);
        }
    }

    private AdItemData getImmersionAdItemData() {
        // Ascending order, so providers with the lowest getPopCountDividRatio are tried first;
        // Collections.sort is stable for ties.
        Collections.sort(mProviders, new Comparator<AdProvider>() {
            @Override
            public int compare(AdProvider adProvider, AdProvider t1) {
                float count1 = adProvider.getPopCountDividRatio();
                float count2 = t1.getPopCountDividRatio();
                return count1 < count2 ? -1 : (count1 == count2 ? 0 : 1);
            }
        });

        // Only the first ImmersionApiAdProvider is tried, whatever its sorted position; if it has
        // no ad, break hands the slot to the other providers.
        for (int i = 0; i < mProviders.size(); i++) {
            AdProvider provider = mProviders.get(i);
            if (provider instanceof ImmersionApiAdProvider) {
                ImmersionApiAdItem item = ((ImmersionApiAdProvider) provider).popAd();
                if (item != null) {
                    return item;
                }
                break;
            }
        }

        List<AdProvider> validateProviders = new LinkedList<>();
        for (int i = 0; i < mProviders.size(); i++) {
            AdProvider provider = mProviders.get(i);
            if (provider != null) {
                // Providers with ratio 0 are ignored. A provider with a positive ratio but no ads
                // gets tryFetchAd, so it may serve later slots but not this one.
                if(provider.getAdCount() > 0 && provider.getRatio() > 0) {
                    validateProviders.add(provider);
                    LogUtil.d("valid providers:" + i + " " + provider.getClass().toString());
                }else if(provider.getRatio() > 0) {
                    provider.tryFetchAd();
                    LogUtil.d("try fetch ad for provider: " + provider.getClass().toString());
                }
            }
        }
        LogUtil.d("provider:" + validateProviders.size());

        AdItemData adItemData = null;
        // Tried in sorted order; returns null when no provider yields an ad.
        for (int i = 0; i < validateProviders.size(); i++) {
            adItemData = validateProviders.get(i).popAd();
            if (adItemData != null) {
                return adItemData;
            }
        }
        return adItemData;
    }

    public boolean getFeedsAdSwitcherState() {
        return mFeedsAdSwitcher;
    }
    private void setFeedsAdSwitcherState(boolean isFeedsAdSwitcherOpen) {
        mFeedsAdSwitcher = isFeedsAdSwitcherOpen;
    }
    /**
     * Inserting shifts the elements at and after position one place right.
     */
    private void addItem(List list, int position, Object item){
        LogUtil.d("add list position = " + position + " item = " + item.getClass().getSimpleName());
        list.add(position, item);
    }
}
