/*
 * Contract for one ad source. It is initialised with an activity and a load listener, caches
 * fetched ads, hands them out one at a time, and exposes a sort key and a weighting ratio.
 */
package qsbk.app.ad.feedsad;

import android.support.v7.app.AppCompatActivity;

public interface AdProvider {

    /**
     * 各个广告平台创建的适配类的初始化
     */
    void init(AppCompatActivity activity, IFeedsAdLoaded loadedListener);

    void fetchAd();

    /**
     * 尝试拉取广告
     */
    void tryFetchAd();

    /**
     * 取出一个广告，没有可用广告时返回null
     */
    AdItemData popAd();

    /**
     * 获取缓存中广告个数
     */
    int getAdCount();

    /**
     * 用于排序，决定各广告提供者的优先级
     */
    float getPopCountDividRatio();

    int getRatio();

    StatParams getStatParams();

    /**
     * 关闭广告
     */
    void exit();
}
