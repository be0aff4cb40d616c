/*
 * Loads pages of users from a URL on a background executor and parses each JSON response into
 * BaseUserInfo objects. Friends and search results are kept in separate lists, and mUsers, the
 * list shown, is rebuilt from whichever one the request was for. Because the two lists are kept
 * apart, clearSearch can bring the contacts back without a new request. The fragment reads and
 * resets mPage and mHasMore. attachView must run before any load, because results go back through
 * mView.
 */
package qsbk.app.im.conversation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.QsbkApp;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.core.AsyncTask;
import qsbk.app.core.presenter.IPresenter;
import qsbk.app.core.presenter.IView;
import qsbk.app.model.me.BaseUserInfo;
import qsbk.app.utils.ToastAndDialog;

public class ContactPagePresenter implements IPresenter {
    public ArrayList<BaseUserInfo> mUsers = new ArrayList<>();
    /**
     * 当前是用来处理联系人搜索界面也要加载更多
     * 它的作用就用来存放搜索之前联系人
     */
    public ArrayList<BaseUserInfo> mOriginUsers = new ArrayList<>();//暂存 方便了辨别是置入的为搜索的还是联系人的
    public ArrayList<BaseUserInfo> mSearchUsers = new ArrayList<>();//暂存

    public boolean mHasMore = true;

    protected int mPage = 1;

    private ContactFragment mView;

    @Override
    public void attachView(IView view) {
        // The cast means only a ContactFragment can attach; any other view throws
        // ClassCastException.
        mView = (ContactFragment) view;
    }

    @Override
    public void detachView() {

    }

    public void loadData(String url, boolean isForSearch) {
        httpRequest(url, isForSearch);
    }

    protected void httpRequest(String url, final boolean isForSearch) {
        SimpleHttpTask task = new SimpleHttpTask(url, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    boolean hasMore;
                    // has_more 可能是数字，也可能是布尔值
                    try {
                        // A numeric has_more of 1 gives true here, and getBoolean below then
                        // throws and is ignored. A value of true fails getInt and is read by
                        // getBoolean. If the key is absent, both throw and mHasMore keeps its
                        // previous value.
                        hasMore = 1 == response.getInt("has_more");
                        mHasMore = hasMore;
                    } catch (JSONException e) {
                    }

                    try {
                        hasMore = response.getBoolean("has_more");
                        mHasMore = hasMore;
                    } catch (JSONException e) {
                    }

                    // Only the list for the current mode is cleared on page 1, so a search does
                    // not discard loaded contacts.
                    if (1 == mPage) {
                        if (isForSearch) {
                            mSearchUsers.clear();
                        } else {
                            mOriginUsers.clear();
                        }
                    }

                    // A response without a "data" array throws, and the outer catch reports it
                    // through onError.
                    JSONArray data = response.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        final BaseUserInfo user = new BaseUserInfo();
                        user.parseBaseInfo(item);

                        if (isForSearch) {
                            // Search results are checked with contains before they are added, but
                            // contacts are appended without a check.
                            if (!mSearchUsers.contains(user))
                                mSearchUsers.add(user);
                        } else {
                            mOriginUsers.add(user);
                        }

                    }
                    // mUsers is cleared and refilled from the source list of the current mode.
                    mUsers.clear();
                    if (isForSearch) {
                        mUsers.addAll(mSearchUsers);
                    } else {
                        mUsers.addAll(mOriginUsers);
                    }

                    // Page 1 is reported as a refresh, and later pages as load-more. mPage then
                    // advances, so after page 1 succeeds the next request asks for page 2.
                    if (1 == mPage) {
                        mView.onRefreshComplete();
                    } else {
                        mView.onLoadMoreComplete();
                    }
                    ++mPage;
                } catch (Exception e) {
                    mView.onError(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String content) {
                // The view shows the message and ends the refresh or load-more.
                mView.onError(new Exception(content));
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Search results are dropped, the contacts loaded before the search are restored, and the view
     * is refreshed without a network request.
     */
    public void clearSearch() {
        // 先清除搜索好友列表中的数据重新载入数据
        mSearchUsers.clear();
        mUsers.clear();
        mUsers.addAll(mOriginUsers);
        mView.onRefreshComplete();
    }
}
