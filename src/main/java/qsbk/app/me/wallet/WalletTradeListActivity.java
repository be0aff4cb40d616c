/*
 * Shows the trade record list as its own screen, paged from the same wallet records endpoint.
 * onRefresh and onLoadMore both go through loadTradeRecord. It keeps one request in flight and
 * passes the call counter as the request id, so a reply can trigger a catch-up load. Replies
 * replace mDatasource on the first page and append after that. The adapter renders each
 * TradeRecord with a spanned subtitle whose warning icon shows the record's toast text when
 * tapped.
 */
package qsbk.app.me.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.adapter.BaseImageAdapter;
import qsbk.app.common.http.EncryptHttpTask;
import qsbk.app.common.http.HttpCallBack;
import qsbk.app.common.widget.NoUnderlineClickableSpan;
import qsbk.app.common.widget.PtrLayout;
import qsbk.app.common.widget.TipsHelper;
import qsbk.app.common.widget.VerticalImageSpan;
import qsbk.app.core.AsyncTask;
import qsbk.app.model.common.TradeRecord;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.ToastUtil;
import qsbk.app.utils.UIHelper;

public class WalletTradeListActivity extends BaseActionBarActivity implements PtrLayout.PtrListener {

    private boolean isFirstPage = true;
    /**
     * Page size sent as the "count" parameter of each request.
     */
    private static final Object DEFAULT_COUNT = 20;

    BaseImageAdapter mAdapter;
    private ArrayList<Object> mDatasource = new ArrayList<>();
    private PtrLayout mPtrLayout;

    /**
     * Server paging cursor: "0" after a refresh, then the "offset" of the last successful reply.
     */
    private String mOffset;
    private boolean mIsLoading;
    private EncryptHttpTask mRecordTask;
    private ListView mListView;
    /**
     * Number of loadTradeRecord calls since the last refresh, including calls turned away while
     * busy; it is compared with the id echoed back in each reply.
     */
    private int loadCount;
    private String TAG = "wallet record";
    private TipsHelper tipsHelper;

