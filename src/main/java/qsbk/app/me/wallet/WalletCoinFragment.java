/*
 * Shows the user's coin balance followed by a paged list of coin transaction records in a
 * pull-to-refresh RecyclerView, with an optional banner pager. onViewCreated builds a
 * SingleFootList whose getType maps each item's class to a view type, and CoinRecordAdapter turns
 * those types into cells. onRefresh resets the paging state and starts both loadBanners and
 * loadCoinRecord; onLoadMore and the footer's retry call loadCoinRecord again. The two loaders
 * share the content list: banners go in at index 1, directly after the balance item, whichever
 * loader finishes last. mOffset, mIsLoading, mIsFirstPage and mLoadCount carry paging state
 * between requests and callbacks.
 */
package qsbk.app.me.wallet;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.business.network_unavailable.NetworkUnavailableActivity;
import qsbk.app.common.http.EncryptHttpTask;
import qsbk.app.common.http.HttpCallBack;
import qsbk.app.common.widget.BaseRecyclerCell;
import qsbk.app.common.widget.FootCell;
import qsbk.app.common.widget.PagerBannerCell;
import qsbk.app.common.widget.PtrLayout;
import qsbk.app.common.widget.TipsHelper;
import qsbk.app.common.widget.qiushitopic.QBBannerController;
import qsbk.app.common.widget.wallet.CoinBalanceCell;
import qsbk.app.common.widget.wallet.CoinRecordCell;
import qsbk.app.common.widget.wallet.EmptyCell;
import qsbk.app.common.widget.wallet.TradeSectionCell;
import qsbk.app.core.AsyncTask;
import qsbk.app.core.IAdapter;
import qsbk.app.core.SingleFootList;
import qsbk.app.fragments.BaseFragment;
import qsbk.app.model.me.CoinRecord;
import qsbk.app.model.me.Foot;
import qsbk.app.model.me.WalletBalance;
import qsbk.app.model.qarticle.QBBanner;
import qsbk.app.model.qarticle.QiushiEmpty;
import qsbk.app.utils.HttpUtils;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.UIHelper;

/**
 * 趣币余额
 */

public class WalletCoinFragment extends BaseFragment implements PtrLayout.PtrListener {

    /**
     * Not placed in the list by the shown code; used only in the contains check when the first
     * page is rebuilt.
     */
    private static final int TYPE_BALANCE = 1;
    /**
     * Stored as a boxed Integer to mark the section header; getType returns 0 for it, so the
     * adapter's fallback branch builds a TradeSectionCell.
     */
    private static final int TYPE_SECTION = 2;

    PtrLayout mPtrLayout;
    RecyclerView mRecyclerView;

    CoinRecordAdapter mAdapter;
    SingleFootList mDataSource;
    WalletBalance mWalletBalance;
    TipsHelper mTipsHelper;

    /**
     * One list object that is inserted into the content list as a single item, so it can be found
     * and removed by reference when banners reload.
     */
    List<QBBanner> mBanners = new ArrayList<>();
    /**
     * Single marker instance, so later contains checks can tell whether the first page came back
     * empty.
     */
    QiushiEmpty mEmpty = new QiushiEmpty();

