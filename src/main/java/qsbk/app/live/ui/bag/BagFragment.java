/*
 * Loads the bag list through RefreshRecyclerView, ten records per request. Each response's items,
 * noble, coupons and gifts lists are merged into one list, and each extra list is tagged with the
 * type that BagAdapter switches on. Image values that are not full URLs are then rebuilt from the
 * config template. Adapter callbacks and any result with REQUEST_MARKET both lead to forceRefresh.
 * A span lookup gives the adapter's extra tail position span 2.
 */
package qsbk.app.live.ui.bag;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveBagDataRecord;
import qsbk.app.live.model.LiveBagDataRecordResponse;
import qsbk.app.live.ui.NetworkUnavailableTipActivity;

public class BagFragment extends BaseFragment {

    /**
     * BagActivity, the adapter listener and onActivityResult all use this code; any result that
     * carries it reloads the list.
     */
    public static final int REQUEST_MARKET = 1101;
    private RefreshRecyclerView refresher;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bag;
    }

    @Override
    protected void initView() {
        refresher = $(R.id.refresher);
    }

    @Override
    protected void initData() {

        refresher.setRefreshTag(BagFragment.class.getSimpleName());
        refresher.buildRefreshLogic(new RefreshRecyclerView.RefreshLogicListener<LiveBagDataRecord>() {
            @Override
            public List<LiveBagDataRecord> onSuccess(BaseResponse response) {
                LiveBagDataRecordResponse liveBagDataRecordResponse = response.getResponse(new TypeToken<LiveBagDataRecordResponse>() {
                });

                // When getResponse yields null, null is returned to RefreshRecyclerView.
                if (liveBagDataRecordResponse != null) {
                    List<LiveBagDataRecord> items = liveBagDataRecordResponse.items;

                    // A missing items list becomes an empty one so the lists below can be added to
                    // it.
                    if (items == null) {
                        items = new ArrayList<>();
                    }
                    // Only the first page gets the placeholder record when it is empty, so an
                    // empty bag still shows one cell; empty later pages stay empty.
                    if (refresher.getPage() == 1) {
                        if (items.isEmpty()) {
                            //添加一个默认记录
                            items.add(new LiveBagDataRecord());
                        }
                    }

                    if (liveBagDataRecordResponse.noble != null) {
                        for (LiveBagDataRecord record : liveBagDataRecordResponse.noble) {
                            // The adapter picks the layout and the button action by type, so each
                            // extra list is tagged here (noble 3, coupons 1, gifts 2); records
                            // from items keep the type they were parsed with.
                            record.type = 3;
                        }

                        // Inserted at index 1, after the first record, or at index 0 when a later
                        // page holds no records.
                        items.addAll(Math.min(1, items.size()), liveBagDataRecordResponse.noble);
                    }

                    if (liveBagDataRecordResponse.coupons != null) {
                        for (LiveBagDataRecord record : liveBagDataRecordResponse.coupons) {
                            record.type = 1;
                        }
                        // Coupons and then gifts go at the end, so items [A, B] with noble [N] and
                        // coupons [C] become [A, N, B, C].
                        items.addAll(liveBagDataRecordResponse.coupons);
                    }

                    if (liveBagDataRecordResponse.gifts != null) {
                        for (LiveBagDataRecord record : liveBagDataRecordResponse.gifts) {
                            record.type = 2;
                        }
                        items.addAll(liveBagDataRecordResponse.gifts);
                    }

                    //查找配表替换对应图片
                    Map<String, String> configMap = ConfigInfoUtil.instance().getTemplate();
                    // When a record's tp is a template key, its image value (p for type 2, c
                    // otherwise) is put into the template wherever "$" appears, unless it is null
                    // or already a valid URL; template "pre_$_post" with "abc" gives
                    // "pre_abc_post".
                    for (LiveBagDataRecord record : items) {
                        if (configMap != null && configMap.containsKey(record.tp)) {
                            boolean isEvent2 = record.type == 2;
                            String url = isEvent2 ? record.p : record.c;
                            if (url != null && !UrlConstants.isValidUrl(url)) {
                                url = configMap.get(record.tp).replace("$", url);
                                if (isEvent2) {
                                    record.p = url;
                                } else {
                                    record.c = url;
                                }
                            }
                        }
                    }
                    return items;
                }

                return null;
            }

            @Override
            public RecyclerView.Adapter getAdapter(List<LiveBagDataRecord> data) {
                BagAdapter bagAdapter = new BagAdapter(getContext(), data);
                bagAdapter.setClickItem(new BagAdapter.ItemClickListener() {
                    @Override
                    public void toMarket(View v) {
                        MarketActivity.launch(getActivity(), REQUEST_MARKET);
                    }

                    @Override
                    public void toMain(View v) {
                        AppUtils.getInstance().getUserInfoProvider().toMain(getActivity(), "tab_live");
                    }

                    @Override
                    public void toPay(View v) {
                        AppUtils.getInstance().getUserInfoProvider().toPay(getActivity(), REQUEST_MARKET);
                    }

                    @Override
                    public void onRefresh() {
                        refresh();
                    }
                });
                return bagAdapter;
            }

            @Override
            public String getRequestUrl() {
                return UrlConstants.LIVE_BAG;
            }

            @Override
            public Map<String, String> getRequestParams() {
                Map<String, String> map = new HashMap<>();
                // Page size sent with each request.
                map.put("count", "10");

                return map;
            }

            @Override
            public void onSolutionClick() {
                NetworkUnavailableTipActivity.launch(getActivity());
            }
        });

        if (refresher.getGridLayoutManager() != null) {
            // Only set when the refresher uses a GridLayoutManager; positions past the records
            // (the adapter's tail) take span 2, and records take span 1.
            refresher.getGridLayoutManager().setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position >= refresher.getItems().size()) {
                        return 2;
                    } else {
                        return 1;
                    }
                }
            });
        }

        // First load when the fragment's data is set up.
        refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Market and payment results both arrive with REQUEST_MARKET, and the reload shows their
        // effect; other codes are ignored.
        if (requestCode == REQUEST_MARKET) {
            refresher.forceRefresh();
        }
    }

    public void refresh() {
        // Also called from the adapter's onRefresh after a successful equip.
        refresher.forceRefresh();
    }
}