    public static void launch(Context context) {
        Intent intent = new Intent(context, WalletTradeListActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected String getCustomTitle() {
        return getString(R.string.trade_list);
    }

    @Override
    protected boolean needNewActionBar() {
        return true;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_wallet_trade_list;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mPtrLayout = findViewById(R.id.ptrLayout);
        mPtrLayout.setRefreshEnable(true);
        mPtrLayout.setLoadMoreEnable(true);
        mPtrLayout.setPtrListener(this);
        mPtrLayout.setLeftItemWhenTrickLoadMore(0);//滚到倒数第一个的时候调用loadMore
        mListView = findViewById(R.id.listView);
        mPtrLayout.autoRefresh();
        mAdapter = new TradeRecordAdapter(mDatasource, this);
        mListView.setAdapter(mAdapter);
        tipsHelper = new TipsHelper(findViewById(qsbk.app.pay.R.id.tips));
    }

    @Override
    public void onRefresh() {
        // Clears the load-more end state and rewinds offset and counter so the next request
        // fetches the first page again.
        mPtrLayout.loadMoreDone(true);
        isFirstPage = true;
        mOffset = "0";
        loadCount = 0;
        // A request still running belongs to the old paging, so it is cancelled and its reply dropped.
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
    protected void onDestroy() {
        super.onDestroy();
        if (mRecordTask != null) {
            mRecordTask.cancel(true);
        }
    }


    /**
     * The counter is bumped before the busy check, so a call that returns early still counts. For
     * example, with request "1" in flight, another scroll sets loadCount to 2 and returns; reply
     * "1" with has_more set then sees 1 differ from 2 and issues one more load. There is no
     * network check here; failures arrive through onFailure.
     */
    private synchronized void loadTradeRecord() {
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

                    mOffset = response.optString("offset");
                    // A first-page reply replaces the list; no header rows are added, so only
                    // TradeRecord entries are stored.
                    if (isFirstPage) {
                        mDatasource.clear();
                    }
                    JSONArray records = response.optJSONArray("records");
                    if (records != null) {
                        for (int i = 0; i < records.length(); i++) {
                            try {
                                // Entries that fail to parse are logged and skipped; contains()
                                // drops a record already listed, as judged by TradeRecord's
                                // equals.
                                TradeRecord record = TradeRecord.parse(records.getJSONObject(i));
                                if (!mDatasource.contains(record)) {
                                    mDatasource.add(record);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    // Ends whichever gesture started this request, chosen by isFirstPage, which
                    // stays true until the end of this callback.
                    if (isFirstPage)
                        mPtrLayout.refreshDone();
                    else
                        mPtrLayout.loadMoreDone(true);
                    // A local that shadows the field; a non-numeric request id leaves it 0, which
                    // skips the catch-up load below.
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
                    // No more pages: load-more is finished and set to state 3 with the end-of-list
                    // text.
                    if (more == false) {
                        mPtrLayout.loadMoreDone(true);
                        mPtrLayout.setLoadMoreState(3, "已经到底了");
                    } else {
                        if (loadCount > 0 && loadCount != WalletTradeListActivity.this.loadCount) {
                            WalletTradeListActivity.this.onLoadMore();
                        }
                    }
                    isFirstPage = false;
                }
            }

            @Override
            public void onFailure(String responseId, String errorMsg) {
                ToastAndDialog.makeNegativeToast(WalletTradeListActivity.this, errorMsg).show();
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

    private class TradeRecordAdapter extends BaseImageAdapter {

        public TradeRecordAdapter(ArrayList<Object> datasource, Activity activity) {
            super(datasource, activity);
        }

        /**
         * Binds one TradeRecord row; any other entry leaves the inflated or recycled view
         * unchanged.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trade_record, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Object object = getItem(position);
            if (object != null && object instanceof TradeRecord) {
                final TradeRecord record = (TradeRecord) object;
                if (record != null) {
                    holder.mTitleView.setText(record.content);
                    holder.mMoneyView.setText(record.money);

                    holder.mMoneyView.setTextColor(record.pos == 1 ? holder.mMoneyView.getResources().getColor(R.color.red_laisee) : holder.mMoneyView.getResources().getColor(R.color.secondaryText));
                    holder.mSubtitleView.setText(record.getTimeString());
                    // The subtitle reads time, space, source; sourceStart marks where the source
                    // begins, so only the source is tinted. A five-character time gives
                    // sourceStart 6. The tint is grey, or red when the record has a toast.
                    SpannableStringBuilder builder = new SpannableStringBuilder(record.getTimeString() + " ");
                    int sourceStart = builder.length();
                    builder.append(record.source);
                    int color = Color.argb(255, 143, 143, 149);
                    if (!TextUtils.isEmpty(record.toast)) {
                        color = Color.argb(255, 248, 78, 82);
                    }
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
                    builder.setSpan(colorSpan, sourceStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // With a toast, one extra space carries both the exclamation image and a click
                    // span that shows the toast, so tapping the icon displays the text.
                    if (!TextUtils.isEmpty(record.toast)) {
                        int start = builder.length();
                        builder.append(" ");
                        VerticalImageSpan imageSpan = new VerticalImageSpan(WalletTradeListActivity.this.getResources().getDrawable(R.drawable.ic_exclamation_mark));
                        imageSpan.setMargin(UIHelper.dip2px(WalletTradeListActivity.this, 3.0F), UIHelper.dip2px(WalletTradeListActivity.this, 3.0F));
                        builder.setSpan(imageSpan, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ClickableSpan span = new NoUnderlineClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                VdsAgent.onClick(this, widget);
                                ToastUtil.Short(record.toast);
                            }
                        };
                        builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    holder.mSubtitleView.setText(builder);
                    // LinkMovementMethod makes the click span respond to taps; a highlight color
                    // of 0 hides the tap highlight.
                    holder.mSubtitleView.setHighlightColor(0);
                    holder.mSubtitleView.setMovementMethod(LinkMovementMethod.getInstance());
                    // The money text finally takes a theme color, which replaces the pos-based
                    // color set above: color_yellow for positive records, color_black otherwise.
                    // #b8b8b8 stays if the lookup throws, and 0 is used if the attribute is not
                    // defined.
                    int titleColor = Color.parseColor("#b8b8b8");
                    try {
                        TypedArray a = parent.getContext().getTheme().obtainStyledAttributes(new int[]{record.isPositive() ? R.attr.color_yellow : R.attr.color_black});
                        titleColor = a.getColor(0, 0);
                        a.recycle();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    holder.mMoneyView.setTextColor(titleColor);
                }
            }
            return convertView;
        }
    }

    /**
     * Caches the three text views of item_trade_record, so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView mTitleView;
        TextView mSubtitleView;
        TextView mMoneyView;

        public ViewHolder(View convertView) {
            mTitleView = convertView.findViewById(R.id.title);
            mSubtitleView = convertView.findViewById(R.id.sub_title);
            mMoneyView = convertView.findViewById(R.id.money);
        }
    }
}
