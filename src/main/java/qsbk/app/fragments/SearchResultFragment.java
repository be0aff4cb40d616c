/*
 * Search result list built on PureArticleListFragment. setSearchKeyword resets to page 1 and calls
 * onRefresh, which waits 180 ms, checks the network and calls loadData. loadData posts the
 * keyword, page, count and timestamp to Constants.SEARCH through EncryptHttpTask, and its callback
 * passes the JSON body to fillDataSource. fillDataSource replaces or appends articles, sets
 * loadOver and advances loadPageNo, and resume then redraws the list. onLoadMore fetches further
 * pages until loadOver is set, sharing mDataSource, loadPageNo, loadOver and currentRefreshWay
 * with the inherited list code. An ItemInMiddleHelper expands a quick-comment bar once per article
 * and reports article impressions.
 */
package qsbk.app.fragments;

import android.animation.ValueAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.activity.OthersQiuShiActivity;
import qsbk.app.adapter.BaseImageAdapter;
import qsbk.app.adapter.SearchArticleAdapter;
import qsbk.app.business.cache.FileCache;
import qsbk.app.business.media.common.autoplay.strategy.ListViewStrategy;
import qsbk.app.business.network_unavailable.NetworkUnavailableActivity;
import qsbk.app.business.quickcomment.ItemInMiddleHelper;
import qsbk.app.business.quickcomment.QuickCommentManager;
import qsbk.app.business.service.ArticleShowManager;
import qsbk.app.common.exception.CytatroException;
import qsbk.app.common.http.EncryptHttpTask;
import qsbk.app.common.http.HttpCallBack;
import qsbk.app.common.widget.PtrLayout;
import qsbk.app.common.widget.qiushi.SearchArticleCell;
import qsbk.app.core.AsyncTask;
import qsbk.app.me.userhome.ManageQiuShiActivity;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.RssArticle;
import qsbk.app.utils.HttpUtils;
import qsbk.app.utils.ListViewHelper;
import qsbk.app.utils.ReadQiushi;
import qsbk.app.utils.ReportArticle;
import qsbk.app.utils.Statistic;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.UIHelper;
import qsbk.app.utils.VideoLoadConfig;

public class SearchResultFragment extends PureArticleListFragment {
    /**
     * Sent as the "count" request parameter on every page request.
     */
    private static final int PAGE_NUM = 12;

    public static final String TAG = SearchResultFragment.class.getSimpleName();

    private SearchArticleAdapter searchArticleAdapter;

    private String mKeyword;

    private AnimationDrawable mLoadingAnimation;
    private ImageView mLoadingView;
    private View loadingView;

