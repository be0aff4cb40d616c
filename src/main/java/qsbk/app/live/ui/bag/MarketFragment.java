/*
 * Loads the market list through RefreshRecyclerView, ten records per request. It rewrites each
 * image value that is not a full URL through the config template, and MarketAdapter shows the
 * result. A tap on the cover of a record with o 1 or 2 builds an enter message for the logged-in
 * user and plays it in the enter-animation layout as a preview. A config-update callback forces
 * the list to reload when new config arrives, and it is cleared when the fragment detaches.
 */
package qsbk.app.live.ui.bag;

import android.support.v7.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveEnterMessage;
import qsbk.app.live.model.LiveEnterMessageContent;
import qsbk.app.live.model.LiveMarketDataRecord;
import qsbk.app.live.model.LiveMarketDataRecordResponse;
import qsbk.app.live.model.LiveUser;
import qsbk.app.live.ui.NetworkUnavailableTipActivity;
import qsbk.app.live.widget.barrage.SuperUserEnterAnimLayout;

public class MarketFragment extends BaseFragment {
    private RefreshRecyclerView mRefreshRecyclerView;
    /**
     * Plays the enter animation used as the item preview.
     */
    private SuperUserEnterAnimLayout superUserEnterAnimLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_market;
    }

    @Override
    protected void initView() {
        mRefreshRecyclerView = $(R.id.refresher);
        superUserEnterAnimLayout = $(R.id.enter_anim);
    }

    @Override
    protected void initData() {
        mRefreshRecyclerView.setRefreshTag(MarketFragment.class.getSimpleName());
        mRefreshRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RefreshLogicListener() {

            @Override
            public List onSuccess(BaseResponse response) {
                LiveMarketDataRecordResponse liveMarketDataRecordResponse = response.getResponse(new TypeToken<LiveMarketDataRecordResponse>() {
                });

                if (liveMarketDataRecordResponse != null) {
                    List<LiveMarketDataRecord> items = liveMarketDataRecordResponse.items;

                    Map<String, String> configMap = ConfigInfoUtil.instance().getTemplate();
                    // Uses the same template substitution as the bag list but keys it by t and
                    // applies it to c only; a null items list or a null config skips it, and items
                    // is returned as it is, even if null.
                    if (items != null && configMap != null) {
                        for (int i = 0; i < items.size(); i++) {
                            LiveMarketDataRecord record = items.get(i);
                            if (configMap.containsKey(record.t) && record.c != null && !UrlConstants.isValidUrl(record.c)) {
                                String url = configMap.get(record.t).replace("$", record.c);
                                record.c = url;
                            }
                        }
                    }

                    return items;
                }

                // When getResponse yields null, null is returned to RefreshRecyclerView.
                return null;
            }

            @Override
            public RecyclerView.Adapter getAdapter(List data) {
                MarketAdapter adapter = new MarketAdapter(getContext(), data);
                adapter.setMarketItemClickListener(new MarketAdapter.MarketItemClickListener() {
                    @Override
                    public void onItemClick(LiveMarketDataRecord item) {
                        // Only o 1 or 2 plays a preview. The message carries the logged-in user's
                        // avatar and name, with ld set to the record's i cast to int. Without a
                        // logged-in user nothing is played.
                        if (item.o == 1 || item.o == 2) {
                            LiveEnterMessage message = new LiveEnterMessage();
                            LiveUser user = new LiveUser();
                            User loginUser = AppUtils.getInstance().getUserInfoProvider().getUser();
                            if (loginUser != null) {
                                user.avatar = loginUser.headurl;
                                user.name = loginUser.name;
                                user.ld = (int) item.i;
                                message.m = new LiveEnterMessageContent();
                                message.m.u = user;
                                superUserEnterAnimLayout.addEnterMessage(message);
                            }
                        }
                    }
                });

                return adapter;
            }

            @Override
            public String getRequestUrl() {
                return UrlConstants.LIVE_MARKET;
            }

            @Override
            public Map<String, String> getRequestParams() {
                Map<String, String> map = new HashMap<>();
                map.put("count", "10");

                return map;
            }

            @Override
            public void onSolutionClick() {
                NetworkUnavailableTipActivity.launch(getActivity());
            }
        });

        // Each successful config update forces a reload, so the template rewriting runs against
        // the new config; updateConfigInfo(true) starts such an update.
        ConfigInfoUtil.instance().setUpdateConfigCallback(new ConfigInfoUtil.UpdateConfigCallback() {
            @Override
            public void onSuccess() {
                mRefreshRecyclerView.forceRefresh();
            }
        });
        ConfigInfoUtil.instance().updateConfigInfo(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the callback stops later config updates from reloading this fragment's list
        // once it has detached.
        ConfigInfoUtil.instance().setUpdateConfigCallback(null);
    }
}
