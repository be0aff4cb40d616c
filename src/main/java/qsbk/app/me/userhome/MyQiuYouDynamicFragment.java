package qsbk.app.me.userhome;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.adapter.QiuYouCircleAdapter;
import qsbk.app.business.share.ShareUtils;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.common.widget.ArticleMoreOperationbar;
import qsbk.app.common.widget.IPageFocus;
import qsbk.app.common.widget.PtrLayout;
import qsbk.app.common.widget.TipsHelper;
import qsbk.app.fragments.BaseNearbyFragment;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.qycircle.base.utils.CircleArticleBus;
import qsbk.app.qycircle.detail.CircleArticleActivity;
import qsbk.app.utils.LoginPermissionClickDelegate;
import qsbk.app.utils.ToastAndDialog;

/**
 * A user's circle posts ("dynamics"), page by page; in the user home it is one of the tabs.
 */
public class MyQiuYouDynamicFragment extends BaseNearbyFragment implements PtrLayout.PtrListener, IPageFocus,
        QiuYouCircleAdapter.OnNeedLoginListener, ShareUtils.OnCircleShareStartListener, CircleArticleBus.OnArticleUpdateListener {

    public interface OnLoadCompleteListener {
        void onLoadComplete(boolean empty);
    }

    private static final int FIRST_PAGE = 1;

    private PtrLayout mPtr;
    private ListView mListView;
    private TipsHelper mTipsHelper;
    private QiuYouCircleAdapter mAdapter;
    private final ArrayList<Object> mArticles = new ArrayList<>();
    private OnLoadCompleteListener mListener;
    private String mUid;
    private int mPage = FIRST_PAGE;
    private boolean mLoading;
    private CircleArticle mShareArticle;

    public static MyQiuYouDynamicFragment newInstance(String uid) {
        MyQiuYouDynamicFragment fragment = new MyQiuYouDynamicFragment();
        Bundle args = new Bundle();
        args.putString("uid", uid);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnLoadCompleteListener(OnLoadCompleteListener listener) {
        mListener = listener;
    }

    @Override
    public void onFillContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mUid = getArguments() == null ? null : getArguments().getString("uid");
        if (TextUtils.isEmpty(mUid) && QsbkApp.isUserLogin()) {
            mUid = QsbkApp.getLoginUserInfo().userId;
        }
        View v = inflater.inflate(R.layout.layout_ptr_listview, container, false);
        container.addView(v);
        mTipsHelper = new TipsHelper(v.findViewById(R.id.tips));
        mPtr = v.findViewById(R.id.ptr);
        mListView = v.findViewById(R.id.listview);
        mPtr.setLoadMoreEnable(false);
        mPtr.setPtrListener(this);
        mAdapter = new QiuYouCircleAdapter(mArticles, getActivity(), this, this);
        mAdapter.flag = isMine() ? 1 : 2;
        mAdapter.inUserHome = getArguments() != null && getArguments().getBoolean("in_user_home");
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item instanceof CircleArticle) {
                    CircleArticleActivity.launch(getActivity(), (CircleArticle) item, false);
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CircleArticleBus.register(this);
        load();
    }

    @Override
    public void onDestroyView() {
        CircleArticleBus.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onArticleCreate(CircleArticle article) {
    }

    @Override
    public void onArticleUpdate(CircleArticle article) {
    }

    @Override
    public void onArticleDelete(CircleArticle article) {
        if (mArticles.remove(article)) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private boolean isMine() {
        return QsbkApp.isUserLogin() && TextUtils.equals(mUid, QsbkApp.getLoginUserInfo().userId);
    }

    private void load() {
        if (mLoading || TextUtils.isEmpty(mUid)) {
            return;
        }
        mLoading = true;
        new SimpleHttpTask(String.format(Constants.CIRCLE_USER_ARTICLES, mUid, mPage), new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                mLoading = false;
                if (!isAdded()) {
                    return;
                }
                if (mPage == FIRST_PAGE) {
                    mArticles.clear();
                    mPtr.refreshDone();
                } else {
                    mPtr.loadMoreDone(true);
                }
                JSONArray items = response.optJSONArray("data");
                for (int i = 0; items != null && i < items.length(); i++) {
                    Object article = CircleArticle.parseJson(items.optJSONObject(i));
                    if (article != null && !mArticles.contains(article)) {
                        mArticles.add(article);
                    }
                }
                mPtr.setLoadMoreEnable(response.optBoolean("has_more"));
                mAdapter.notifyDataSetChanged();
                if (mArticles.isEmpty()) {
                    mTipsHelper.setLoadComplete(isMine() ? "你还没有发过动态" : "TA还没有发过动态");
                    mTipsHelper.show();
                } else {
                    mTipsHelper.hide();
                }
                if (mListener != null) {
                    mListener.onLoadComplete(response.optInt("total") <= 0);
                }
                mPage++;
            }

            @Override
            public void onFailure(int code, String msg) {
                mLoading = false;
                if (!isAdded()) {
                    return;
                }
                if (mPage == FIRST_PAGE) {
                    mPtr.refreshDone();
                } else {
                    mPtr.loadMoreDone(false);
                }
                if (mListener != null) {
                    mListener.onLoadComplete(mArticles.isEmpty());
                }
                ToastAndDialog.showTips(QsbkApp.mContext, msg);
            }
        }).execute();
    }

    @Override
    public void onRefresh() {
        mPage = FIRST_PAGE;
        load();
    }

    @Override
    public void onLoadMore() {
        load();
    }

    public void notifyDataChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            notifyDataChanged();
        }
    }

    @Override
    public void onNeedLogin(CircleArticle article, int requestCode) {
        LoginPermissionClickDelegate.startLoginActivity(this, requestCode);
    }

    @Override
    public void onCircleShareStart(CircleArticle article) {
        onCircleShareStart(article, null, null);
    }

    @Override
    public void onCircleShareStart(CircleArticle article, String shareType, View view) {
        mShareArticle = article;
        if ("type_report_or_copy".equals(shareType)) {
            ArticleMoreOperationbar.showOperation(getActivity(), article);
        } else {
            ShareUtils.openShareDialog(this, 1, article, shareType, view, isMine());
        }
    }

    /** The share sheet's choice for the post it was opened for. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && mShareArticle != null) {
            ShareUtils.doShare(resultCode, getActivity(), this, mShareArticle);
        }
    }
}
