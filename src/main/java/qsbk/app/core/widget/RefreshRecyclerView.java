/*
 * A pull-to-refresh and load-more list: the swipe layout hosts a RecyclerView and an empty/error
 * placeholder, and loads pages of items from one URL. buildRefreshLogic must run before any load,
 * because it stores the listener and creates the adapter and grid layout manager that every later
 * path uses. A top pull, forceRefresh, a bottom pull, or a downward scroll near the end all lead
 * to onLoad. onLoad sends one GET with a "page" parameter, and its callback parses items through
 * the listener, replaces or extends mItems, and moves mPage on from the response. isLoading and
 * hasMore, shared by these paths, decide whether scroll and bottom-pull loads may start.
 */
package qsbk.app.core.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.R;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.widget.refresh.SwipeRefreshLayoutBoth;

/**
 * 此控件在SwipeRefreshLayoutBoth基础上添加RecyclerView，实现下拉刷新和加载更多
 * 一个控件只能处理一个请求
 *
 */
public class RefreshRecyclerView<T> extends SwipeRefreshLayoutBoth {
    private RecyclerView mRecyclerView;
    private EmptyPlaceholderViewNew mEmptyView;
    private RecyclerView.Adapter mAdapter;
    private RefreshLogicListener mListener;
    private GridLayoutManager mGridLayoutManager;
    private boolean enableScrollVertical = true;
    private boolean enablePullToRefresh = true;
    private boolean isLoading = false;//防止重复请求
    /**
     * Set from whether the last parsed page had items, and set false on any failure; the scroll
     * listener and the short-list check in onSuccess read it, but a bottom pull does not.
     */
    private boolean hasMore = true;
    /**
     * Grid span count, also used in doLoadMore as how many positions from the end count as near
     * the end.
     */
    private int columnNum = 1;
    /**
     * Read as a plain integer and treated as dp when the item decoration is built.
     */
    private int itemSpace;
    private int orientation = RecyclerView.VERTICAL;
    /**
     * The same list instance is given to the listener's adapter, so it is only changed in place
     * (clear, addAll) and never reassigned.
     */
    private List<T> mItems = new ArrayList<>();
    /**
     * Holds the page the next load-more will request; after a success it is the response's page
     * plus one.
     */
    private int mPage = 1;//第一页从1开始

    public RefreshRecyclerView(Context context) {
        super(context);
        init(null);
    }