    /**
     * 接口及加载数据
     */
    private static final int DEFAULT_COUNT = 20;
    /**
     * Kept so a refresh can cancel a page request that is still running.
     */
    private EncryptHttpTask mRecordTask;
    /**
     * Paging cursor: "0" on refresh, then whatever the server returned as "offset" on the last
     * success.
     */
    private String mOffset;
    /**
     * Guards against two record requests running at once; cleared in both callbacks and on
     * refresh.
     */
    private boolean mIsLoading;
    /**
     * Decides whether a response replaces the list and whether completion stops the refresh
     * spinner or the load-more indicator.
     */
    private boolean mIsFirstPage;
    /**
     * Counts loadCoinRecord calls since the last refresh, including calls dropped because a
     * request was already running.
     */
    private int mLoadCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_wallet_coin, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: a record is tested first, the balance next, and any List item is taken to
        // be the banner list.
        mDataSource = new SingleFootList(new Foot(), new ArrayList<Object>()) {
            @Override
            public int getType(int position) {
                if (isInContent(position)) {
                    if (getItem(position) instanceof CoinRecord) {
                        return CoinRecordCell.LAYOUT_TYPE;
                    } else if (getItem(position) instanceof WalletBalance) {
                        return CoinBalanceCell.LAYOUT_TYPE;
                    } else if (getItem(position) instanceof List) {
                        return PagerBannerCell.LAYOUT_TYPE;
                    } else if (getItem(position) instanceof QiushiEmpty) {
                        return R.layout.cell_empty;
                    }
                    // Reached by the TYPE_SECTION Integer marker.
                    return 0;
                }
                // Positions past the content belong to the footer.
                return FootCell.LAYOUT_TYPE;
            }
        };

        mPtrLayout = view.findViewById(R.id.load_more_list_view_container);
        mPtrLayout.setPtrListener(this);
        mRecyclerView = view.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new CoinRecordAdapter(mDataSource);
        mRecyclerView.setAdapter(mAdapter);

