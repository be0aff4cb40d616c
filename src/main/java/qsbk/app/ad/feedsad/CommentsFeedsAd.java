/*
 * Inserts third-party ads into comment lists, with one lazily created instance per comment
 * placement. The constructor builds the provider list from the comment ad config. init gives each
 * provider the activity and this object as its load listener, so a provider's load notice reaches
 * onFeedsAdLoaded and is passed on to every registered listener. insertCommentsAd places at most
 * one ad per call at a fixed index.
 */
package qsbk.app.ad.feedsad;

import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

import qsbk.app.QsbkApp;
import qsbk.app.ad.feedsad.baiduad.BaiduAd;
import qsbk.app.ad.feedsad.gdtad.GdtAd2;
import qsbk.app.ad.feedsad.iflytekad.IFlyMultiAd;
import qsbk.app.ad.feedsad.qbad.QbAd;
import qsbk.app.business.abtest.NewUserAdShowAbtest;
import qsbk.app.model.qarticle.Comment;
import qsbk.app.model.qycircle.CircleComment;
import qsbk.app.utils.LogUtil;

public class CommentsFeedsAd implements IFeedsAdLoaded {

    private static final String TAG = CommentsFeedsAd.class.getSimpleName();

    private static volatile CommentsFeedsAd mQiushiCommentInstance;
    private static volatile CommentsFeedsAd mCircleCommentInstance;

    private CommentsFeedsAd(String gdtAdId, String baiduAdId) {
        // With no index config an empty object is used, so every ratio takes its default and GDT
        // still gets ratio 3. A config that lacks QBCommentAdConfig instead leaves the provider
        // list empty, so insertCommentsAd and fetchAd do nothing.
        JSONObject indexConfig ;
        if (QsbkApp.indexConfig() == null) {
            indexConfig = new JSONObject();
        } else {
            indexConfig = QsbkApp.indexConfig().optJSONObject("QBCommentAdConfig");
        }
        if (indexConfig == null) {
            return;
        }
        initAdProvider(indexConfig, gdtAdId, baiduAdId);
    }

    public static CommentsFeedsAd getQiushiCommentAdInstance() {
        // Double-checked locking: the volatile field lets the unlocked check see a fully built
        // instance, and the check inside the lock stops two threads from both constructing one.
        if (mQiushiCommentInstance == null) {
            synchronized (FeedsAd.class) {
                if (mQiushiCommentInstance == null) {
                    //为了区分来自qsbk还是来自qyq评论广告位
                    mQiushiCommentInstance = new CommentsFeedsAd("YOUR_GDT_QIUSHI_COMMENT_POS_ID", "YOUR_BAIDU_QIUSHI_COMMENT_POS_ID");
                }
            }
        }
        return mQiushiCommentInstance;
    }

    public static CommentsFeedsAd getCircleCommentAdInstance() {
        if (mCircleCommentInstance == null) {
            synchronized (FeedsAd.class) {
                if (mCircleCommentInstance == null) {
                    mCircleCommentInstance = new CommentsFeedsAd("YOUR_GDT_CIRCLE_COMMENT_POS_ID", "YOUR_BAIDU_CIRCLE_COMMENT_POS_ID");
                }
            }
        }
        return mCircleCommentInstance;
    }

    private List<IFeedsAdLoaded> mAdLoadedListeners = new ArrayList<>();

    public void registerListener(IFeedsAdLoaded listener) {
        if (!mAdLoadedListeners.contains(listener)) {
            mAdLoadedListeners.add(listener);
        }
    }

    public void unRegisterListener(IFeedsAdLoaded listener) {
        mAdLoadedListeners.remove(listener);
    }


    public void init(AppCompatActivity activity) {
        for (AdProvider adProvider : mProviders) {
            adProvider.init(activity, this);
        }
    }

    @Override
    public void onFeedsAdLoaded() {
        for (IFeedsAdLoaded listener : mAdLoadedListeners) {
            listener.onFeedsAdLoaded();
        }
    }

    private List<AdProvider> mProviders = new LinkedList<>();

