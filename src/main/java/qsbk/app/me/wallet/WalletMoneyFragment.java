/*
 * Shows a wallet screen inside a host: a balance header, a section header and a paged list of
 * trade records fetched from the wallet records endpoint. Pull-to-refresh and load-more from the
 * PtrLayout both go through loadTradeRecord. It keeps one request in flight, sends the saved
 * offset, and merges the reply into mDatasource. That list holds four kinds of entries, and the
 * inner adapter maps each kind to its own cell. The balance cell calls back into onWithdrawSetup,
 * whose result comes back through onActivityResult to open the withdraw screen.
 */
package qsbk.app.me.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.WithdrawActivity;
import qsbk.app.activity.WithdrawSetupActivity;
import qsbk.app.adapter.BaseImageAdapter;
import qsbk.app.business.network_unavailable.NetworkUnavailableActivity;
import qsbk.app.common.http.EncryptHttpTask;
import qsbk.app.common.http.HttpCallBack;
import qsbk.app.common.widget.PtrLayout;
import qsbk.app.common.widget.TipsHelper;
import qsbk.app.common.widget.wallet.EmptyCell;
import qsbk.app.common.widget.wallet.MoneyRecordCell;
import qsbk.app.common.widget.wallet.TradeSectionCell;
import qsbk.app.common.widget.wallet.WalletBalanceCell;
import qsbk.app.core.AsyncTask;
import qsbk.app.fragments.BaseFragment;
import qsbk.app.model.common.TradeRecord;
import qsbk.app.model.me.WalletBalance;
import qsbk.app.model.qarticle.QiushiEmpty;
import qsbk.app.utils.HttpUtils;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.UIHelper;

/**
 * 钱包界面，需要放进Fragment里面
 * ，显示钱包余额，提现，和记录列表
 */
public class WalletMoneyFragment extends BaseFragment implements PtrLayout.PtrListener, WalletBalanceCell.OnWithDrawActionListener {

    /**
     * View type ids; ListView needs each id below getViewTypeCount, so they must stay within 0 to
     * 3 while that method returns 4.
     */
    public static final int TYPE_RECORD = 0;
    public static final int TYPE_BALANCE = 1;
    /**
     * Also used as the list entry itself: the boxed Integer 2 is added to mDatasource and
     * recognised by equals in getItemViewType.
     */
    public static final int TYPE_SECTION = 2;
    public static final int TYPE_EMPTY = 3;
    /**
     * Page size sent as the "count" parameter of every records request.
     */
    private static final Object DEFAULT_COUNT = 20;
    /**
     * Request code that onActivityResult matches to know the reply came from the withdraw setup
     * screen.
     */
    private static final int REQUEST_SETUP = 19;

    /**
     * True until the first successful reply after a refresh; it decides whether a reply replaces
     * the list or appends to it, and which PtrLayout completion call is made.
     */
    private boolean isFirstPage = true;

    BaseImageAdapter mAdapter;
    private ArrayList<Object> mDatasource = new ArrayList<>();
    private PtrLayout mPtrLayout;

    /**
     * Paging cursor taken from each reply's "offset" and sent back on the next request; onRefresh
     * rewinds it to "0".
     */
    private String mOffset;
    /**
     * Set while a request is in flight, so overlapping refresh and load-more calls send only one
     * request.
     */
    private boolean mIsLoading;
    private EncryptHttpTask mRecordTask;
    private ListView mListView;
    /**
     * Counts loadTradeRecord calls since the last refresh, including calls turned away while busy;
     * its value at send time becomes the request id, so a reply can tell whether more calls came
     * in meanwhile.
     */
    private int loadCount;
    private String TAG = "wallet record";
    /**
     * Single balance entry kept at the top of the list; the same instance is bound to the balance
     * cell and read for the withdraw amounts.
     */
    WalletBalance mBalance = new WalletBalance();
    private WalletBalanceCell mBalanceCell;
    /**
     * Marker entry added when the first page has no records, rendered by the empty cell.
     */
    QiushiEmpty mEmpty = new QiushiEmpty();
    private TipsHelper tipsHelper;

