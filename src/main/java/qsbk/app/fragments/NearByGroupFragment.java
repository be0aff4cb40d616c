/*
 * Loads nearby groups page by page into one list shown by a pull-to-refresh layout. Creating the
 * view starts a first refresh. A pull calls onRefresh, which resets to page 1, and a load-more
 * request calls onLoadMore, which asks for the next page. Both go through load, which sends the
 * page number and the cached location; on reply it fills the shared group list and calls done to
 * stop the indicators and show or hide the empty tip. The loading flag lets only one request run
 * at a time.
 */
package qsbk.app.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import qsbk.app.Constants;
import qsbk.app.R;
import qsbk.app.adapter.BaseImageAdapter;
import qsbk.app.business.nearby.api.LocationCache;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.common.widget.PtrLayout;
import qsbk.app.common.widget.TipsHelper;
import qsbk.app.core.AsyncTask;
import qsbk.app.im.group.GroupInfoActivity;
import qsbk.app.model.im.GroupBriefInfo;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.UIHelper;

/**
 * Groups near the user's last known location, paged; a tap opens the group.
 */
public class NearByGroupFragment extends BaseFragment implements PtrLayout.PtrListener {
    /**
     * Thirty minutes in milliseconds (30 × 60 × 1000 = 1,800,000), the age limit passed when
     * reading the cached location.
     */
    private static final long LOCATION_MAX_AGE = 30 * 60 * 1000;

    private PtrLayout mPtr;
    private TipsHelper mTipsHelper;
    private GroupAdapter mAdapter;
    /**
     * The adapter reads this same list, so changes show once notifyDataSetChanged is called.
     */
    private final ArrayList<GroupBriefInfo> mGroups = new ArrayList<>();
    /**
     * The next page to request: set back to 1 by a refresh, and to one past the page just loaded
     * on success.
     */
    private int mPage = 1;
    /**
     * True while a request is out; both callbacks clear it first, so a reply arriving after detach
     * still lets later loads run.
     */
    private boolean mLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_article_list, container, false);
        mTipsHelper = new TipsHelper(root.findViewById(R.id.tips));
        mPtr = root.findViewById(R.id.ptr_layout);
        ListView listView = root.findViewById(R.id.list);
        mPtr.setPtrListener(this);
        // Load more stays off until the first reply reports has_more.
        mPtr.setLoadMoreEnable(false);
        mAdapter = new GroupAdapter(mGroups, getActivity());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getAdapter().getItem(position);
                // Skips any item that is not a group rather than casting it.
                if (item instanceof GroupBriefInfo) {
                    GroupInfoActivity.launch(getActivity(), (GroupBriefInfo) item);
                }
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first page is requested as soon as the view exists.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        mPage = 1;
        load();
    }

    @Override
    public void onLoadMore() {
        load();
    }

    private void load() {
        // A call made while a request is out is dropped, so replies for two pages cannot
        // interleave.
        if (mLoading) {
            return;
        }
        mLoading = true;
        // Captured so the reply applies to the page it asked for, whatever mPage holds by then.
        final int page = mPage;
        LocationCache.Location location = LocationCache.getInstance().getLocation(LOCATION_MAX_AGE);
        // When no location is returned, 0 is sent for both latitude and longitude.
        double lat = location == null ? 0 : location.latitude;
        double lng = location == null ? 0 : location.longitude;
        new SimpleHttpTask(String.format(Constants.NEARBY_GROUPS, page, lat, lng), new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                mLoading = false;
                // Once the fragment is detached, no views or resources are touched.
                if (!isAdded()) {
                    return;
                }
                // Page 1 replaces the list and later pages append. For example, page 2 with 10
                // groups grows a 20-item list to 30.
                if (page == 1) {
                    mGroups.clear();
                }
                JSONArray groups = response.optJSONArray("groups");
                // A missing groups array or a non-object entry adds nothing.
                for (int i = 0; groups != null && i < groups.length(); i++) {
                    JSONObject group = groups.optJSONObject(i);
                    if (group != null) {
                        mGroups.add(new GroupBriefInfo(group));
                    }
                }
                mPage = page + 1;
                // Turns load more on or off from the reply's has_more; a missing flag reads as
                // false.
                mPtr.setLoadMoreEnable(response.optBoolean("has_more"));
                done();
            }

            @Override
            public void onFailure(int code, String msg) {
                mLoading = false;
                if (isAdded()) {
                    ToastAndDialog.makeNegativeToast(getActivity(), msg).show();
                    done();
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void done() {
        // Both indicators are closed because either a refresh or a load more may have started the
        // request.
        mPtr.refreshDone();
        mPtr.loadMoreDone(true);
        mAdapter.notifyDataSetChanged();
        if (mGroups.isEmpty()) {
            mTipsHelper.set(UIHelper.getEmptyAboutContentImg(), getString(R.string.nothing_here));
            mTipsHelper.show();
        } else {
            mTipsHelper.hide();
        }
    }

    private static class GroupAdapter extends BaseImageAdapter<GroupBriefInfo> {

        GroupAdapter(ArrayList<GroupBriefInfo> groups, Activity activity) {
            super(groups, activity);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = _mInflater.inflate(R.layout.item_nearby_group, parent, false);
            }
            GroupBriefInfo group = getItem(position);
            ((TextView) convertView.findViewById(R.id.group_name)).setText(group.name);
            ((TextView) convertView.findViewById(R.id.group_info)).setText(
                    convertView.getResources().getString(R.string.nearby_group_info, group.memberNum, group.location == null ? "" : group.location));
            displayAvatar((ImageView) convertView.findViewById(R.id.group_icon), group.icon);
            return convertView;
        }
    }
}
