/*
 * Shows the logged-in user's fans or follows in a pull-to-refresh list, paging through the server
 * with an offset cursor. onViewCreated builds the footer-backed data source and registers a local
 * broadcast receiver before initData attaches the adapter, and onResume triggers the first refresh
 * through the pull-to-refresh layout. onRefresh resets the cursor and list, then loadData requests
 * the next page. The response handler appends users, stores the next offset and has-more flag, and
 * sets the footer state. When there is no network or a request fails on an empty list, the tips
 * view offers a tap-to-retry.
 */
package qsbk.app.me.userhome.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.LogoutActivity;
import qsbk.app.business.network_unavailable.NetworkUnavailableActivity;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.common.rx.DisposeSubscriber;
import qsbk.app.common.widget.FootCell;
import qsbk.app.common.widget.PtrLayout;
import qsbk.app.common.widget.TipsHelper;
import qsbk.app.core.SingleFootList;
import qsbk.app.fragments.StatisticFragment;
import qsbk.app.me.settings.account.ReAuthActivity;
import qsbk.app.model.me.BaseUserInfo;
import qsbk.app.model.me.Foot;
import qsbk.app.model.qarticle.QiushiEmpty;
import qsbk.app.utils.HttpClient;
import qsbk.app.utils.HttpRequester;
import qsbk.app.utils.HttpUtils;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.UIHelper;
import qsbk.app.utils.json.JsonParserUtils;

public class ManageContactFragment extends StatisticFragment implements PtrLayout.PtrListener{
    private static final String TAG = ManageContactFragment.class.getSimpleName();

    public static final String QIU_YOU_RELATION_CHANGED = "QIU_YOU_RELATION_CHANGED";

    /**
     * The type picks the endpoint in loadData: only TYPE_CONTACT_FOLLOW selects the follow list,
     * and every other value, including the default 0, loads fans.
     */
    public static final int TYPE_CONTACT_FAN = 0;
    public static final int TYPE_CONTACT_FOLLOW = 1;

    protected RecyclerView mListView;
    protected PtrLayout ptr;
    /**
     * Content rows plus one trailing footer; it is created in onViewCreated and must exist before
     * initData hands it to the adapter.
     */
    SingleFootList mDataSource;

    private int mType;

    protected ManageContactAdapter mAdapter;
    /**
     * Starts true so the first onResume runs a refresh; the remark broadcast sets it again, so the
     * next onResume refreshes once more.
     */
    protected boolean needRefresh = true;
    /**
     * Paging cursor taken from the last response; the empty string means the first page, and the
     * offset parameter is then left out of the request.
     */
    protected String mOffset = "";
    protected boolean mHasMore = true;

    /**
     * The single in-flight request; loadData disposes it before starting another, and
     * onDestroyView disposes it so no callback touches a destroyed view.
     */
    private DisposeSubscriber<String> disposable;
    private LocalBroadcastManager manager = null;

    protected TipsHelper tipsHelper;

    public static Fragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        ManageContactFragment fragment = new ManageContactFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(needRefresh) {
            ptr.refresh();
            needRefresh = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mType keeps its default 0, which loadData treats as the fans list.
        if(getArguments() != null) {
            mType = getArguments().getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_ptr_recyclerview, null);
        initWidget(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Maps each row to a cell layout: user rows, the empty-follow placeholder, 0 for anything
        // else, and the footer cell for any index outside the content.
        mDataSource = new SingleFootList(new Foot(), new ArrayList()) {
            @Override
            public int getType(int index) {
                if (isInContent(index)) {
                    if (getItem(index) instanceof BaseUserInfo) {
                        return ManageContactCell.LAYOUT_TYPE;
                    } else if (getItem(index) instanceof QiushiEmpty) {
                        return EmptyFollowCell.LAYOUT_TYPE;
                    }else {
                        return 0;
                    }
                } else {
                    return FootCell.LAYOUT_TYPE;
                }
            }
        };

        manager = LocalBroadcastManager.getInstance(getActivity());

        // Any "_change_remark_" broadcast reloads the whole list from the first page.
        mRemarkChanged = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                needRefresh = true;
                onRefresh();
            }
        };