    /**
     * Prefix for the request tag; the page number is appended, so "feed" on page 3 gives "feed3".
     */
    public String refreshTag;
    public void setRefreshTag(String tag) {
        refreshTag = tag;
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * 初始化控件
     */
    private void init(AttributeSet attrs) {
        // The placeholder is added after the list, so both fill the layout and the placeholder is
        // the later child.
        mRecyclerView = new RecyclerView(getContext());
        addView(mRecyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mEmptyView = new EmptyPlaceholderViewNew(getContext());
        addView(mEmptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (attrs != null) {
            // Without attrs (code-only constructor) the field defaults stay: one column, zero
            // spacing, vertical.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.refreshRecyclerview);
            columnNum = typedArray.getInteger(R.styleable.refreshRecyclerview_columnNum, 1);
            itemSpace = typedArray.getInteger(R.styleable.refreshRecyclerview_itemSpace, 0);
            orientation = typedArray.getInteger(R.styleable.refreshRecyclerview_orient, RecyclerView.VERTICAL);
        }

    }

    /**
     * 构建下拉控件逻辑设置
     */
    public void buildRefreshLogic(RefreshLogicListener listener) {
        mListener = listener;
        // The adapter is fetched once and bound to the live mItems list.
        mAdapter = listener.getAdapter(mItems);
        //SwipeRefreshLayout逻辑
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayoutDirection direction) {
                // A top pull resets to page 1 and loads without checking isLoading.
                if (direction == SwipeRefreshLayoutDirection.TOP) {
                    if (mListener != null)
                        AppUtils.getInstance().getUserInfoProvider().getStatService().onRefreshEvent(mListener.getTag());
                    setRefreshRequestParams();
                    onLoad();
                } else if (direction == SwipeRefreshLayoutDirection.BOTTOM) {
                    if (!isLoading) {
                        doLoadMore();
                    }
                }
            }
        });

        // columnNum and orientation must already hold their final values, since they are only read
        // here; canScrollVertically also consults the flag set by setScrollVertical.
        mGridLayoutManager = new GridLayoutManager(getContext(), columnNum, orientation, false) {
            @Override
            public boolean canScrollVertically() {
                return enableScrollVertical && super.canScrollVertically();
            }
        };
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(WindowUtils.dp2Px(itemSpace)));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With pull-to-refresh off, the layout is enabled only while the first fully
                // visible position is above 0, so it is disabled when item 0 is fully shown or no
                // item is fully shown (-1).
                if (!enablePullToRefresh)
                    setEnabled(mGridLayoutManager.findFirstCompletelyVisibleItemPosition() > 0);
                if (!isLoading && hasMore && dy > 0) {
                    doLoadMore();
                }
            }
        });
        // The placeholder stays hidden until the first response decides between list, empty text
        // and error.
        mEmptyView.hide();
    }

    protected void doLoadMore() {
        int visibleItemCount = mGridLayoutManager.getChildCount();
        int totalItemCount = mGridLayoutManager.getItemCount();
        // Example: 2 columns, 20 items, first visible 12 with 6 children gives 18 >= 18, so it
        // loads; first visible 10 gives 16 < 18, so only the spinner stops.
        int last = mGridLayoutManager.findFirstVisibleItemPosition() + visibleItemCount;
        if (last >= totalItemCount - columnNum) {
            if (mListener != null)
                AppUtils.getInstance().getUserInfoProvider().getStatService().onLoadMoreEvent(mListener.getTag());
            setLoadMoreRequestParams();
            onLoad();
        } else {
            setRefreshing(false);
        }
    }

    /**
     * 修改加载更多参数，当前为第一页时页码加一
     */
    protected void setLoadMoreRequestParams() {
        // mPage is normally already the next page, set by onRequestSuccess; it is still 1 only
        // when no success has moved it since the last reset, and then load-more asks for page 2.
        if (mPage == 1) {
            mPage++;
        }
    }

    /**
     * 修改刷新参数
     */
    protected void setRefreshRequestParams() {
        // Page 1 also makes onRequestSuccess clear the list before adding results.
        mPage = 1;
    }

    /**
     * 强制刷新
     */
    public void forceRefresh() {
        mEmptyView.hide();
        setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(this, VISIBLE);
        // Re-enables swiping, which the scroll listener may have turned off while pull-to-refresh
        // was disabled.
        setEnabled(true);
        post(() -> {
            // If a request is already running, this refresh is dropped rather than queued.
            if (!isLoading) {
                if (mListener != null)
                    AppUtils.getInstance().getUserInfoProvider().getStatService().onRefreshEvent(mListener.getTag());
                setRefreshing(true);
                setRefreshRequestParams();
                onLoad();
            }
        });
    }

    /**
     * 下拉刷新时、上拉加载时调用
     */
    private void onLoad() {
        // Cleared only in onFinished; mListener must be set, since onLoad dereferences it without
        // a check.
        isLoading = true;
        NetRequest.getInstance().get(mListener.getRequestUrl(), new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = mListener.getRequestParams();
                if (params == null) {
                    params = new HashMap<>();
                }
                // Written into the listener's own map, overriding any "page" key it supplied.
                params.put("page", mPage + "");
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // The listener sets the empty text before the placeholder may be shown below.
                mListener.setEmptyContent(mEmptyView);
                mRecyclerView.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(mRecyclerView, VISIBLE);
                onRequestSuccess(response);
                if (mItems == null || mItems.isEmpty()) {
                    mEmptyView.show();
                } else {
                    mEmptyView.hide();
                    // With fewer than 6 items and hasMore, the next page is requested at once
                    // instead of waiting for a scroll; doLoadMore still applies its near-end
                    // check.
                    if (mItems.size() < 6 && hasMore) {
                        doLoadMore();
                    }
                }
            }

            @Override
            public void onFinished() {
                setRefreshing(false);
                isLoading = false;
                mListener.onFinished();
            }

            @Override
            public void onFailed(int errorCode, String message) {
                // The error placeholder appears only when nothing has been loaded yet; its retry
                // click runs forceRefresh.
                if (mItems.isEmpty()) {
                    //只有一开始是加载失败才显示错误页面，否则隐藏错误页面
                    if (getContext() instanceof Activity) {
                        mEmptyView.showError((Activity) getContext(), errorCode, message, new EmptyPlaceholderViewNew.OnEmptyClickListener() {
                            @Override
                            public void onEmptyClick(View view) {
                                forceRefresh();
                            }

                            @Override
                            public void onSolutionClick(View lookSolution) {
                                mListener.onSolutionClick();
                            }
                        });
                    } else {
                        mEmptyView.hide();
                    }
                    mRecyclerView.setVisibility(GONE);
                    VdsAgent.onSetViewVisibility(mRecyclerView, GONE);
                } else {
                    mEmptyView.hide();
                    mRecyclerView.setVisibility(VISIBLE);
                    VdsAgent.onSetViewVisibility(mRecyclerView, VISIBLE);
                }
                // Any failure stops scroll-triggered loading until a later success returns items.
                hasMore = false;
                mListener.onFailed(errorCode, message);
            }
        }, TextUtils.isEmpty(refreshTag) ? "refreshRecyclerView" + mPage : refreshTag + mPage);
    }

    protected void onRequestSuccess(BaseResponse response) {
        if (mPage == 1) {//第一页需要清除数据
            mItems.clear();
        }
        List<T> items = mListener.onSuccess(response);
        // Null or an empty list means there are no more pages.
        hasMore = items != null && items.size() > 0;
        //没有更多数据且是上拉加载时提示
        if (hasMore) {
            mItems.addAll(items);
        } else if (isRefreshing() && getDirection() == SwipeRefreshLayoutDirection.BOTTOM) {
            ToastUtil.Short(R.string.no_more_content);
        }
        mAdapter.notifyDataSetChanged();
        // Example: response page 3 gives mPage 4; if the field is missing and mPage is 2, it
        // becomes 3.
        mPage = response.parent.optInt("page", mPage) + 1;
    }

    /**
     * The live list; changes made by callers reach the adapter only after a notify.
     */
    public List<T> getItems() {
        return mItems;
    }

    public int getPage() {
        return mPage;
    }

    public GridLayoutManager getGridLayoutManager() {
        return mGridLayoutManager;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public RecyclerView.Adapter getAdapter() {
        return mAdapter;
    }

    public EmptyPlaceholderViewNew getEmptyView() {
        return mEmptyView;
    }

    /**
     * 构建刷新逻辑时调用
     */
    public static abstract class RefreshLogicListener<T> {

        /**
         * Called once in buildRefreshLogic with the list this view fills.
         */
        public abstract RecyclerView.Adapter getAdapter(List<T> items);

        public abstract String getRequestUrl();

        public abstract void onSolutionClick();

        /**
         * With null, the request carries only the page parameter.
         */
        public Map<String, String> getRequestParams() {
            return null;
        }

        /**
         * Passed to the stat service on refresh and load-more events, null by default.
         */
        public String getTag() {
            return null;
        }

        public void onFinished() {

        }

        public void setEmptyContent(EmptyPlaceholderViewNew view) {
            view.setTextOnly(R.string.empty);
        }

        /**
         * 请求数据成功时走此回调，在此方法中解析返回的数据
         * 1、如果有更多数据，返回一个数据集合
         * 2、如果没有更多数据，返回null或空集合
         */
        public abstract List<T> onSuccess(BaseResponse response);

        /**
         * Called after the placeholder and hasMore have been updated.
         */
        public void onFailed(int errorCode, String message) {
        }
    }

    public int getColumnNum() {
        return columnNum;
    }

    /**
     * 禁用或启用下拉刷新功能
     *
     * @param enable true表示启用，反之禁用
     */
    public void setPullToRefresh(boolean enable) {
        // Only stored; it takes effect on the next scroll event, when onScrolled toggles
        // setEnabled.
        enablePullToRefresh = enable;
    }

    public void setScrollVertical(boolean enable) {
        // Read by the layout manager's canScrollVertically override, so vertical scrolling stops
        // without changing the layout.
        enableScrollVertical = enable;
    }

}
