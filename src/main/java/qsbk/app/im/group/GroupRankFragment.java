/*
 * Shows a ranked list of groups in a pull-to-refresh list, fetched page by page from the
 * group-ranking URL. The fragment opens either at page 1 or around a rank passed in its arguments;
 * in the latter case the server's cur_page and first_rank set up a window of loaded pages. Pulling
 * down fetches the page just below the lowest loaded one and prepends it, or reloads page 1 once
 * that is the lowest, while load-more appends the next page. prevPage, nextPage and firstRank
 * track that window, and currentTask lets refresh cancel a running request while load-more waits
 * for it.
 */
package qsbk.app.im.group;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.R;
import qsbk.app.activity.BaseTabActivity;
import qsbk.app.adapter.BaseImageAdapter;
import qsbk.app.common.http.HttpCallBack;
import qsbk.app.common.http.HttpTask;
import qsbk.app.common.widget.PtrLayout;
import qsbk.app.fragments.BaseFragment;
import qsbk.app.model.im.GroupBriefInfo;
import qsbk.app.utils.ListUtil;
import qsbk.app.utils.UIHelper;

/**
 * 群排行榜
 */
public class GroupRankFragment extends BaseFragment implements PtrLayout.PtrListener {

    /**
     * Bundle key for the starting rank, written by newInstance(int) and read back in onCreate.
     */
    private static final String KEY_RANK = "rank";
    /**
     * Sentinel -1: as currentRank it means no starting rank, as prevPage it means nothing loaded
     * yet, and as a page argument it asks for the page around currentRank.
     */
    private static final int INVALID = -1;
    private static final int FIRST_PAGE = 1;

    private PtrLayout ptr;
    private ListView listView;
    private GroupRankingAdapter adapter;
    /**
     * Backing list shared with the adapter; it holds GroupBriefInfo items, and request callbacks
     * change it in place before notifying the adapter.
     */
    private ArrayList<Object> groups;
    private View mLoadingLayout;

    private int currentRank;
    /**
     * Rank offset of the first loaded row as reported by the server; each prepended page lowers it
     * by that page's length, and reloading page 1 resets it to 0.
     */
    private int firstRank;
    /**
     * Lowest page loaded so far; refresh requests the page below it.
     */
    private int prevPage = -1;
    /**
     * Page that the next load-more request fetches.
     */
    private int nextPage = -1;
    /**
     * Request in flight, cleared by either callback; while set, load-more does nothing and refresh
     * cancels it.
     */
    private HttpTask currentTask;

    @Deprecated
    public GroupRankFragment() {
    }

    public static GroupRankFragment newInstance() {
        return new GroupRankFragment();
    }

    /**
     * Opens the list around the given rank instead of at page 1.
     */
    public static GroupRankFragment newInstance(int rank) {
        GroupRankFragment fragment = new GroupRankFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_RANK, rank);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, as from newInstance(), currentRank stays INVALID and the first load
        // starts at page 1.
        Bundle args = getArguments();
        if (args != null) {
            currentRank = args.getInt(KEY_RANK, INVALID);
        } else {
            currentRank = INVALID;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_group_rank, container, false);
        ptr = v.findViewById(R.id.ptr);
        listView = v.findViewById(R.id.list_view);
        mLoadingLayout = v.findViewById(R.id.id_loading_div);

        // Load-more stays off until a response reports has_more.
        ptr.setLoadMoreEnable(false);
        ptr.setPtrListener(this);

