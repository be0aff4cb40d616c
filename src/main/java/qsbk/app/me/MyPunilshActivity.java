/*
 * Screen listing the current user's own punishment records, fetched in a single request with no
 * paging. init wires the RecyclerView through the header/footer wrapper and calls loadData.
 * loadData parses the response's "punishs" array into BlackHouseBean rows, appends them and adds a
 * header. An empty or missing array, or a failed request, hides the list and shows the tips
 * container instead. The request's Disposable is kept so onDestroy can cancel it.
 */
package qsbk.app.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.adapter.base.BaseRecycleViewAdapter;
import qsbk.app.adapter.base.BaseViewHolder;
import qsbk.app.adapter.base.HeadAndFootAdapterWapper;
import qsbk.app.common.rx.DisposeSubscriber;
import qsbk.app.model.me.BlackHouseBean;
import qsbk.app.utils.HttpRequester;
import qsbk.app.utils.ToastUtil;
import qsbk.app.utils.json.JsonParserUtils;

public class MyPunilshActivity extends BaseActionBarActivity {
    private View containerTips;
    private RecyclerView recyclerview;
    private PunlishAdapter punlishAdapter;
    private HeadAndFootAdapterWapper<BlackHouseBean> headAndFootAdapterWapper;
    /**
     * Subscription of the latest loadData call; each call overwrites it, so onDestroy can only
     * cancel the most recent one.
     */
    private Disposable disposable;

    /**
     * Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that is
     * not an Activity.
     */
    public static void launchActivity(Context context) {
        Intent intent = new Intent(context, MyPunilshActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        recyclerview = findViewById(R.id.recyclerview_id);
        containerTips = findViewById(R.id.container_tips_id);
        // Tips stay hidden until a load reports no data or an error.
        containerTips.setVisibility(View.GONE);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        punlishAdapter = new PunlishAdapter(this, new ArrayList<BlackHouseBean>());
        headAndFootAdapterWapper = new HeadAndFootAdapterWapper<>(punlishAdapter);
        recyclerview.setAdapter(headAndFootAdapterWapper);
        loadData();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public void loadData() {
        HashMap<String, String> params = new HashMap<>();
        // The request sends an empty parameter map; no page number is sent.
        disposable = HttpRequester.getInstance().get(Constants.MY_BLACK_HOUSE, params).subscribeWith(new DisposeSubscriber<String>() {
            @Override
            public void onNext(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray jsonArray = jsonObject.optJSONArray("punishs");
                    boolean hasMore = jsonObject.optBoolean("has_more", false);
                    // Three outcomes: a non-empty list is shown with a header; an empty list shows
                    // the tips; a missing array shows the tips and toasts the server's err_msg, or
                    // a fallback. A response that fails to parse throws inside the try and leaves
                    // the screen unchanged, with the tips still hidden.
                    if (jsonArray != null) {
                        List<BlackHouseBean> blackHouseBeans = JsonParserUtils.getArrayListFromJson(jsonArray.toString(), BlackHouseBean.class);
                        if (blackHouseBeans != null && blackHouseBeans.size() > 0) {
                            punlishAdapter.addList(blackHouseBeans);
                            // Each load that returns rows adds one header, so the single loadData
                            // call from init yields exactly one.
                            addHeaderView();
                            headAndFootAdapterWapper.notifyDataSetChanged();
                        } else {
                            recyclerview.setVisibility(View.INVISIBLE);
                            containerTips.setVisibility(View.VISIBLE);
                        }
                    } else {
                        recyclerview.setVisibility(View.INVISIBLE);
                        containerTips.setVisibility(View.VISIBLE);
                        ToastUtil.Short(jsonObject.optString("err_msg", "数据错误，请稍后再试"));
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onError(Throwable t) {
                recyclerview.setVisibility(View.INVISIBLE);
                containerTips.setVisibility(View.VISIBLE);
                ToastUtil.Short("数据错误，请稍后再试");
            }
        });
    }

    /**
     * Inflated with a null parent, so the layout's root layout_ attributes are not applied to the
     * header view.
     */
    private void addHeaderView() {
        View headView = LayoutInflater.from(this).inflate(R.layout.my_punish_head_layout, null);
        headAndFootAdapterWapper.addHeaderView(headView);
        headAndFootAdapterWapper.notifyAdapterDataSetAll();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_my_punilsh;
    }

    @Override
    protected CharSequence getCustomTitle() {
        return "我的处罚";
    }

    @Override
    protected boolean useTheNewActionBar() {
        return true;
    }

    /**
     * Rows show the punishment content and its handling time. The release-time line appears only
     * when limit_deadline is non-empty, and the avatar and name views are always hidden.
     */
    public class PunlishAdapter extends BaseRecycleViewAdapter<BlackHouseBean> {
        public PunlishAdapter(Context context, List<BlackHouseBean> data) {
            super(context, data);
        }

        @Override
        protected View onCreateView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_punish_layout, null);
        }

        @Override
        protected void onUpdateView(BaseViewHolder viewHolder, int position) {
            BlackHouseBean blackHouseBean = getItem(position);
            ImageView img = viewHolder.findViewById(R.id.head_id);
            TextView name = viewHolder.findViewById(R.id.tv_name_id);
            TextView time = viewHolder.findViewById(R.id.tv_time_id);
            TextView desc = viewHolder.findViewById(R.id.tv_desc_id);
            TextView desc_two = viewHolder.findViewById(R.id.tv_desc_two_id);
            // Rows are recycled, so the deadline line is reset to GONE before it may be shown
            // again. Without this reset, a row reused for a record without a deadline would keep
            // the previous record's text.
            desc_two.setVisibility(View.GONE);
            img.setVisibility(View.GONE);
            name.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(blackHouseBean.limit_deadline)) {
                StringBuilder letTime = new StringBuilder();
                letTime.append("解禁时间：").append(blackHouseBean.limit_deadline);
                desc_two.setVisibility(View.VISIBLE);
                desc_two.setText(letTime);
            }
            desc.setText(blackHouseBean.content);
            time.setText("处理时间：" + blackHouseBean.created_at);
        }
    }
}
