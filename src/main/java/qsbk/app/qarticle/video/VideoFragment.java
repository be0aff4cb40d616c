/*
 * Shows a feed of video articles from a config passed in the arguments. analysisArguments picks
 * the feed URL, unique name and shuffle flag. Refresh and load-more first ask the live-recommend
 * and circle-video managers to load, then defer to the base class. fillDataSource parses each
 * response's JSON and builds mDataSource, which SubscribeAdapter displays: articles first, then a
 * live package, circle videos and ads. Feed ads that arrive later come back through
 * onFeedsAdLoaded. That listener is registered in insertFeedAd and removed in onDestroyView.
 */
package qsbk.app.qarticle.video;

import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.activity.MainActivity;
import qsbk.app.activity.base.BaseArticleListViewFragment;
import qsbk.app.ad.feedsad.FeedsAd;
import qsbk.app.ad.feedsad.IFeedsAdLoaded;
import qsbk.app.adapter.BaseImageAdapter;
import qsbk.app.business.share.shared.RecommendUtil;
import qsbk.app.common.exception.CytatroException;
import qsbk.app.core.utils.NetworkUtils;
import qsbk.app.live.LiveRecommendManager;
import qsbk.app.model.live.LivePackage;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.ArticleListConfig;
import qsbk.app.model.qarticle.RssArticle;
import qsbk.app.qarticle.QiushiListFragment;
import qsbk.app.qarticle.subscribe.SubscribeAdapter;
import qsbk.app.utils.QiushiCircleVideoManager;
import qsbk.app.utils.ReportArticle;
import qsbk.app.utils.Statistic;
import qsbk.app.utils.ToastAndDialog;

public class VideoFragment extends BaseArticleListViewFragment implements IFeedsAdLoaded {

    private static final String TAG = VideoFragment.class.getSimpleName();

    /**
     * Zero-based list index where a live recommendation package is inserted, so it becomes the
     * third row.
     */
    private static final int LIVE_POSITION = 2;//直播的位置

    public VideoFragment() {
    }