    private void initAdProvider(JSONObject indexConfig, String gdtAdId, String baiduAdId) {
        // Users in test group B get no providers. Otherwise GDT is always added with a ratio
        // defaulting to 3, Baidu and QbAd only when their ratios are positive, and IFlyMultiAd
        // from its own sub-config.
        if (!NewUserAdShowAbtest.isGroupB()) {
            LogUtil.i("qsbk.abtest", "FeedsAd initAdProvider，不在B组，初始化第三方广告");
            mProviders.add(new GdtAd2(indexConfig.optInt("gdt_ad_ratio", 3), gdtAdId));
            int baidu_ad_ratio = indexConfig.optInt("baidu_ad_ratio", 0);
            if (baidu_ad_ratio > 0) {
                mProviders.add(new BaiduAd(baidu_ad_ratio, baiduAdId));
            }
            int qb_ad_ratio = indexConfig.optInt("qb_ad_ratio", 0);
            if (qb_ad_ratio > 0) {
                mProviders.add(new QbAd(qb_ad_ratio));
            }
            mProviders.add(IFlyMultiAd.create(indexConfig.optJSONObject("IflyAd")));
        } else {
            LogUtil.w("qsbk.abtest", "FeedsAd initAdProvider，位于B组，不初始化第三方广告");
        }
    }

    private int[] mInsertRelativePositionImmersion = new int[]{3};

    public synchronized void insertCommentsAd(ArrayList<Object> list) {
        if (list.size() == 0 || mProviders.size() == 0) {
            return;
        }
        int insertPos = mInsertRelativePositionImmersion[0];

        if (insertPos < 0) {
            return;
        }

        // 只插在列表末尾或评论之前
        if (list.size() != insertPos && !(list.size() > insertPos && (list.get(insertPos) instanceof Comment || list.get(insertPos) instanceof CircleComment))) {
            return;
        }

        AdItemData adItemData = getCommentsAdItemData();

        if (adItemData != null) {
            addItem(list, insertPos, adItemData);
        }
    }

    private AdItemData getCommentsAdItemData() {
        // Providers are sorted ascending by pop ratio, so the lowest value is asked first. This
        // reorders mProviders itself, which also sets the order that fetchAd walks.
        Collections.sort(mProviders, new Comparator<AdProvider>() {
            @Override
            public int compare(AdProvider o1, AdProvider o2) {
                float rate1 = o1.getPopCountDividRatio();
                float rate2 = o2.getPopCountDividRatio();
                return rate1 < rate2 ? -1 : rate1 == rate2 ? 0 : 1;
            }
        });

        List<AdProvider> weightedProviders = new LinkedList<>();
        for (int i = 0; i < mProviders.size(); i++) {
            AdProvider adProvider = mProviders.get(i);
            if (adProvider == null) {
                continue;
            }
            // A provider with a positive ratio but an empty cache is told to fetch for later
            // calls; a ratio of zero or less leaves it out entirely.
            if (adProvider.getAdCount() > 0 && adProvider.getRatio() > 0) {
                weightedProviders.add(adProvider);
                LogUtil.d("valid providers:" + i + " " + adProvider.getClass().toString());
            } else if (adProvider.getRatio() > 0) {
                adProvider.tryFetchAd();
                LogUtil.d("try fetch ad for provider: " + adProvider.getClass().toString());
            }
        }

        LogUtil.d("provider:" + weightedProviders.size());
        AdItemData item = null;
        // The first non-null pop wins; if every pop returns null, no ad is inserted.
        for (int i = 0; i < weightedProviders.size(); i++) {
            item = weightedProviders.get(i).popAd();
            if (item != null) {
                break;
            }
        }
        return item;
    }

    private void addItem(List list, int i, Object ad) {
        LogUtil.d("add list position = " + i + " item = " + ad.getClass().getSimpleName());
        list.add(i, ad);
    }

    /**
     * 有可用广告时通知监听者，否则让各广告提供者尝试拉取广告
     */
    public void fetchAd() {
        // Stops at the first provider with a cached ad and a positive ratio and notifies listeners
        // once; providers after it in the current order are not asked to fetch.
        if (mProviders == null || mProviders.size() <= 0) return;
        for (AdProvider provider : mProviders) {
            if (provider.getAdCount() > 0 && provider.getRatio() > 0) {
                onFeedsAdLoaded();
                return;
            } else if (provider.getRatio() > 0){
                provider.tryFetchAd();
            }
        }
    }
}
