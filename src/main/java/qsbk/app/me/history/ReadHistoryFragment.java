/*
 * Shows the locally stored reading history as a refreshable article list, taking its rows from
 * ReadHistoryDataManager instead of a URL, since handleData, onRefresh, initHistoryData and
 * openReocrdHistory all end in refreshData. refreshData reads getRecentlyReading and hands it to
 * fillData, which clears the list on a "refresh" id, switches the empty-history tip through
 * showTips and adds rows through insertArticles, skipping duplicates and reported ids. Turning
 * recording off clears stored history and swaps the list for a tip panel with a start button;
 * turning it on reverses that and reloads. Separately, a delayed runnable starts a location
 * request whose onLocation callback fills LocationCache, switching managers after failures.
 * History is saved in onStop.
 */
package qsbk.app.me.history;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.base.BaseArticleListViewFragment;
import qsbk.app.adapter.BaseImageAdapter;
import qsbk.app.adapter.ReadHistoryAdapter;
import qsbk.app.business.nearby.api.ILocationCallback;
import qsbk.app.business.nearby.api.ILocationManager;
import qsbk.app.business.nearby.api.LocationCache;
import qsbk.app.business.nearby.api.NearbyEngine;
import qsbk.app.common.widget.qiushi.ArticleCell;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.RssArticle;
import qsbk.app.qarticle.base.cells.QsjxCell;
import qsbk.app.utils.LogUtil;
import qsbk.app.utils.ReadHistoryDataManager;
import qsbk.app.utils.ReportArticle;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.ToastUtil;
import qsbk.app.utils.UIHelper;

public class ReadHistoryFragment extends BaseArticleListViewFragment implements ILocationCallback {
    /**
     * Values for mLoadFrom; onRefresh stores the refresh value.
     */
    private static final String LOAD_FROM_NORMAL = "0";
    private static final String LOAD_FROM_REFRESH = "1";
    private static final String TAG = ReadHistoryFragment.class.getSimpleName();

    public static boolean hasUserLoginGuideCard = false;
    private String mLoadFrom;
    /**
     * Stays false until the first refreshData call finishes, so the switch to the other tab can
     * only happen on that first load.
     */
    private boolean fristHandle = false ;

