/*
 * Shows a paged, pull-to-refresh list of lives in a RefreshRecyclerView. Subclasses supply the
 * request URL and a scenario string. initView finds the list view. initData then installs the
 * refresh logic and forces the first load, so initView must run first. Each request updates
 * currentPage just before getUrl is called, so a subclass can build its URL from currentPage.
 */
package qsbk.app.live.hot;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.core.widget.TabIndexListener;
import qsbk.app.live.R;
import qsbk.app.live.ui.list.LiveListAdapter;

/**
 * A paged list of lives from getUrl(); currentPage is the page being requested, and the list
 * comes back under "feeds". Tapping a live opens the room.
 */
public abstract class BaseLiveTabFragment extends BaseFragment implements TabIndexListener {
    protected int currentPage = 1;
    private RefreshRecyclerView mRefreshRecyclerView;

    @Override
    protected int getLayoutId() {
        return R.layout.live_list_fragment;
    }

    @Override
    protected void initView() {
        mRefreshRecyclerView = $(R.id.refresher);
    }

    @Override
    protected void initData() {
        // The scenario doubles as the refresh tag and the tab index.
        mRefreshRecyclerView.setRefreshTag(getScenario());
        mRefreshRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RefreshLogicListener<CommonVideo>() {
            @Override
            public void onSolutionClick() {
            }

            @Override
            public String getRequestUrl() {
                // Pages below 1 are raised to 1. For example, a refresher page of 0 yields
                // currentPage 1, while page 3 stays 3.
                currentPage = Math.max(1, mRefreshRecyclerView.getPage());
                return getUrl();
            }

            @Override
            public List<CommonVideo> onSuccess(BaseResponse response) {
                return response.getListResponse("feeds", new TypeToken<List<CommonVideo>>() {
                });
            }

            @Override
            public RecyclerView.Adapter getAdapter(List<CommonVideo> currentItems) {
                LiveListAdapter adapter = new LiveListAdapter(getContext(), currentItems, getScenario());
                adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The position indexes the refresher's current item list, not the
                        // currentItems list the adapter was built with.
                        CommonVideo video = (CommonVideo) mRefreshRecyclerView.getItems().get(position);
                        // The whole list and the tapped position are handed to LiveHelper before
                        // the room is opened.
                        qsbk.app.live.ui.helper.LiveHelper.setLiveList(mRefreshRecyclerView.getItems(), position);
                        AppUtils.getInstance().getUserInfoProvider().toLive(getActivity(), video, getScenario(), position, 0);
                    }
                });
                return adapter;
            }
        });
        // Runs after buildRefreshLogic, because the URL, the parsing and the adapter all come from
        // that listener.
        mRefreshRecyclerView.forceRefresh();
    }

    @Override
    public String getTabIndex() {
        return getScenario();
    }

    public abstract String getUrl();

    protected abstract String getScenario();
}