        manager.registerReceiver(mRemarkChanged, new IntentFilter("_change_remark_"));

        initData();
    }

    private void initWidget(View root) {
        tipsHelper = new TipsHelper(root.findViewById(qsbk.app.pay.R.id.tips));
        ptr = root.findViewById(R.id.ptr);
        ptr.setLoadingMinTime(0);
        mListView = root.findViewById(R.id.listview);
        mListView.setLayoutManager(new LinearLayoutManager(getContext()));
        ptr.setLoadMoreEnable(true);
        ptr.setPtrListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(disposable != null && !disposable.isDisposed()) disposable.dispose();
        // Unregisters the receiver added in onViewCreated so it does not outlive the view.
        if(manager != null && mRemarkChanged != null) manager.unregisterReceiver(mRemarkChanged);
    }

    private BroadcastReceiver mRemarkChanged;

    protected void initData() {
        // The host is finished when nobody is logged in, but the adapter is still attached so the
        // list view stays usable until the activity closes.
        if (!QsbkApp.isUserLogin() && getActivity() != null) {
            getActivity().finish();
        }
        mAdapter = new ManageContactAdapter(mDataSource);
        // Only a MyFansActivity host makes the adapter show where each fan came from.
        mAdapter.setNeedShowComeFrom(getActivity() instanceof MyFansActivity);
        mListView.setAdapter(mAdapter);
    }


    @Override
    public void onRefresh() {
        tipsHelper.hide();
        // Resetting the offset and has-more flag before loadData makes the request start again
        // from the first page instead of being skipped.
        mOffset = "";
        mHasMore = true;
        mDataSource.contentList().clear();
        mAdapter.notifyDataSetChanged();
        loadData();
    }

    @Override
    public void onLoadMore() {
        loadData();
    }

    protected void loadData() {
        // Once the server has reported no more pages, load-more calls do nothing until onRefresh
        // resets the flag.
        if (!mHasMore) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.equals(mOffset, "")) {
            params.put("offset", mOffset);
        }

        String mUrl;
        if (mType == TYPE_CONTACT_FOLLOW) {
            mUrl = Constants.REL_MY_FOLLOW;
        } else {
            mUrl = Constants.REL_MY_FANS;
        }
        if (TextUtils.equals(mUrl, Constants.REL_MY_FANS)){
            // The fans request always carries clr_count=0; the follow request never does.
            params.put("clr_count", "0");
        }
        final String urlFormat = mUrl;
        // The endpoint constant is a format string filled with the logged-in user's id, so a user
        // must be logged in by this point.
        final String REQUEST_URL = String.format(urlFormat, QsbkApp.getLoginUserInfo().userId);

        if (!HttpUtils.netIsAvailable()) {
            ptr.refreshDone();
            ptr.setLoadMoreEnable(false);
            // With nothing shown yet, a full-screen retry tip replaces the list; with rows already
            // shown, only a toast appears so the existing rows stay visible.
            if(mDataSource.contentList().size() == 0) {
                tipsHelper.set(UIHelper.getNetworkUnavailableImg(), "加载失败，请点击重试");
                tipsHelper.setRootViewClickLister(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tipsHelper.hide();
                        tipsHelper.hide();
                        loadData();
                    }
                });
                tipsHelper.setSolutionClickLister(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NetworkUnavailableActivity.launch(getActivity());
                    }
                });
                tipsHelper.show();
            }else {
                ToastAndDialog.showTips(QsbkApp.mContext, getResources().getString(R.string.network_not_connected));
            }
            return;
        }

        // Disposing the previous subscriber first means only the latest request's response reaches
        // onNext.
        if(disposable != null && !disposable.isDisposed()) disposable.dispose();

        disposable = (DisposeSubscriber<String>) HttpRequester.getInstance().get(REQUEST_URL, params).subscribeWith(new DisposeSubscriber<String>(){

            @Override
            public void onNext(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int err = json.getInt("err");
                    // A double-login error opens re-authentication only while a user is logged in;
                    // otherwise the code falls through and parses the body as usual.
                    if (err == SimpleHttpTask.ERROR_DOUBLE_LOGIN) {
                        if (QsbkApp.isUserLogin()) {
                            ReAuthActivity.launchWithTag(QsbkApp.getInstance(), urlFormat);
                            return;
                        }
                    } else if (err == -10000) {
                        LogoutActivity.launchWithMessage(QsbkApp.getInstance(), json.optString("err_msg"));
                        return;
                    }
                    try {
                        // has_more may arrive as 1/0 or as true/false; each parse that fails is
                        // ignored, so 1 yields true from the first block, true yields true from
                        // the second, and a missing key keeps the previous value.
                        int hasMoreInt = json.getInt("has_more");
                        mHasMore = hasMoreInt == 1;
                    } catch (JSONException ignored) {}
                    try {
                        boolean hasMoreBool = json.getBoolean("has_more");
                        mHasMore = hasMoreBool;
                    } catch (JSONException ignored) {}

                    if (mOffset == null) {
                        mDataSource.contentList().clear();
                    }

                    JSONArray array = json.getJSONArray("data");
                    boolean isRecommended = false;
                    // An empty follow page adds the empty-follow placeholder and shows the
                    // recommended users below it; getJSONObject throws when recommended_data is
                    // missing, which ends in the parse-error toast.
                    if(array.length() == 0){
                        if(mType == TYPE_CONTACT_FOLLOW) {
                            isRecommended = true;
                            mDataSource.contentList().add(new QiushiEmpty());
                            JSONObject recommendJson = json.getJSONObject("recommended_data");
                            if (recommendJson != null) {
                                array = recommendJson.getJSONArray("data");
                            }
                        } else {
                            showEmptyPrompt();
                        }
                    } else {
                        tipsHelper.hide();
                    }
                    // Users from either the real page or the recommendations are appended after
                    // any rows already loaded, so load-more keeps earlier pages.
                    ArrayList<BaseUserInfo> feedInfos= JsonParserUtils.getArrayListFromJson(array.toString(), BaseUserInfo.class);
                    if (feedInfos != null) {
                        for (int i = 0; i < feedInfos.size(); i++) {
                            mDataSource.contentList().add(feedInfos.get(i));
                        }
                    }
                    // optString gives "" when no offset is returned, so the next request goes out
                    // without an offset.
                    mOffset = json.optString("offset");

                    mAdapter.notifyDataSetChanged();
                    ptr.refreshDone();
                    // loadMoreDone(true) runs only when rows exist; an empty fans page leaves the
                    // empty prompt as the only content.
                    if (mDataSource.contentList().size() > 0) {
                        ptr.loadMoreDone(true);
                    }

                    String msg;
                    // The footer text depends on the host activity first, so a fans screen always
                    // uses the fans message even on the recommendation path.
                    if(getActivity() instanceof MyFansActivity){
                        msg = "已显示全部粉丝";
                    } else if (isRecommended) {
                        msg = "已显示全部推荐";
                    } else {
                        msg = "已显示全部关注";
                    }

                    // On the last page, load-more is switched off and the footer shows the end
                    // message, or an empty text when there are no rows; otherwise the footer shows
                    // progress for the next load.
                    if (!mHasMore) {
                        ptr.setLoadMoreEnable(false);
                        if (mDataSource.contentList().isEmpty()) {
                            mDataSource.foot().done("");
                        } else {
                            mDataSource.foot().done(msg);
                        }
                    } else {
                        ptr.setLoadMoreEnable(true);
                        mDataSource.foot().progress();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "数据解析出错", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastAndDialog.makeNegativeToast(QsbkApp.mContext, HttpClient.getLocalErrorStr(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                ptr.refreshDone();
                ptr.loadMoreDone(false);
                if (mDataSource.contentList().size() == 0) {
                    tipsHelper.set(UIHelper.getNetworkUnavailableImg(), "加载失败，请点击重试");
                    tipsHelper.setRootViewClickLister(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            tipsHelper.hide();
                            loadData();
                        }
                    });
                    tipsHelper.show();
                }
            }
        });
    }

    protected void showEmptyPrompt() {
        tipsHelper.set(UIHelper.getEmptyAboutImImg(), getString(R.string.nothing_here));
        tipsHelper.show();
    }
}