        groups = new ArrayList<Object>();
        adapter = new GroupRankingAdapter(groups);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parentView, View itemView, int position, long id) {
                VdsAgent.onItemClick(this, parentView, itemView, position, id);
                // The click position counts list headers, so it is shifted to an adapter index and
                // checked against the item count before the cast to GroupBriefInfo.
                int headerCount = ListUtil.getHeaderCount(listView);
                if (position >= headerCount) {
                    position -= headerCount;
                    if (position < adapter.getCount()) {
                        GroupBriefInfo group = (GroupBriefInfo) adapter.getItem(position);
                        GroupInfoActivity.launch(getActivity(), group);
                    }
                }
            }
        });

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The first load starts as soon as the view exists; the loading layout shows because
        // groups is still empty.
        onRefresh();
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Shows the full loading layout only while nothing has been loaded, so refreshing a filled
     * list keeps its rows visible.
     */
    private void showLoading() {
        if (groups == null || groups.size() == 0) {
            if (mLoadingLayout != null) {
                mLoadingLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(mLoadingLayout, View.VISIBLE);
            }
        }
    }

    /**
     * Callers check getActivity() first, since the activity is dereferenced here; tab hosts hide
     * their own indicator, other activities turn off the title progress bar.
     */
    private void hideLoading() {
        Activity activity = getActivity();
        if (activity instanceof BaseTabActivity) {
            ((BaseTabActivity) activity).hideLoadingIfFocus(this);
        } else {
            activity.setProgressBarIndeterminateVisibility(false);
        }

        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mLoadingLayout, View.GONE);
        }
    }

    /**
     * Builds a rank-based URL for INVALID and a page-based URL otherwise; the callbacks then
     * update the page window according to which page was asked for.
     */
    private void getGroupRankingInfo(final int page) {
        String url;
        if (page == INVALID) {
            url = Constants.URL_RANK_GROUP_LIST + "?rank=" + currentRank;
        } else {
            url = Constants.URL_RANK_GROUP_LIST + "?page=" + page;
        }
        currentTask = new HttpTask(url, url, new HttpCallBack() {
            @Override
            public void onSuccess(String request, JSONObject responseInfo) {
                currentTask = null;
                // The fragment may have been detached while the request ran, in which case the
                // response is dropped.
                if (getActivity() == null)
                    return;

                hideLoading();
                listView.getFirstVisiblePosition();
                ptr.refreshDone();
                try {
                    JSONArray array = responseInfo.getJSONArray("data");
                    // has_more may come as a boolean or a number; ORing the two opt calls lets
                    // either true or a non-zero number enable load-more.
                    boolean hasMore = responseInfo.optBoolean("has_more");
                    hasMore |= responseInfo.optInt("has_more") != 0;

                    int len = array.length();
                    ArrayList<GroupBriefInfo> tempList = new ArrayList<GroupBriefInfo>();
                    for (int i = 0; i < len; i++) {
                        JSONObject jo = array.getJSONObject(i);
                        GroupBriefInfo item = new GroupBriefInfo(jo);
                        tempList.add(item);
                    }

                    // Row to scroll to after the update; -1 leaves the scroll position alone.
                    int selectPosition = -1;
                    if (page == INVALID) {
                        int curPage = responseInfo.optInt("cur_page");
                        int first_rank = responseInfo.optInt("first_rank");

                        prevPage = curPage;
                        nextPage = curPage + 1;
                        firstRank = first_rank;

                        // Traced: opening at rank 25 with first_rank 20 selects row 25 - 20 - 2 =
                        // 3; a negative result skips the scroll.
                        selectPosition = currentRank - firstRank - 2;
                        groups.addAll(tempList);
                    } else if (page == prevPage - 1) {
                        prevPage = page;
                        firstRank -= len;
                        // Selecting len - 1 keeps the last new row, directly above the rows
                        // already shown, in view; with a 20-item page the list moves to row 19.
                        selectPosition = len - 1;

                        groups.addAll(0, tempList);
                    } else if (page == FIRST_PAGE) {
                        groups.clear();
                        nextPage = 2;
                        firstRank = 0;

                        groups.addAll(tempList);
                    } else {
                        // Any other page is a load-more result and is appended after the existing
                        // rows.
                        nextPage = page + 1;
                        ptr.loadMoreDone(true);

                        groups.addAll(tempList);
                    }

                    adapter.notifyDataSetChanged();

                    if (!hasMore) {
                        ptr.setLoadMoreEnable(false);
                    } else {
                        ptr.setLoadMoreEnable(true);
                    }

                    if (selectPosition >= 0) {
                        listView.setSelection(selectPosition);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response goes through onFailure so the loading and refresh state
                    // is reset the same way as for a network error.
                    onFailure("", "数据加载失败");
                }
            }

            @Override
            public void onFailure(String request, String error) {
                currentTask = null;
                if (getActivity() == null)
                    return;

                hideLoading();

                // Pages at or below prevPage come from refresh, including the INVALID rank request
                // while prevPage is still INVALID, so the refresh indicator is closed; a failed
                // load-more turns load-more off instead.
                if (page <= prevPage) {
                    ptr.refreshDone();
                } else {
                    ptr.setLoadMoreEnable(false);
                }
            }
        });

        currentTask.execute(new Void[0]);
    }

    @Override
    public void onRefresh() {
        // A refresh replaces any running request, including a pending load-more.
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }

        showLoading();

        if (prevPage == INVALID) { // 刚进来
            // With a starting rank the first request asks for the page around it; otherwise both
            // page markers start at 1 and page 1 is fetched.
            if (currentRank > -1) {
                getGroupRankingInfo(INVALID);
            } else {
                nextPage = FIRST_PAGE;
                prevPage = FIRST_PAGE;

                getGroupRankingInfo(prevPage);
            }
        } else if (prevPage > FIRST_PAGE) {
            // While pages below prevPage exist, refresh fetches the one just below it rather than
            // reloading from the top.
            getGroupRankingInfo(prevPage - 1);
        } else {
            getGroupRankingInfo(FIRST_PAGE);
        }
    }

    @Override
    public void onLoadMore() {
        // Skipped while another request runs, so a load-more does not overlap a refresh or another
        // load-more.
        if (currentTask == null) {
            getGroupRankingInfo(nextPage);
        }
    }

    /**
     * Binds each GroupBriefInfo in the shared groups list to a recycled ranking row.
     */
    public class GroupRankingAdapter extends BaseImageAdapter {

        public GroupRankingAdapter(ArrayList<Object> list) {
            super(list, getActivity());
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View v;
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();

                v = _mInflater.inflate(R.layout.group_ranking_item, parent, false);
                holder.rankingNum = v.findViewById(R.id.ranking_num);
                holder.avatar = v.findViewById(R.id.avatar);
                holder.name = v.findViewById(R.id.name);
                holder.mOwner = v.findViewById(R.id.owner);
                holder.level = v.findViewById(R.id.level);
                holder.info = v.findViewById(R.id.info);
                holder.description = v.findViewById(R.id.description);
                holder.divider = v.findViewById(R.id.divider);

                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }

            GroupBriefInfo item = (GroupBriefInfo) getItem(position);

            int ownerVisibility = item.isOwner ? View.VISIBLE : View.GONE;
            holder.mOwner.setVisibility(ownerVisibility);
            VdsAgent.onSetViewVisibility(holder.mOwner, ownerVisibility);

            // Ranks 1 to 3 show a medal background with empty text, other ranks show the number on
            // a transparent background; each branch resets both text and background because rows
            // are reused for different ranks.
            switch (item.rank) {
                case 1:
                    holder.rankingNum.setText("");
                    holder.rankingNum.setBackgroundResource(UIHelper.isNightTheme() ? R.drawable.group_levle_gold_night : R.drawable.group_level_gold);
                    break;
                case 2:
                    holder.rankingNum.setText("");
                    holder.rankingNum.setBackgroundResource(UIHelper.isNightTheme() ? R.drawable.group_levle_silver_night : R.drawable.group_level_silver);
                    break;
                case 3:
                    holder.rankingNum.setText("");
                    holder.rankingNum.setBackgroundResource(UIHelper.isNightTheme() ? R.drawable.group_levle_copper_night : R.drawable.group_level_copper);
                    break;
                default:
                    holder.rankingNum.setBackgroundColor(Color.TRANSPARENT);
                    holder.rankingNum.setText(item.rank + "");
                    break;
            }

            holder.name.setText(item.name);

            // Groups without an icon URL fall back to the default avatar.
            if (TextUtils.isEmpty(item.icon)) {
                holder.avatar.setImageResource(UIHelper.getDefaultAvatar());
            } else {
                displayAvatar(holder.avatar, item.icon);
            }

            holder.level.setBackgroundResource(R.drawable.group_info_level_bg);
            holder.level.setText(item.level + "");
            // Shows the member count and the location with every space removed, joined by a bar.
            holder.info.setText(item.memberNum + "人" + " | " + item.location.replaceAll(" ", ""));
            holder.description.setText("周活跃人次 : " + item.active);
            return v;
        }

        /**
         * Caches the row's child views in the row tag, so findViewById runs only when a row is
         * first inflated.
         */
        class ViewHolder {
            public TextView rankingNum;
            public ImageView avatar;
            public TextView name;
            public View mOwner;
            public TextView level;
            public TextView info;
            public TextView description;
            public View divider;
        }
    }
}