    public WalletMoneyFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.activity_wallet_trade_list, null);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPtrLayout = view.findViewById(R.id.ptrLayout);
        mPtrLayout.setRefreshEnable(true);
        mPtrLayout.setLoadMoreEnable(true);
        mPtrLayout.setPtrListener(this);
        mPtrLayout.setLeftItemWhenTrickLoadMore(0);//滚到倒数第一个的时候调用loadMore
        mListView = view.findViewById(R.id.listView);
        // mAdapter and tipsHelper must exist before any load runs, because both reply callbacks
        // use them.
        mAdapter = new TradeRecordAdapter(mDatasource, getActivity());
        mListView.setAdapter(mAdapter);
        tipsHelper = new TipsHelper(view.findViewById(qsbk.app.pay.R.id.tips));
        mPtrLayout.autoRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The balance cell exists only after the adapter has drawn the balance row, so a resume
        // before any data skips this; later resumes reload the balance it shows.
        if (mBalanceCell != null) {
            mBalanceCell.refreshBalance();
        }
    }

    @Override
    public void onRefresh() {
        // Rewinds paging to the first page: the load-more end state is cleared, offset and counter
        // reset, and a pending request cancelled so its reply cannot be merged into the new first
        // page.
        mPtrLayout.loadMoreDone(true);
        mPtrLayout.setLoadMoreEnable(true);
        isFirstPage = true;
        mOffset = "0";
        loadCount = 0;
        if (mRecordTask != null) {
            mRecordTask.cancel(true);
        }
        // Cleared by hand so the fresh first-page request is not turned away as busy.
        mIsLoading = false;
        loadTradeRecord();
    }

    @Override
    public void onLoadMore() {
        loadTradeRecord();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mRecordTask != null) {
            mRecordTask.cancel(true);
        }
    }

    /**
     * Each call bumps loadCount before the busy check, so a call turned away is still counted. For
     * example, with request "1" pending, another scroll sets loadCount to 2 and returns; when
     * reply "1" arrives with has_more set, 1 differs from 2 and onLoadMore runs once more to serve
     * the skipped call.
     */
    private synchronized void loadTradeRecord() {
        // Offline: stop the refresh and load-more. With nothing shown, the full-screen tip offers
        // a retry that calls this method again and a link to a network help screen; otherwise a
        // toast is enough. loadCount is not bumped on this path.
        if (!HttpUtils.netIsAvailable()) {
            mPtrLayout.refreshDone();
            mPtrLayout.setLoadMoreEnable(false);
            if (mDatasource.size() == 0) {
                tipsHelper.set(UIHelper.getNetworkUnavailableImg(), "加载失败，请点击重试");
                tipsHelper.setRootViewClickLister(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        tipsHelper.hide();
                        loadTradeRecord();
                    }
                });
                tipsHelper.setSolutionClickLister(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        NetworkUnavailableActivity.launch(getActivity());
                    }
                });
                tipsHelper.show();
            } else {
                ToastAndDialog.showTips(QsbkApp.mContext, getResources().getString(R.string.network_not_connected));
            }
            return;
        }
        loadCount++;
        if (mIsLoading == true)
            return;
        mIsLoading = true;
        String url = Constants.WALLET_RECORDS;

        mRecordTask = new EncryptHttpTask(loadCount + "", url, new HttpCallBack() {
            @Override
            public void onSuccess(String responseId, JSONObject response) {
                mIsLoading = false;
                if (response != null) {
                    boolean more = response.optInt("has_more") == 1;

                    // Stored before merging so the next load-more continues after these records.
                    mOffset = response.optString("offset");
                    // A first-page reply replaces the list; after the clear, the balance entry and
                    // section marker go back in as the first two rows.
                    if (isFirstPage) {
                        mDatasource.clear();
                        if (!mDatasource.contains(mBalance)) {
                            mDatasource.add(mBalance);
                            mDatasource.add(TYPE_SECTION);
                        }
                    }
                    JSONArray records = response.optJSONArray("records");
                    if (records != null) {
                        for (int i = 0; i < records.length(); i++) {
                            try {
                                // Entries that fail to parse are logged and skipped; contains()
                                // drops a record already listed, as judged by TradeRecord's own
                                // equals.
                                TradeRecord record = TradeRecord.parse(records.getJSONObject(i));
                                if (!mDatasource.contains(record)) {
                                    mDatasource.add(record);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // An empty first page adds the empty marker below the header rows, so the
                        // headers are never shown alone.
                        if (isFirstPage && records.length() == 0) {
                            mDatasource.add(mEmpty);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    // Ends whichever gesture started this request; isFirstPage is cleared only
                    // after this and the merge above have read it.
                    if (isFirstPage)
                        mPtrLayout.refreshComplete();
                    else
                        mPtrLayout.loadMoreDone(true);
                    isFirstPage = false;
                    // The request id is parsed into a local that shadows the field; a non-numeric
                    // id leaves it 0, which skips the catch-up load below.
                    int loadCount = 0;
                    try {
                        loadCount = Integer.valueOf(responseId);
                    } catch (Exception ex) {
                    }
                    if (mDatasource.size() == 0) {
                        tipsHelper.set(UIHelper.getEmptyAboutTradeImg(), getString(R.string.nothing_here));
                        tipsHelper.show();
                    } else {
                        tipsHelper.hide();
                    }
                    // No more pages: load-more is finished with state 3, and the end-of-list text
                    // is left blank when the empty marker is shown, so the two never appear
                    // together.
                    if (more == false) {
                        mPtrLayout.loadMoreDone(true);
                        if (!mDatasource.contains(mEmpty)) {
                            mPtrLayout.setLoadMoreState(3, "已经到底了");
                        } else {
                            mPtrLayout.setLoadMoreState(3, "");
                        }
                    } else {
                        // More pages remain and other loads were asked for while this one ran, so
                        // one more page is requested.
                        if (loadCount > 0 && loadCount != WalletMoneyFragment.this.loadCount) {
                            WalletMoneyFragment.this.onLoadMore();
                        }
                    }
                }
            }

            @Override
            public void onFailure(String responseId, String errorMsg) {
                ToastAndDialog.makeNegativeToast(getActivity(), errorMsg).show();
                if (mDatasource.size() == 0) {
                    tipsHelper.set(UIHelper.getEmptyAboutTradeImg(), getString(R.string.nothing_here));
                    tipsHelper.show();
                } else {
                    tipsHelper.hide();
                }
                if (isFirstPage)
                    mPtrLayout.refreshComplete();
                mIsLoading = false;
            }
        });
        Map<String, Object> params = new HashMap<>();
        params.put("offset", mOffset);
        params.put("count", DEFAULT_COUNT);
        mRecordTask.setMapParams(params);
        mRecordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onWithdrawSetup(double balance, double withDraw) {
        WithdrawSetupActivity.launchForResult(this, REQUEST_SETUP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK reply from the setup screen that carries a non-empty account name opens the
        // withdraw screen, with the current balance and minimum withdraw amount from mBalance.
        if (requestCode == REQUEST_SETUP && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String alipay = data.getStringExtra("alipay_name");
                if (!TextUtils.isEmpty(alipay)) {
                    WithdrawActivity.launch(getActivity(), alipay, mBalance.mMoneyBalance.doubleValue(), mBalance.mMinWithDraw.doubleValue());
                }
            }
        }
    }

    /**
     * Maps each datasource entry to a cell by view type and reuses recycled views per type.
     */
    private class TradeRecordAdapter extends BaseImageAdapter {

        public TradeRecordAdapter(ArrayList<Object> datasource, Activity activity) {
            super(datasource, activity);
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }


        @Override
        public int getItemViewType(int position) {
            // Entries are checked in order: the WalletBalance, then the section marker matched by
            // equals on Integer 2, then the empty marker; anything else, null included, renders as
            // a trade record.
            Object object = _dataSource.get(position);
            if (object != null) {
                if (object instanceof WalletBalance) {
                    return TYPE_BALANCE;
                } else if (object.equals(TYPE_SECTION)) {
                    return TYPE_SECTION;
                } else if (object instanceof QiushiEmpty) {
                    return TYPE_EMPTY;
                }
            }
            return TYPE_RECORD;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            switch (viewType) {
                // The section cell takes no item and is updated only when first created, so a
                // recycled section view is returned as it is.
                case TYPE_SECTION:
                    if (convertView == null) {
                        TradeSectionCell sectionCell = new TradeSectionCell();
                        sectionCell.performCreate(position, parent, null);
                        sectionCell.performUpdate(position, parent, null);
                        convertView = sectionCell.getCellView();
                        convertView.setTag(sectionCell);
                    }
                    break;
                case TYPE_BALANCE:
                    if (convertView == null) {
                        // The created or recycled balance cell is kept in mBalanceCell, so
                        // onResume can refresh the balance it shows.
                        mBalanceCell = new WalletBalanceCell(WalletMoneyFragment.this);
                        mBalanceCell.performCreate(position, parent, null);
                        convertView = mBalanceCell.getCellView();
                        convertView.setTag(mBalanceCell);
                    } else {
                        mBalanceCell = (WalletBalanceCell) convertView.getTag();
                    }
                    mBalanceCell.performUpdate(position, parent, getItem(position));
                    break;
                case TYPE_EMPTY:
                    EmptyCell emptyCell;
                    if (convertView == null) {
                        emptyCell = new EmptyCell();
                        emptyCell.performCreate(position, parent, null);
                        convertView = emptyCell.getCellView();
                        convertView.setTag(emptyCell);
                    } else {
                        emptyCell = (EmptyCell) convertView.getTag();
                    }
                    emptyCell.performUpdate(position, parent, getItem(position));
                    break;
                default:
                    // Trade records go through MoneyRecordCell, which is bound to the item on
                    // every call, so recycled rows show the current record.
                    MoneyRecordCell moneyRecordCell;
                    if (convertView == null) {
                        moneyRecordCell = new MoneyRecordCell();
                        moneyRecordCell.performCreate(position, parent, null);
                        convertView = moneyRecordCell.getCellView();
                        convertView.setTag(moneyRecordCell);
                    } else {
                        moneyRecordCell = (MoneyRecordCell) convertView.getTag();
                    }
                    moneyRecordCell.performUpdate(position, parent, getItem(position));
                    break;
            }

            return convertView;
        }
    }
}
