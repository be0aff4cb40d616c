/*
 * Shows the anchors a family supports by plugging a custom adapter, request URL, title and
 * response parsing into the paged list loading of FamilyMemberActivity. Each successful page is
 * read from "msg", has its a field completed from templates under "t", and is appended to mItems,
 * which the adapter displays once notified.
 */
package qsbk.app.live.ui.family;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.live.R;
import qsbk.app.live.adapter.FamilyAllAnchorAdapter;
import qsbk.app.live.model.FamilyAnchorData;

/**
 * 家族支持的主播列表
 */
public class FamilyAnchorActivity extends FamilyMemberActivity {

    protected FamilyAllAnchorAdapter familyAnchorAdapter;
    /**
     * Shared with the adapter, so the adapter is notified after each change to this list.
     */
    protected List<FamilyAnchorData> mItems = new ArrayList<>();

    @Override
    protected void initAdapter() {
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // The adapter gets mItems and familyId, so initAdapter must run after familyId is known.
        familyAnchorAdapter = new FamilyAllAnchorAdapter(this, mItems, familyId);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(familyAnchorAdapter);
    }

    @Override
    protected void loadDataSuccess(BaseResponse response) {
        List<FamilyAnchorData> itemList = response.getListResponse("msg", new TypeToken<List<FamilyAnchorData>>() {
        });
        // An empty or missing page means there is nothing more to load, so the existing items
        // stay.
        if (itemList != null && itemList.size() > 0) {
            mHasMore = true;
            // The first page replaces the current items instead of adding to them, so a reload
            // does not duplicate rows.
            if (mIndex == 1) {
                mItems.clear();
            }
            // 用 "t" 中对应的模板替换 "$" 得到完整地址
            for (int i = 0; i < itemList.size(); i++) {
                // Item field t picks a template under "t". For example, template "x/$/y" with a =
                // "abc" gives "x/abc/y".
                String value = response.parent.optJSONObject("t").optString(itemList.get(i).t);
                itemList.get(i).a = value.replace("$", itemList.get(i).a);
            }
            mItems.addAll(itemList);
            refreshAdater();
        } else {
            mHasMore = false;
        }
        // The empty view depends on all items loaded so far, not only on this page.
        if (mItems == null || mItems.isEmpty()) {
            mEmpty.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mEmpty, View.VISIBLE);
            mEmpty.setTextOnly(getString(R.string.family_no_anchor));
        } else {
            mEmpty.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mEmpty, View.GONE);
        }
        // The page index moves forward even when the page came back empty.
        mIndex++;
        refreshAdater();
    }

    @Override
    protected String getRequestUrl() {
        return UrlConstants.FAMILY_ANCHOR_SUPPORT;
    }

    @Override
    protected void refreshAdater() {
        familyAnchorAdapter.notifyDataSetChanged();
    }

    @Override
    protected String obtainTitle() {
        return getResources().getString(R.string.family_support_anchor);
    }

}