    public static VideoFragment newInstance(ArticleListConfig config) {
        VideoFragment fragment = new VideoFragment();
        Bundle bundle = new Bundle();
        // The key "config" must match the key analysisArguments reads back.
        bundle.putSerializable("config", config);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected void analysisArguments() {
        super.analysisArguments();
        Bundle b = getArguments();
        ArticleListConfig config = (ArticleListConfig) b.getSerializable("config");
        // The config from the arguments is used only when the content domain matches the
        // Cytatro domain; in every other case, including a null config, the fixed video feed
        // is used.
        if (null != config && Constants.CONTENT_DOMAINS.equalsIgnoreCase(Constants.QIUBAI_DOMAINS)) {
            // This branch runs only if config is non-null and Constants.CONTENT_DOMAINS equals
            // Constants.QIUBAI_DOMAINS, ignoring case.
            mUrl = config.mUrl;
            mUniqueName = config.mUniqueName;
            mIsShuffle = config.mIsShuffle;
        } else {
            mUrl = Constants.VIDEO;
            mUniqueName = "video";
            mIsShuffle = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the views go, so a late ad load no longer reaches onFeedsAdLoaded,
        // which uses mAdapter and the list.
        FeedsAd.getVideoInstance().unRegisterListener(this);
        super.onDestroyView();
    }

    /**
     * Ads that arrive after the page go in where the page left room for them.
     */
    @Override
    public void onFeedsAdLoaded() {
        insertFeedAd();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void insertFeedAd() {
        // Ads are only placed once the list view exists and hasAd() allows them.
        if (null != mListView) {
            if (hasAd()) {
                FeedsAd.getVideoInstance().registerListener(this);
                Log.e(this.getClass().getSimpleName(), "feedsad qbad anchor：" + adAnchor + "==loadPageNo：" + loadPageNo + "==data size：" + mDataSource.size() + "==Thread：" + Thread.currentThread().getName());
                // The ad manager returns the updated anchor, which is stored so the next call
                // continues from where this one placed ads.
                adAnchor = FeedsAd.getVideoInstance().insertFeedAd(adAnchor, mDataSource, isSelected(), Statistic.getTransName(mUniqueName));
            }
        }
    }

    @Override
    protected void resumeXListView(int headViewTop, boolean pageResume) {
        super.resumeXListView(headViewTop, pageResume);
    }

    //加载直播推荐以及圈子视频
    private void loadRecommend() {
        LiveRecommendManager liveRecommendManager = LiveRecommendManager.getInstance();
        // Each manager is triggered only when its feature flag is on; fillDataSource later reads
        // whatever data they hold at parse time.
        if (liveRecommendManager != null && RecommendUtil.hasLiveInQiushi()) {
            liveRecommendManager.refresh();
        }
        QiushiCircleVideoManager circleVideoManager = QiushiCircleVideoManager.getInstance();
        if (circleVideoManager != null && QiushiListFragment.showCircleVideo) {
            circleVideoManager.load();
        }
    }

    @Override
    public void onRefresh() {
        loadRecommend();
        super.onRefresh();
    }

    @Override
    public void onLoadMore() {
        loadRecommend();
        super.onLoadMore();
    }

    @Override
    protected BaseImageAdapter getAdapter() {
        return new SubscribeAdapter(mActivity, mListView, mDataSource, getVotePoint(), mUniqueName, this);
    }

    @Override
    protected boolean fillDataSource(String text, boolean priority) {
        try {
            // The placeholder empty item is dropped first, so it never sits alongside real
            // articles.
            if (mDataSource.contains(qiushiEmpty)) {
                mDataSource.clear();
            }

            JSONObject data = new JSONObject(text);
            JSONArray networkDataArray = data.optJSONArray("items");
            total = data.optInt("total");
            // No total and no items: the feed is empty, so load-more is disabled, the footer is
            // hidden and nothing is added.
            if (total == 0 && (networkDataArray == null || networkDataArray.length() == 0)) {
                loadOver = true;
                ptr.setLoadMoreEnable(false);
                footView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(footView, View.GONE);
                return false;
            } else {
                // A positive total but an empty page also ends paging, and the footer stays
                // visible.
                if (total > 0 && (networkDataArray == null || networkDataArray.length() == 0)) {
                    loadOver = true;
                    ptr.setLoadMoreEnable(false);
                    footView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(footView, View.VISIBLE);
                    return false;
                } else if (total > 0 && networkDataArray.length() == total) {
                    loadOver = true;
                    ptr.setLoadMoreEnable(false);
                    footView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(footView, View.GONE);
                } else {
                    loadOver = false;
                    ptr.setLoadMoreEnable(true);
                    footView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(footView, View.GONE);
                }
            }
            int refresh = data.optInt("refresh");
            // Shows one of two tips on a user pull-to-refresh of the selected page, once history
            // has finished loading, chosen by whether the server reports refresh > 0.
            if (historyDataLoadOver && isSelected() && currentRefreshWay.equals("top_refresh")) {
                if (refresh > 0) {
                    ToastAndDialog.showQiushiTips(QsbkApp.mContext, "为您刷新一组新内容");
                } else {
                    ToastAndDialog.showQiushiTips(QsbkApp.mContext, "没有新内容啦~");
                }
            }
            int length = networkDataArray.length();
            if (length == 0) {
                loadOver = true;
            }

            // The list starts over on a top refresh, on a priority fill, or on page 1 when the
            // saved position can't be kept.
            if (currentRefreshWay.equals("top_refresh") || priority || (loadPageNo == 1 && !canSavePosition())) {
                mDataSource.clear();
                nextTopicsPage = 0;
                setNoNewerArticle();
            }

            // The size before this page is the base for the circle-video positions and the count
            // of added rows.
            oldSize = mDataSource.size();
            for (int i = 0; i < length; i++) {
                try {
                    JSONObject temp = networkDataArray.optJSONObject(i);
                    if (temp != null) {
                        Article article = RssArticle.createRssArticle(temp);
                        if (currentRefreshWay.equals("top_refresh")) {
                            // On a top refresh inside MainActivity, the first article becomes
                            // refreshArticle and the previous one is kept in oldRefreshArticle.
                            if (i == 0) {
                                if (mActivity instanceof MainActivity) {
                                    isMatch = false;
                                    if (refreshArticle != null) {
                                        oldRefreshArticle = refreshArticle;
                                    }
                                    refreshArticle = article;
                                }
                            }
                        }
                        // Articles already in the list, per contains(), and articles whose id is
                        // in the reported map are skipped.
                        if (!mDataSource.contains(article) && !ReportArticle.mReportArtcicle.keySet().contains(article.id)) {
                            mDataSource.add(article);
                        }
                    }
                } catch (CytatroException e) {
                }
            }

            //直播推荐
            if (LiveRecommendManager.LIVE_RECOMMEND != null && RecommendUtil.hasLiveInQiushi()) {
                Pair<LivePackage, ArticleListConfig.Postion> pair = LivePackage.getLiveRecommendPackages(LiveRecommendManager.LIVE_RECOMMEND);
                // The live package needs more than LIVE_POSITION rows. On pages after the first,
                // it is skipped when index 2 already holds a LivePackage, so it isn't stacked
                // there again.
                if (pair != null && (pair.first != null && mDataSource.size() > LIVE_POSITION && (loadPageNo == 1 || !(mDataSource.get(LIVE_POSITION) instanceof LivePackage)))) {
                    mDataSource.add(LIVE_POSITION, pair.first);
                }
            }

            //圈子小视频
            int dataSourceSize = mDataSource.size();
            if (QiushiListFragment.showCircleVideo) {
                // diff counts every row added by this fill, the live package included.
                int diff = dataSourceSize - oldSize; //刷新后数据增加个数（包括直播）
                int circleVideosSize = QiushiCircleVideoManager.circleVideos.size();
                if (NetworkUtils.getInstance().isWifiAvailable() && diff > 0) {
                    // One circle video per circleWifiPosition new rows, capped by the videos
                    // available. Example: position step 5, oldSize 10, diff 12 gives requestCount
                    // 2. The videos go in at indexes 14 and 19.
                    int requestCount = diff / QiushiListFragment.circleWifiPosition; //每n个
                    int circleVideoCount = requestCount > circleVideosSize ? circleVideosSize : requestCount;
                    for (int i = 0; i < circleVideoCount; i++) {
                        int index = i + 1;//请求第index个数
                        int position = QiushiListFragment.circleWifiPosition * index + oldSize;//倍数位置
                        if (position > 1 && circleVideosSize > i) {//倍数位置至少应大于1
                            mDataSource.add(position - 1, QiushiCircleVideoManager.circleVideos.get(i));
                        }
                    }
                } else {
                    // Off Wi-Fi, or when no rows were added, the spacing comes from
                    // circle4GPosition. With diff 0 the count is 0 and nothing is inserted.
                    int requestCount = diff / QiushiListFragment.circle4GPosition; //每n个
                    int circleVideoCount = requestCount > circleVideosSize ? circleVideosSize : requestCount;
                    for (int i = 0; i < circleVideoCount; i++) {
                        int index = i + 1;//请求第index个数
                        int position = QiushiListFragment.circle4GPosition * index + oldSize;//倍数位置
                        if (position > 1 && circleVideosSize > i) {//倍数位置至少应大于1
                            mDataSource.add(position - 1, QiushiCircleVideoManager.circleVideos.get(i));
                        }
                    }
                }
            }

            // Ad data is read only when the "ads" key is present and not JSON null.
            if (!data.isNull("ads")) {
                initAdData(data.getJSONArray("ads"));
            }

            // With three or fewer rows the footer view is removed from the list.
            if (mDataSource.size() <= 3) {
                mListView.removeFooterView(footView);
            }
            refreshAdList();
            // onLoadMore also re-triggers the recommendation loads before the base class loads the
            // next page.
            if (autoLoadMoreWhenDataSizeTooSmall()) {
                onLoadMore();
            }
            // The page number advances only while more pages remain, so a finished feed doesn't
            // ask for a page past the end.
            if (!loadOver) {
                loadPageNo++;
            }

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