        mTipsHelper = new TipsHelper(view.findViewById(qsbk.app.pay.R.id.tips));
        // Kept last so that any refresh it starts finds the listener, adapter and tips helper
        // already set up.
        mPtrLayout.autoRefresh();
    }


    @Override
    public void onRefresh() {
        mPtrLayout.loadMoreDone(true);
        // Cancelling and clearing mIsLoading lets the new first-page request start instead of
        // being dropped by the busy check.
        if (mRecordTask != null) {
            mRecordTask.cancel(true);
        }
        mIsLoading = false;
        mIsFirstPage = true;
        mOffset = "0";
        mLoadCount = 0;
        loadBanners();
        loadCoinRecord();
    }

    private void loadBanners() {
        QBBannerController.load(new QBBannerController.OnQBBannerLoadListener() {
            @Override
            public void onBannerLoad(List<QBBanner> banners) {
                if (isDetached()) {
                    return;
                }
                // Removes the old banner item before refilling it, so the same list object is
                // never inserted twice.
                if (mDataSource.contentList().contains(mBanners)) {
                    mDataSource.contentList().remove(mBanners);
                }
                mBanners.clear();
                if (banners != null && banners.size() > 0) {
                    mBanners.addAll(banners);
                }
                // Inserted only when the balance is already present; otherwise the records
                // callback inserts it once the page arrives.
                if (mDataSource.contentList().size() > 0 && mBanners != null && mBanners.size() > 0) {
                    mDataSource.contentList().add(1, mBanners);
                }
                mAdapter.notifyDataSetChanged();
            }
        }, Constants.MISSION_COIN_BANNER);
    }

    @Override
    public void onLoadMore() {
        loadCoinRecord(); //加载更多
    }

    private synchronized void loadCoinRecord() {
        // Offline: neither the counter nor the busy flag is touched, so a later retry starts
        // clean.
        if (!HttpUtils.netIsAvailable()) {
            mPtrLayout.refreshDone();
            mPtrLayout.setLoadMoreEnable(false);
            // An empty list gets a full-screen retry tip that reloads both banners and records; a
            // populated list only gets a toast.
            if (mDataSource.contentList().size() == 0) {
                mTipsHelper.set(UIHelper.getNetworkUnavailableImg(), "加载失败，请点击重试");
                mTipsHelper.setRootViewClickLister(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        mTipsHelper.hide();
                        loadBanners();
                        loadCoinRecord();
                    }
                });
                mTipsHelper.setSolutionClickLister(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        NetworkUnavailableActivity.launch(getActivity());
                    }
                });
                mTipsHelper.show();
            } else {
                ToastAndDialog.showTips(QsbkApp.mContext, getResources().getString(R.string.network_not_connected));
            }
            return;
        }

        // 每次请求都计数，请求序号随请求一起传出，用于判断返回的是否为最新一次请求
        mLoadCount++;
        // Example: request 1 is running and load more fires, so mLoadCount becomes 2 and this call
        // returns; when response 1 arrives, the mismatch check below issues the missed load.
        if (mIsLoading) {
            return;
        }

        mIsLoading = true;

        String url = Constants.WALLET_COIN_RECORDS;
        // The current counter is passed as the task's first argument; the success callback parses
        // its message to compare against mLoadCount.
        mRecordTask = new EncryptHttpTask(mLoadCount + "", url, new HttpCallBack() {
            @Override
            public void onSuccess(String message, JSONObject jsonObject) {
                mIsLoading = false;

                if (jsonObject != null) {
                    boolean hasMore = jsonObject.optInt("has_more") == 1;
                    mOffset = jsonObject.optString("offset");
                    // A first page replaces everything, so refreshed data never mixes with earlier
                    // pages.
                    if (mIsFirstPage) {
                        mDataSource.contentList().clear();
                        // The list was just cleared, so the balance item and section marker are
                        // always re-added here, in that order.
                        if (!mDataSource.contentList().contains(TYPE_BALANCE)) {
                            if (mWalletBalance == null) {
                                mWalletBalance = new WalletBalance();
                            }
                            mDataSource.contentList().add(mWalletBalance);
                            mDataSource.contentList().add(TYPE_SECTION);
                        }
                    }

                    JSONArray recordsJson = jsonObject.optJSONArray("records");
                    if (recordsJson != null) {
                        for (int i = 0; i < recordsJson.length(); i++) {
                            try {
                                CoinRecord record = CoinRecord.parse(recordsJson.getJSONObject(i));
                                // Skips a record equal to one already listed, such as an overlap
                                // between pages.
                                if (!mDataSource.contentList().contains(record))
                                    mDataSource.contentList().add(record);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Index 1 puts the banners after the balance, giving balance, banners,
                        // section, records on a first page.
                        if (mBanners.size() > 0 && !mDataSource.contentList().contains(mBanners) && mDataSource.contentList().size() > 0) {
                            mDataSource.contentList().add(1, mBanners);
                        }

                        // A first page with no records shows the empty cell below the balance and
                        // section header.
                        if (mIsFirstPage && recordsJson.length() == 0) {
                            mDataSource.contentList().add(mEmpty);
                        }

                        mAdapter.notifyDataSetChanged();
                    }

                    // Must run before mIsFirstPage is cleared, because it uses the flag to pick
                    // which indicator to stop.
                    onLoadFinish();

                    mIsFirstPage = false;
                    // 返回的请求序号不是最新的时，继续加载
                    int reqId = 0;
                    try {
                        // A message that is not a number leaves reqId at 0, which disables the
                        // follow-up load below.
                        reqId = Integer.valueOf(message);
                    } catch (Exception e) {
                    }

                    // The full-screen tip appears only when the list holds no items at all.
                    if (mDataSource.contentList().size() == 0) {
                        mTipsHelper.set(UIHelper.getEmptyAboutTradeImg(), "还没有交易记录");
                        mTipsHelper.show();
                    } else {
                        mTipsHelper.hide();
                    }

                    if (!hasMore) {
                        mPtrLayout.loadMoreDone(true);
                        mPtrLayout.setLoadMoreState(3, "已经到底了");
                        // With the empty cell showing, the footer stays blank instead of also
                        // saying the end was reached.
                        if (mDataSource.contentList().contains(mEmpty)) {
                            mDataSource.foot().done("");
                        } else {
                            mDataSource.foot().done("已经到底了");
                        }
                    } else {
                        mDataSource.foot().progress();
                        // Example: reqId 1 against mLoadCount 2 means a load was dropped while
                        // busy, so the next page is fetched at once.
                        if (reqId > 0 && reqId != mLoadCount) {
                            onLoadMore();
                        }
                    }
                }
            }

            @Override
            public void onFailure(String message, String error) {
                // Skips all UI work when the fragment is no longer attached to an activity.
                if (isDetached() || getActivity() == null)
                    return;
                ToastAndDialog.makeNegativeToast(getActivity(), error).show();

                if (mDataSource.contentList().size() == 0) {
                    mTipsHelper.set(UIHelper.getEmptyAboutTradeImg(), "还没有交易记录");
                    mTipsHelper.show();
                } else {
                    mTipsHelper.hide();
                }

                // First-page failures just stop the refresh spinner; later pages show a tappable
                // retry footer.
                onLoadFailed();
                mAdapter.notifyDataSetChanged();
                // Cleared last so the next retry can send a request.
                mIsLoading = false;
            }

            /**
             * 加载完成
             */
            private void onLoadFinish() {
                // Shared by the success callback to stop whichever indicator started this request.
                if (mIsFirstPage) {
                    mPtrLayout.refreshComplete();
                } else {
                    mPtrLayout.loadMoreDone(true);
                }
            }

            private void onLoadFailed() {
                if (mIsFirstPage) {
                    mPtrLayout.refreshComplete();
                } else {
                    // The footer's click listener in the adapter calls loadCoinRecord, which
                    // retries from the same mOffset.
                    mDataSource.foot().error("点击重试");
                }
            }
        });

        // Sends the stored cursor and the page size; a refresh has already reset the cursor to
        // "0".
        Map<String, Object> params = new HashMap<>();
        params.put("offset", mOffset);
        params.put("count", DEFAULT_COUNT);
        mRecordTask.setMapParams(params);
        mRecordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Builds a fresh cell for each view type and binds items by position straight from the
     * SingleFootList.
     */
    class CoinRecordAdapter extends RecyclerView.Adapter<BaseRecyclerCell.CellViewHoler> {
        IAdapter mData;

        public CoinRecordAdapter(IAdapter data) {
            mData = data;
        }

        @Override
        public BaseRecyclerCell.CellViewHoler onCreateViewHolder(ViewGroup parent, int viewType) {
            // Footer taps retry the record load, used after a failed later page.
            if (viewType == FootCell.LAYOUT_TYPE) {
                FootCell foot = new FootCell(new FootCell.OnFootActionListener() {
                    @Override
                    public void onClick(FootCell cell) {
                        loadCoinRecord();
                    }
                });
                foot.performCreate(0, parent, null);
                return foot.getViewHoler();
            } else if (viewType == CoinRecordCell.LAYOUT_TYPE) {
                CoinRecordCell cell = new CoinRecordCell();
                cell.performCreate(0, parent, null);
                return cell.getViewHoler();
            } else if (viewType == CoinBalanceCell.LAYOUT_TYPE) {
                CoinBalanceCell cell = new CoinBalanceCell();
                cell.performCreate(0, parent, null);
                return cell.getViewHoler();
            } else if (viewType == PagerBannerCell.LAYOUT_TYPE) {
                // Passes this fragment's class name to the banner cell.
                PagerBannerCell cell = new PagerBannerCell(WalletCoinFragment.this.getClass().getSimpleName());
                cell.performCreate(0, parent, null);
                return cell.getViewHoler();
            } else if (viewType == R.layout.cell_empty) {
                EmptyCell cell = new EmptyCell();
                cell.performCreate(0, parent, null);
                return cell.getViewHoler();
            } else {
                // Fallback for type 0, which getType returns for the section marker.
                TradeSectionCell cell = new TradeSectionCell();
                cell.performCreate(0, parent, null);
                return cell.getViewHoler();
            }
        }

        @Override
        public int getItemViewType(int position) {
            return mData.getType(position);
        }

        @Override
        public void onBindViewHolder(BaseRecyclerCell.CellViewHoler holder, int position) {
            // Each cell receives the raw list item, such as a CoinRecord, the WalletBalance or the
            // banner list.
            holder.bind(position, mData.getItem(position));
        }

        @Override
        public int getItemCount() {
            return mData.getCount();
        }
    }
}