    /**
     * Scrolls to the row in jxArticlesPosition, or if that is out of range to jxArticlePosition,
     * finds that row's cell view and flashes its layerMask; nothing happens when the list is null
     * or the position is past the data.
     */
    private final Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            View child = null;
            // mask layer of the cell that gets the blink animation
            View mask = null;
            if (jxArticlesPosition >= 0 && mDataSource.size() > jxArticlesPosition && mListView != null) {
                mListView.setSelection(jxArticlesPosition);

                // getChildAt counts visible child views, not adapter positions, so the cell is
                // looked for at index position-1 first and then at position; for position 4 it
                // checks child 3, then child 4 if child 3 is absent or not the expected cell type.
                child = jxArticlesPosition > 0 ? mListView.getChildAt(jxArticlesPosition - 1) : null;
                if (child == null || !(child.getTag() instanceof QsjxCell)) {
                    child = mListView.getChildAt(jxArticlesPosition);
                }
                if (child != null && child.getTag() instanceof QsjxCell) {
                    mask = child.findViewById(R.id.layerMask);
                }
            } else if (jxArticlePosition >= 0 && mDataSource.size() > jxArticlePosition && mListView != null) {
                mListView.setSelection(jxArticlePosition);

                child = jxArticlePosition > 0 ? mListView.getChildAt(jxArticlePosition - 1) : null;
                if (child == null || !(child.getTag() instanceof ArticleCell)) {
                    child = mListView.getChildAt(jxArticlePosition);
                }
                if (child != null && child.getTag() instanceof ArticleCell) {
                    mask = child.findViewById(R.id.layerMask);
                }
            }
            if (mask != null) {
                mask.setVisibility(View.VISIBLE);
                // ArgbEvaluator makes the animator blend each colour channel instead of the raw
                // int. With 500 ms per run, repeat count 3 and REVERSE mode it plays four runs
                // (out, back, out, back) over 2 seconds and ends on transparent again.
                final ValueAnimator backgroundAnimator = ObjectAnimator.ofInt(mask, "backgroundColor", UIHelper.getColor(R.color.transparent), 0x4CFFBB00);
                backgroundAnimator.setDuration(500);
                backgroundAnimator.setEvaluator(new ArgbEvaluator());
                backgroundAnimator.setRepeatCount(3);
                backgroundAnimator.setRepeatMode(ValueAnimator.REVERSE);
                backgroundAnimator.start();
            }
        }
    };

    /**
     * Copied from loadPageNo each time fillData runs.
     */
    private int curPage = 1;

    /**
     * Consecutive unusable location results; it resets to zero when it reaches 2 and the saved
     * position is used.
     */
    private int mFetchLocationFailedCount = 0;

    /**
     * Runs 5 seconds after the view is created and starts a request only if no manager exists yet
     * and LocationCache returned nothing in onViewCreated.
     */
    private final Runnable mDelayInitedLocation = new Runnable() {
        @Override
        public void run() {
            if (mLocationManager == null && mLocation == null) {
                mLocationManager = NearbyEngine.instance().getLastLocationManager();
                mLocationManager.getLocation(ReadHistoryFragment.this);
            }
        }
    };
    private LocationCache.Location mLocation;
    private ILocationManager mLocationManager;
    private boolean hasMore = true;
    private TextView tvClickStart;
    private View viewRootTips;
    private TextView tvTips;

    private BroadcastReceiver mNewIntentBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    private int mLastHourHotCardTime;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * One-shot: drops the first row when the list holds more than one row, then unregisters
     * itself, so later broadcasts of the same action are not received by it.
     */
    private BroadcastReceiver mWelcomeLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mDataSource != null && mDataSource.size() > 1) {
                mDataSource.remove(0);
                getAdapter().notifyDataSetChanged();
            }
            mLocalBroadcastManager.unregisterReceiver(mWelcomeLoginReceiver);
        }
    };
    public static final String ACTION_WELCOME_CARD_LOGIN = "action_welcome_card_login";
    /**
     * 2 * 60 * 1000 = 120000 ms, the argument given to LocationCache.getLocation in onViewCreated
     * and onResume.
     */
    private static final long INNER = 2 * 60 * 1000;


    /**
     * Sets mUrl and mUniqueName before any lifecycle call; onResume sets them again.
     */
    public ReadHistoryFragment() {
        initURLAndUniqName();
    }

    private void initURLAndUniqName() {
        mUrl = "";
        mUniqueName = "readHistory";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy, so the receiver lives for the whole
        // fragment, not only the view.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mNewIntentBroadcastReceiver,
                new IntentFilter("action_new_intent"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setForceLoad(true);

        mLocation = LocationCache.getInstance().getLocation(INNER);
        // The location request is deferred; onDestroyView stops the manager if it was started by
        // then.
        mHandler.postDelayed(mDelayInitedLocation, 5000);
    }

    @Override
    protected void initWidget(View v) {
        super.initWidget(v);
        // ptr can be null here, so the call is guarded.
        if (ptr!=null) {
            ptr.setLeftItemWhenTrickLoadMore(3);
        }
        viewRootTips = v.findViewById(R.id.linear_no_data_id);
        tvClickStart = v.findViewById(R.id.tv_click_to_start_id);
        tvTips = v.findViewById(R.id.tv_no_data_tips_id);
        tvClickStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewRootTips.setVisibility(View.GONE);
                openReocrdHistory();
            }
        });
        // With recording off the fragment opens on the tip panel and start button rather than the
        // list.
        if(!ReadHistoryDataManager.getInstance().isRecordOpen()){
            showListData(false);
        }
        // The footer starts hidden; fillData shows it once data is filled and hides it again for
        // short lists.
        if (footView != null) {
            footView.setVisibility(View.GONE);
        }
    }

    /**
     * With isNeedTips a confirmation dialog guards the clear; both paths end in clearHistory
     * followed by updateAutoPlayState. closeReadHistory passes false because it has already asked
     * the user.
     */
    public void clearReadHistory(boolean isNeedTips) {
        if (isNeedTips) {
            new AlertDialog.Builder(getContext()).setTitle("确认清除所有浏览历史？")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    clearHistory();
                    autoPlayHelper.updateAutoPlayState();
                }
            }).show();
        }else{
            clearHistory();
            autoPlayHelper.updateAutoPlayState();
        }
    }

    /**
     * Clears the in-memory list and the stored history together, then leaves the empty-history tip
     * text visible.
     */
    private void clearHistory() {
        mDataSource.clear();
        mAdapter.notifyDataSetChanged();
        ReadHistoryDataManager.getInstance().clearData();
        tvTips.setVisibility(View.VISIBLE);
        tipsHelper.hide();
        tvTips.setText(getContext().getResources().getString(R.string.qb_tips_read_history));
    }

    /**
     * isOpen is the current recording state, so true closes recording and false opens it.
     */
    public void operateReadHistory(boolean isOpen){
        if(isOpen){
            closeReadHistory();
        }else{
            openReocrdHistory();
        }
    }

    /**
     * Reloads with the "refresh" id so fillData clears the list before inserting the stored rows.
     */
    private void openReocrdHistory() {
        ReadHistoryDataManager.getInstance().operateRecord(true);
        showListData(true);
        ToastUtil.Short("浏览记录已经开启");
        refreshData("refresh");
    }


    /**
     * The list and the tip panel are shown exclusively. The tip text is always set to the
     * closed-recording message, even when the panel is being hidden.
     */
    private void showListData(boolean isShow){
        if(ptr!=null){
            ptr.setVisibility(isShow?View.VISIBLE:View.GONE);
        }
        if(viewRootTips!=null){
            viewRootTips.setVisibility(isShow?View.GONE:View.VISIBLE);
            tvClickStart.setVisibility(isShow?View.GONE:View.VISIBLE);
            tvTips.setVisibility(isShow?View.GONE:View.VISIBLE);
            tvTips.setText(getContext().getResources().getString(R.string.qb_read_history_close));
        }
    }


    /**
     * Returns at once while recording is off so the closed-recording panel and its start button
     * stay as they are. With isNeedTip true the list is hidden and emptied and the empty-history
     * tip shows without the start button.
     */
    public void showTips(boolean isNeedTip){
        if(!ReadHistoryDataManager.getInstance().isRecordOpen()){
            return;
        }
        if(ptr!=null){
            ptr.setVisibility(isNeedTip?View.GONE:View.VISIBLE);
        }
        if(isNeedTip){
            mDataSource.clear();
            mAdapter.notifyDataSetChanged();
        }
        viewRootTips.setVisibility(isNeedTip?View.VISIBLE:View.GONE);
        tvClickStart.setVisibility(View.GONE);
        tvTips.setVisibility(isNeedTip?View.VISIBLE:View.GONE);
        tvTips.setText(getContext().getResources().getString(R.string.qb_tips_read_history));
    }

    /**
     * On confirm, recording is switched off before the clear; showListData runs last so its
     * closed-recording text and start button replace the empty-history text that clearHistory set.
     */
    private void closeReadHistory() {
        new AlertDialog.Builder(getContext()).setTitle("关闭后将清空你的浏览历史，且不会再被记录")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ReadHistoryDataManager.getInstance().operateRecord(false);
                clearReadHistory(false);
                showListData(false);
            }
        }).show();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the cached location each time the fragment resumes.
        mLocation = LocationCache.getInstance().getLocation(INNER);
        initURLAndUniqName();
    }

    /**
     * With mUniqueName from initURLAndUniqName this yields "readHistory/".
     */
    @Override
    public String getVotePoint() {
            return mUniqueName + "/";
    }

    /**
     * The URL is ignored; lastId decides whether fillData clears first.
     */
    @Override
    protected void handleData(String url, String lastId) {
        refreshData(lastId);
    }

    @Override
    protected BaseImageAdapter getAdapter() {
        return new ReadHistoryAdapter(mActivity, mListView, mDataSource, getVotePoint(), mUniqueName, this);
    }

    @Override
    protected String handleUrl(String url) {
        return mUrl;
    }

    @Override
    public void onRefresh() {
        mLoadFrom = LOAD_FROM_REFRESH;
        refreshData("refresh");
    }

    /**
     * Left empty: fillData disables load-more after each fill, so all stored history arrives in
     * one pass.
     */
    @Override
    public void onLoadMore() {
    }

    @Override
    public void initHistoryData() {
        refreshData("refresh");
    }

    @Override
    public void insertRecommendTopics() {
    }

    @Override
    protected void insertFeedAd() {
    }

    @Override
    public String getFootViewTip() {
        return "到底啦～";
    }

    @Override
    protected boolean getMore() {
        return false;

    }

    @Override
    protected void insertTop(Object obj) {
    }


    @Override
    protected boolean hideFootClickView() {
        return true;
    }

    @Override
    protected void initAdData(JSONArray ads) {
    }

    /**
     * For "top_refresh" the input is walked backwards and each item is put at index 0, so [a, b,
     * c] ends up as a, b, c ahead of the old rows; otherwise items are appended in order. An item
     * is skipped if the list already contains it or its id is a key in
     * ReportArticle.mReportArtcicle, and an exception on one item is swallowed so the rest still
     * go in.
     */
    private void insertArticles(List<RssArticle> articles) {
        if (articles == null || articles.size() == 0) return;
        int size = articles.size();
        if ("top_refresh".equals(currentRefreshWay)) {
            for (int i = size - 1; i >= 0; --i) {
                try {
                    RssArticle item = articles.get(i);

                    if (!mDataSource.contains(item)&&  !ReportArticle.mReportArtcicle.keySet().contains(item.id)) {
                        mDataSource.add(0, item);
                    }
                } catch (Exception e) {
                }
            }
        } else {
            for (int i = 0; i < size; i++) {
                try {
                    RssArticle item = articles.get(i);

                    //过滤重复消息 or 被举报
                    if (!mDataSource.contains(item) && !ReportArticle.mReportArtcicle.keySet().contains(item.id)) {
                        mDataSource.add(item);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns false only when an exception is thrown; the caller in refreshData does not read the
     * result.
     */
    protected boolean fillData(List<RssArticle> lastPageData, boolean clear) {
        curPage = loadPageNo;
        boolean needTips = false;
        try {
            // If the list holds the qiushiEmpty entry, the whole list is cleared before new rows
            // are added.
            if (mDataSource.contains(qiushiEmpty)) {
                mDataSource.clear();
            }
            // Because hasMore is set false just before the check, the first branch runs every
            // time: loadOver is set, load-more is disabled and the footer is shown.
            hasMore = false;
            if (!hasMore) {
                loadOver = true;
                ptr.setLoadMoreEnable(false);
                footView.setVisibility(View.VISIBLE);
            } else {
                loadOver = false;
                ptr.setLoadMoreEnable(true);
                footView.setVisibility(View.GONE);
            }

            if (clear) {
                mDataSource.clear();
            }

            // Tips are needed only for a clearing load that brought no rows; a refresh returning 0
            // items gives true, so showTips empties the list and shows the empty-history tip.
            needTips = clear && (lastPageData == null || lastPageData.size() == 0);
            showTips(needTips);

            oldSize = mDataSource.size();

            insertArticles(lastPageData);

            // loadOver is true at this point, so the page number stays unchanged.
            if (!loadOver) {
                loadPageNo = loadPageNo + 1;
            }
            // The footer is hidden again for three or fewer items: 2 items hide it, 5 leave it
            // visible.
            if (lastPageData == null || lastPageData.size() <= 3) {
                footView.setVisibility(View.GONE);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Keeps only the rows before index and removes the rest. For index 2 and size 5, cur counts 1,
     * 2, 3, stops at 3 with newIndex 2, and rows are removed from the end until 2 remain. Returns
     * false for a negative index or one not below the size.
     */
    private boolean removeAfter(int index) {
        if (index < 0 || (mDataSource != null && index >= mDataSource.size())) {
            return false;
        }
        int cur = 0;
        int newIndex = 0;
        for (; ; ) {
            if (cur >= mDataSource.size()) {
                newIndex = cur;
                break;
            }
            cur++;
            if (cur > index) {
                newIndex = cur - 1;
                break;
            }
        }
        while (mDataSource.size() > newIndex) {
            mDataSource.remove(mDataSource.size() - 1);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mNewIntentBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public boolean needSubscribeReport() {
        return true;
    }

    /**
     * Any of the listed codes counts as a usable fix; codes 161 and 0 are also saved locally
     * through NearbyEngine.
     */
    @Override
    public void onLocation(int code, double latitude, double longitude, String district, String locationDescription) {
        LogUtil.d("location type:" + code);
        LogUtil.d("location latitude:" + latitude);
        LogUtil.d("location longtitude:" + longitude);
        LogUtil.d("location district:" + district);
        LogUtil.d("location city:" + locationDescription);
        if (code == 161 || code == 0) {
            NearbyEngine.saveLastLocationToLocal(latitude, longitude);
        }
        if (code == 61
                || code == 65
                || code == 66
                || code == 68
                || code == 161
                || code == 0) {
            if (mLocation == null) {
                mLocation = new LocationCache.Location();
            }
            mLocation.latitude = latitude;
            mLocation.longitude = longitude;
            mLocation.city = locationDescription;
            mLocation.code = code;
            mLocation.district = district;

            // After a usable fix this callback is removed from the manager and the location is
            // written to LocationCache.
            mLocationManager.remove(this);
            LocationCache.getInstance().setLocation(mLocation);
        } else {
            mFetchLocationFailedCount++;
            // Every unusable result swaps in another manager from NearbyEngine.changeLocationMgr.
            mLocationManager = NearbyEngine.instance().changeLocationMgr(mLocationManager);
            // On the second consecutive failure the counter resets and the saved position, if any,
            // fills only latitude and longitude; that fallback is not written to LocationCache.
            if (mFetchLocationFailedCount >= 2) {
                mFetchLocationFailedCount = 0;
                Pair<Double, Double> backupLocation = NearbyEngine.getLastSavedPosition(true);
                if (backupLocation != null) {
                    if (mLocation == null) {
                        mLocation = new LocationCache.Location();
                    }
                    mLocation.latitude = backupLocation.first;
                    mLocation.longitude = backupLocation.second;
                }

            } else {
                // On a first failure the new manager is asked again; if it returns 6, one more
                // request is posted 2000 ms later.
                int ret = mLocationManager.getLocation(this);
                LogUtil.d("ret:" + ret);
                if (ret == 6) {
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mLocationManager.getLocation(ReadHistoryFragment.this);
                        }
                    }, 2 * 1000);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (mLocationManager != null) {
            mLocationManager.stop();
        }
        super.onDestroyView();
    }

    /**
     * Walks the list from the end so removing a row does not shift rows still to be checked. Only
     * Article rows are compared; TextUtils.equals also treats two null ids as equal.
     */
    @Override
    public void deleteArticleAfterBlack(String userId) {
        if (mDataSource != null && mDataSource.size() > 0) {
            for (int i = mDataSource.size() - 1; i >= 0; i--) {
                if (mDataSource.get(i) instanceof Article) {
                    String dataSourceUserId = ((Article) mDataSource.get(i)).user.userId;
                    if (TextUtils.equals(userId, dataSourceUserId)) {
                        mDataSource.remove(i);
                    }
                }
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Writes the in-memory history through the manager whenever the fragment stops.
        ReadHistoryDataManager.getInstance().save();
    }

    /**
     * When getRecentlyReading returns null, a failure toast is shown and fillData is skipped, and
     * mIsLoadingData and isRefreshing are left unchanged; resume and hiding the tips still run in
     * both cases.
     */
    private void refreshData(String lastId){
        LinkedList<RssArticle> data= ReadHistoryDataManager.getInstance().getRecentlyReading();
        if(data!=null) {
            fillData(data,"refresh".equals(lastId));
            mIsLoadingData = false;
            isRefreshing = false;
        }
        else{
            ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "加载失败，请稍后再试。", Toast.LENGTH_SHORT).show();
        }
        resume(true);
        tipsHelper.hide();

        // with no history on first load, switch the activity to the other tab
        if (!fristHandle && (data == null || data.size() == 0) && this.getActivity() instanceof HistoryActivity) {

            ((HistoryActivity)this.getActivity()).setlectTab(1);
        }

        // Set whatever the outcome, so the tab switch above can only happen on the first call.
        fristHandle = true;
    }

    @Override
    protected void checkNetworkAvailable() {
        // Any tip left shown by the base network check is hidden again.
        super.checkNetworkAvailable();
        tipsHelper.hide();
    }
}
