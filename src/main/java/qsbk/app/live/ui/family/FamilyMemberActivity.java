/*
 * Shows a family's members as a paged vertical list with pull-down refresh and pull-up loading.
 * initData reads the family id and viewer identity from the intent and builds the adapter over the
 * shared mItems list. It then calls forceRefresh, which resets the page to 1 and calls onLoad to
 * request ten members per page from getRequestUrl. Each success goes through loadDataSuccess,
 * which puts the family head first on page 1, fills template text into each entry and advances
 * mIndex. The protected hooks let the title, URL, adapter setup and redraw step be replaced.
 */
package qsbk.app.live.ui.family;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.r0adkll.slidr.Slidr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.refresh.SwipeRefreshLayoutBoth;
import qsbk.app.live.R;
import qsbk.app.live.adapter.FamilyAllMemberAdapter;
import qsbk.app.live.model.FamilyMemberData;

/**
 * 家族成员
 */
public class FamilyMemberActivity extends BaseActivity {

    protected EmptyPlaceholderView mEmpty;
    protected SwipeRefreshLayoutBoth refreshLayoutBoth;
    protected RecyclerView recyclerView;

    protected List<FamilyMemberData> mItems = new ArrayList<>();
    protected LinearLayoutManager mLayoutManager;
    protected FamilyAllMemberAdapter familyAllMemberAdapter;
    /**
     * Next page to request, starting at 1; reset by forceRefresh and advanced after every
     * successful response, even one with no members.
     */
    protected int mIndex = 1;
    /**
     * True from onLoad until the request's onFinished; only the pull-up path checks it before
     * loading.
     */
    protected boolean isLoading = false;
    protected boolean mHasMore = true;
    protected long familyId;
    protected FamilyMemberData familyHead;//家族头身份信息条目，会用于拼接到显示首位
    protected int identity;//家族成员身份

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Attaches edge-swipe-to-close using the app's shared Slidr configuration.
        Slidr.attach(this, AppUtils.getEdgeSlidrConfig());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_family_member;
    }

    @Override
    protected void initView() {
        refreshLayoutBoth = $(R.id.refresher);
        recyclerView = $(R.id.recyclerview);
        mEmpty = $(R.id.empty);

        setUp();
        setTitle(obtainTitle());
    }

    protected String obtainTitle() {
        return getString(R.string.family_member);
    }

    private void doLoadMore() {
        // Loads when the visible rows reach the second-to-last item: first visible 5, 6 children
        // and 12 items give 5 + 6 = 11 >= 11, so a request starts.
        int lastItem = mLayoutManager.findFirstVisibleItemPosition();
        int visibleItemCount = mLayoutManager.getChildCount();
        int totalItemCount = mLayoutManager.getItemCount();
        if (lastItem + visibleItemCount >= totalItemCount - 1) {
            onLoad();
        }
    }


    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Both default to 0 when the extra is missing; they must be read before initAdapter,
            // which hands familyId and identity to the adapter.
            familyId = intent.getLongExtra("familyId", 0);
            identity = intent.getIntExtra("identity", 0);
        }
        initAdapter();
        refreshLayoutBoth.setOnRefreshListener(new SwipeRefreshLayoutBoth.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection direction) {
                if (direction == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.TOP) {
                    forceRefresh();
                } else {
                    if (!isLoading) {
                        doLoadMore();
                    }
                }
            }
        });
        forceRefresh();
    }

    protected void initAdapter() {
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        familyAllMemberAdapter = new FamilyAllMemberAdapter(this, mItems, familyId);
        familyAllMemberAdapter.setIdentity(identity);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(familyAllMemberAdapter);
    }

    protected String getRequestUrl(){
        return UrlConstants.FAMILY_MEMBER_WEEK_RANK;
    }

    protected void refreshAdater() {
        familyAllMemberAdapter.notifyDataSetChanged();
    }

    private void forceRefresh() {
        mIndex = 1;
        // Posted to the refresh layout so the spinner is shown and the request starts from the
        // view's message queue rather than directly inside initData.
        refreshLayoutBoth.post(new Runnable() {
            @Override
            public void run() {
                refreshLayoutBoth.setRefreshing(true);
                onLoad();
            }
        });
    }

    protected void loadDataSuccess(BaseResponse response) {
        List<FamilyMemberData> data = response.getListResponse("m", new TypeToken<List<FamilyMemberData>>() {
        });
        if (mIndex == 1) {
            // The head entry comes from the "l" field and is only replaced on page 1, so later
            // pages keep the same head.
            familyHead = response.getResponse("l", new TypeToken<FamilyMemberData>() {
            });
            if (familyHead != null) {
                // Looks up the template in the response's "t" object by the entry's t key and
                // substitutes its a value for "$": template "x $ y" with a "3" gives "x 3 y".
                familyHead.a = response.parent.optJSONObject("t").optString(familyHead.t).replace("$", familyHead.a);
            }
        }
        if (data != null && data.size() > 0) {
            mHasMore = true;
            if (mIndex == 1) {
                // The list is cleared only when page 1 actually has members, so an empty first
                // page leaves earlier rows in place.
                mItems.clear();
                if (familyHead != null) {
                    mItems.add(familyHead);
                }
            }
            if (familyHead != null) {
                // Drops any entry that FamilyMemberData equality matches to the head so it isn't
                // listed twice; this runs on every page, not just the first.
                data.remove(familyHead);
            }
            //直接在这里拼接好模版字符串
            for (int i = 0; i < data.size(); i++) {
                data.get(i).a = response.parent.optJSONObject("t").optString(data.get(i).t).replace("$", data.get(i).a);
            }
            mItems.addAll(data);
            refreshAdater();
        } else {
            // An empty page changes neither mItems nor the adapter contents.
            mHasMore = false;
        }


        // The placeholder depends on the whole accumulated list, not just this page.
        if (mItems == null || mItems.isEmpty()) {
            mEmpty.setVisibility(View.VISIBLE);
            mEmpty.setTextOnly(getString(R.string.family_no_member));
        } else {
            mEmpty.setVisibility(View.GONE);
        }

        mIndex++;
        refreshAdater();
    }

    protected void onLoad() {
        isLoading = true;
        NetRequest.getInstance().get(getRequestUrl(), new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("page", mIndex + "");
                // Fixed page size of ten members per request.
                params.put("count", 10 + "");
                params.put("familyid", familyId + "");
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                loadDataSuccess(response);
            }

            @Override
            public void onFinished() {
                // Hides the spinner for either pull direction and allows the next pull-up load.
                refreshLayoutBoth.setRefreshing(false);
                isLoading = false;
            }
        });
    }

}