    /**
     * Id of the last article passed to ArticleShowManager, so the same article is not reported
     * twice in a row.
     */
    private String lastReportArticleId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onResume calls this again, so these values are restored after each resume.
        initURLAndUniqName();
        // With shuffle off, fillDataSource never sorts the results.
        mIsShuffle = false;
    }

    private void initURLAndUniqName() {
        mUrl = Constants.SEARCH;
        mUniqueName = "search_result";
    }

    @Override
    protected void initData(){

    }

    public static SearchResultFragment newInstance() {
        SearchResultFragment categoryList = new SearchResultFragment();
        Bundle args = new Bundle();
        categoryList.setArguments(args);
        return categoryList;
    }

    @Override
    protected void initWidget(View view) {
        super.initWidget(view);
        // onShow expands the quick-comment bar; onReport records the impression.
        itemInMiddleHelper = new ItemInMiddleHelper(mListView) {
            @Override
            public void onShow(int position, final View itemView) {
                if (mAdapter != null) {
                    Object object = mAdapter.getItem(position);
                    if (object instanceof Article) {
                        Article article = (Article) object;
                        // Articles that already have the most comments never get the bar.
                        if(QuickCommentManager.getInstance().haveMostComments(article.id)){
                            return;
                        }
                        // saveArticle marks the article before the animation starts, so each
                        // article's bar expands only once.
                        if(!QuickCommentManager.getInstance().contains(article.id)){
                            QuickCommentManager.getInstance().saveArticle(article.id);
                            if(itemView!=null && itemView.findViewById(qsbk.app.R.id.quick_comment_container)!=null){
                                // Grows the bar from 0 to 30dp over 300 ms; each frame looks the
                                // container up again, makes it visible, sets its height and
                                // requests a layout.
                                ValueAnimator valueAnimator = ValueAnimator.ofInt(0, UIHelper.dip2px(QsbkApp.mContext,30));
                                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                        View container = itemView.findViewById(qsbk.app.R.id.quick_comment_container);
                                        container.setVisibility(View.VISIBLE);
                                        VdsAgent.onSetViewVisibility(container, View.VISIBLE);
                                        int height = (Integer) valueAnimator.getAnimatedValue();
                                        itemView.findViewById(qsbk.app.R.id.quick_comment_container).getLayoutParams().height = height;
                                        itemView.findViewById(qsbk.app.R.id.quick_comment_container).requestLayout();
                                    }
                                });
                                valueAnimator.setDuration(300);
                                valueAnimator.start();
                            }
                        }
                    }
                }
            }

            @Override
            public void onReport(int position, View view) {
                Object object = mAdapter.getItem(position);
                if (object instanceof Article) {
                    Article article = (Article) object;
                    // Reporting is skipped only when the same article comes up twice in a row; A,
                    // B, A reports three times.
                    if (!TextUtils.equals(article.id, lastReportArticleId)) {
                        lastReportArticleId = article.id;
                        View diggView = view.findViewById(qsbk.app.R.id.diggerbar);
                        // isExit and isAddComment are true only when the diggerbar or the
                        // hot-comment view exists and is visible.
                        boolean isExit = diggView != null && diggView.getVisibility() == View.VISIBLE;
                        View hotCommentView = view.findViewById(qsbk.app.R.id.hot_comment_container);
                        boolean isAddComment = hotCommentView != null && hotCommentView.getVisibility() == View.VISIBLE;
                        // "y" only for GIF or video content while global autoplay is on; a video
                        // article with autoplay off gives "n".
                        String isAutoPlay = (article.isGIFArticle() || article.isVideoArticle() || article.hasGif()) && QsbkApp.getInstance().isAutoPlayVideo() ? "y" : "n";
                        String isVoice = (article.isVideoArticle() && VideoLoadConfig.isListVideoSoundsEnable()) ? "y" : "n";
                        ArticleShowManager.getInstance().onReport(article, Statistic.getReportArticleType(SearchResultFragment.this.getClass().getSimpleName()), isExit, isAddComment, isAutoPlay, isVoice);
                    }

                }
            }
        };

        itemInMiddleHelper.start();

        ptr.setOnScrollListener(this);

        // Any touch on the list hides the keyboard; returning false lets scrolling and clicks go
        // ahead as usual.
        mListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                UIHelper.hideKeyboard(getActivity());
                return false;
            }
        });

        loadingView = view.findViewById(qsbk.app.R.id.loading_content);
        mLoadingView = view.findViewById(qsbk.app.R.id.loading);
        // Assumes the loading ImageView holds an AnimationDrawable; the spinner runs until resume
        // hides loadingView.
        mLoadingAnimation = (AnimationDrawable) mLoadingView.getDrawable();
        mLoadingAnimation.start();
    }

    @Override
    protected ListViewStrategy createListViewStrategy() {
        return new ListViewStrategy(autoPlayHelper, mListView) {
            @Override
            protected View getVideoFromItemView(View itemView) {
                Object tag = itemView.getTag();
                if (tag != null && tag instanceof SearchArticleCell) {
                    SearchArticleCell holder = (SearchArticleCell) tag;
                    // Image articles play through the GIF player and other articles through the
                    // video player; rows without a SearchArticleCell tag give null.
                    return holder.article.isImageArticle() ? holder.gIfVideoPlayerView : holder.videoPlayer;
                }
                return null;
            }
        };
    }

    @Override
    protected BaseImageAdapter getAdapter() {
        searchArticleAdapter = new SearchArticleAdapter(mActivity, mListView,mDataSource, getVotePoint(), mUniqueName , this);
        return searchArticleAdapter;
    }

    public void setSearchKeyword(String keyword) {
        // Page 1 is set here as well as in onRefresh's delayed task, so the page is already reset
        // before that task runs.
        mKeyword = keyword;
        loadPageNo = 1;
        onRefresh();
    }

    @Override
    protected void resume(boolean refreshTips) {
        if(loadingView != null) {
            loadingView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(loadingView, View.GONE);
        }
        super.resume(refreshTips);

        // After the first page loads, loadPageNo is 2, or 1 if loadOver stopped it from advancing,
        // so only a fresh first page scrolls to the top.
        if (loadPageNo == 1 || loadPageNo == 2) {
            scrollToTop();
        }
    }

    @Override
    protected boolean hasTopics() {
        return false;
    }

    @Override
    protected boolean fillDataSource(String from, boolean clearFlag) {
        try {

            // The empty-result placeholder row is dropped before any real data is added.
            if (mDataSource.contains(qiushiEmpty))
                mDataSource.clear();

            JSONObject json = new JSONObject(from);
            // An error body returns false only while isSelected(); otherwise parsing goes on with
            // whatever items the body holds.
            if (json.optInt("err") != 0 && isSelected()) {
                String errmsg = json.optString("err_msg");
                if (!TextUtils.isEmpty(errmsg)) {
                    ToastAndDialog.makeNegativeToast(QsbkApp.mContext, errmsg, 0).show();
                }
                return false;
            }
            JSONArray jsonArray = json.optJSONArray("items");
            total = json.optInt("total");
            // Either key spelling counts as having more pages.
            boolean hasMore = json.optBoolean("has_more") || json.optBoolean("hasMore");
            if (!hasMore) {
                this.loadOver = true;
                ptr.setLoadMoreEnable(false);
                // The footer is hidden when "items" is present but empty, and shown otherwise,
                // including when "items" is missing.
                int footVisibility = jsonArray != null && jsonArray.length() == 0 ? View.GONE : View.VISIBLE;
                footView.setVisibility(footVisibility);
                VdsAgent.onSetViewVisibility(footView, footVisibility);
            } else {
                ptr.setLoadMoreEnable(true);
            }
            // Zero items also ends paging, even when has_more is true.
            int count = jsonArray != null ? jsonArray.length() : 0;
            if (count == 0) {
                this.loadOver = true;
            }
            // A top refresh, or a first page with no saved position, replaces the list instead of
            // appending to it.
            if (currentRefreshWay.equals("top_refresh") || (loadPageNo == 1 && !canSavePosition())) {
                mDataSource.clear();
                nextTopicsPage = 0;
            }
            for (int i = 0; i < count; i++) {
                try {
                    if (jsonArray.optJSONObject(i) == null) continue;
                    Article article;
                    if (isRssArticle()) {
                        article = RssArticle.createRssArticle(jsonArray.optJSONObject(i));
                    } else
                        article = Article.createArticle(jsonArray.optJSONObject(i));
                    // The first article of a top refresh becomes refreshArticle and the previous
                    // one moves to oldRefreshArticle.
                    if (currentRefreshWay.equals("top_refresh") && i == 0 && !(getActivity() instanceof OthersQiuShiActivity) && !(getActivity() instanceof ManageQiuShiActivity)) {
                        isMatch = false;
                        if (refreshArticle != null)
                            oldRefreshArticle = refreshArticle;
                        refreshArticle = article;
                    }
                    // Articles already in the list (by equals) and articles the user has reported
                    // are skipped.
                    if (!mDataSource.contains(article) && !ReportArticle.mReportArtcicle.keySet().contains(article.id))
                        mDataSource.add(article);
                } catch (CytatroException e) {
                }
            }

            if (loadPageNo == 1 && mIsShuffle) {
                sort(mDataSource);
            }
            // With three or fewer rows, the footer is removed from the list.
            if (mDataSource.size() <= 3)
                mListView.removeFooterView(footView);
            if (!loadOver) {
                // Advances only while more pages remain; after page 1 with has_more true,
                // loadPageNo is 2. loadData reads 2 to mean that the first page just loaded.
                ++loadPageNo;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure returns false, so loadData does not cache that response.
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        // Force load is set before super.onResume runs, and the URL and unique name are set again
        // afterwards.
        setForceLoad(true);
        super.onResume();
        initURLAndUniqName();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(loadingView, View.VISIBLE);
        }
        // Starts with an empty list and the loading spinner shown until the first response
        // arrives.
        mDataSource.clear();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void resumeXListView(int time, final boolean refreshTips) {
        super.resumeXListView(time, refreshTips);
    }

    @Override
    public void onRefresh() {
        // State is reset at once, but the request is made only after 180 ms.
        isRefreshing = true;
        loadOver = false;
        adAnchor = 0;
        currentRefreshWay = "top_refresh";
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tipsHelper != null) {
                    tipsHelper.hide();
                }
                if (!HttpUtils.netIsAvailable()) {
                    // When offline, the list is restored after 1000 ms and the unavailable prompt
                    // appears 1000 ms later.
                    resumeXListView(1000, false);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showNetIsUnavailable(QsbkApp.getInstance().getString(qsbk.app.R.string.network_not_connected));
                        }
                    }, 1000);
                } else {
                    PtrLayout layout = ptr;
                    layout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(layout, View.VISIBLE);
                    loadPageNo = 1;
                    // The statistic is "tip" when the refresh came from a click on the refresh
                    // view, otherwise "pull".
                    if (mIsRefreshViewClicked) {
                        mIsRefreshViewClicked = false;
                        refreshStatistics("tip");
                    } else
                        refreshStatistics("pull");
                    loadData(true);
                }
            }
        }, 180L);
    }

    @Override
    public void onLoadMore() {
        // Once loadOver is set, further load-more calls only disable loading and show the footer.
        if (!loadOver) {
            currentRefreshWay = "bottom_button_refresh";
            loadData(false);
        } else {
            ptr.setLoadMoreEnable(false);
            footView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(footView, View.VISIBLE);
        }
    }

    private void loadData(final boolean clearFlag) {
        // clearFlag is only passed through to fillDataSource; the request page comes from
        // loadPageNo.
        EncryptHttpTask task = new EncryptHttpTask(
                null, mUrl, new HttpCallBack() {

            @Override
            public void onSuccess(String from, JSONObject ext) {
                // Responses that arrive after the fragment is detached are dropped.
                if (!isAdded()) {
                    return;
                }
                if (ext == null) {
                    return;
                }
                // The article JSON is read from ext; the from string is not used.
                String fromOrigin = ext.toString();
                if (!TextUtils.isEmpty(fromOrigin)) {
                    boolean ret = fillDataSource(fromOrigin, clearFlag);
                    // Only a successful first page (loadPageNo is 2 after the fill) is cached on
                    // disk under mUniqueName.
                    if (loadPageNo == 2 && ret)
                        FileCache.cacheTextToDisk(mActivity, mUniqueName, fromOrigin);
                    lastRefreshFirstPageTime = System.currentTimeMillis();
                    ListViewHelper.saveLastUpdateTime(mActivity,
                            mUniqueName);
                    if (isSelected()) {
                        ReadQiushi.markSend();
                    }
                    if (isSelected() && loadPageNo == 2)
                        ReadQiushi.setFirstArticleRead(mDataSource);
                    mIsLoadingData = false;
                    isRefreshing = false;
                    resume(true);
                } else {

                    // Reached only when the body is empty: a failure toast is shown and the list
                    // is restored.
                    if (TextUtils.isEmpty(fromOrigin)) {

                        ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "加载失败，请稍后再试！", 0).show();
                        resumeXListView(0, false);
                    } else
                        resumeXListView(0, false);

                }

            }

            @Override
            public void onFailure(String code, String err) {
                if (!isAdded())
                    return;

                // A no-network error on page 1 shows the full-screen prompt; any other failure
                // shows a toast and restores the list.
                if(TextUtils.equals(err,QsbkApp.getInstance().getString(qsbk.app.R.string.network_not_connected)) && loadPageNo == 1) {

                    showNetIsUnavailable(err);
                } else {

                    ToastAndDialog.makeNegativeToast(getActivity(),
                            err).show();
                    isRefreshing = false;
                    resumeXListView(0, false);
                }
            }
        });
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("keyword", mKeyword);
        params.put("page", loadPageNo);
        params.put("count", PAGE_NUM);
        // The timestamp is in whole seconds.
        params.put("ts", System.currentTimeMillis() / 1000);
        task.setMapParams(params);
        // Runs on the shared thread pool, so several requests can be in flight at once.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    protected void showEmptyPrompt() {
        if (getActivity() == null)
            return;
        // Shown when the search returns nothing to display.
        tipsHelper.set(UIHelper.getEmptyAboutContentImg(), getString(qsbk.app.R.string.nothing_search));
        tipsHelper.show();
    }

    /**
     * Hides the list and shows a retry prompt. Tapping it calls loadData directly, with no delay,
     * no network check and no page reset; the solution link opens NetworkUnavailableActivity.
     */
    protected void showNetIsUnavailable(String err){
        if (getActivity() == null)
            return;
        ptr.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(ptr, View.GONE);
        tipsHelper.set(UIHelper.getNetworkUnavailableImg(), "加载失败，请点击重试");
        tipsHelper.setRootViewClickLister(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                tipsHelper.hide();
                loadData(true);
            }
        });
        tipsHelper.setSolutionClickLister(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                NetworkUnavailableActivity.launch(getActivity());
            }
        });
        tipsHelper.show();
    }
}
