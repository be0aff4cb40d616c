/*
 * Shows one user's posted articles as a list fragment built on PureArticleListFragment. onCreate
 * reads the user id, name and icon that newInstance stored in the arguments, and builds the
 * request URL from the id and the current sort order. initWidget inflates a header with a sort
 * toggle and a count; tapping the toggle flips orderType between time and hot, then rebuilds the
 * URL and refreshes. resume rebuilds that header on the first pages and tells the
 * OnLoadCompleteListener whether the list is empty, while item clicks stamp this profile's user
 * fields onto the opened article.
 */
package qsbk.app.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.adapter.BaseImageAdapter;
import qsbk.app.adapter.OtherQiushiAdapter;
import qsbk.app.me.userhome.UserHomeActivity;
import qsbk.app.model.qarticle.Article;
import qsbk.app.utils.UIHelper;

/**
 * 个人主页的用户糗事
 *
 */
public class OthersQiuShiFragment extends PureArticleListFragment {
    private View mHeader;
    public static final String ORDER_TYPE_TIME = "created_at";
    public static final String ORDER_TYPE_HOT = "label";
    /**
     * orderType is the second format argument of ONES_ARTICLES; it starts as time order and only
     * the sort toggle changes it.
     */
    private String orderType = ORDER_TYPE_TIME;
    private OnLoadCompleteListener listener;
    private String userId;
    private String userName;
    private String userIcon;
    private TextView mQiushiCount;
    private TextView mQiushiSort;

    public void setOnLoadCompleteListener(OnLoadCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * onCreate reads these three argument keys back, so a fragment created without this factory
     * has no arguments to read.
     */
    public static OthersQiuShiFragment newInstance(String uid, String userName, String userIcon) {
        OthersQiuShiFragment frag = new OthersQiuShiFragment();
        Bundle args = new Bundle();
        args.putString("uid", uid);
        args.putString("userName", userName);
        args.putString("userIcon", userIcon);
        frag.setArguments(args);
        return frag;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getArguments().getString("uid");
        // This fixes the URL for the initial order only; exchangeSortType rebuilds it each time
        // orderType changes.
        mUrl = String.format(Constants.ONES_ARTICLES, userId, orderType);
        // Inside UserHomeActivity every user shares one name; elsewhere the user id is appended,
        // e.g. user "123" gives "ones_articles123". The same name is passed to the adapter in
        // getAdapter.
        mUniqueName = getActivity() instanceof UserHomeActivity ? "user_home" : "ones_articles" + userId;
        userName = getArguments().getString("userName");
        userIcon = getArguments().getString("userIcon");
        mIsShuffle = false;
    }

    @Override
    protected void showEmptyPrompt() {
        if (isDetached()) {
            return;
        }
        // The empty-content image and text are set only when the logged-in user is viewing their
        // own page; for anyone else tipsHelper shows whatever it already holds.
        if (isAdded() && QsbkApp.isUserLogin() && TextUtils.equals(userId, QsbkApp.getLoginUserInfo().userId)) {
            tipsHelper.set(UIHelper.getEmptyAboutContentImg(),
                    getString(R.string.nothing_here));
        }
        tipsHelper.show();
    }
    
    @Override
    protected void initWidget(View v) {
        super.initWidget(v);
        mHeader = LayoutInflater.from(mActivity).inflate(
                R.layout.user_home_qiushi_header, mListView, false);
        mQiushiSort = mHeader.findViewById(R.id.user_home_qiushi_sort);
        mQiushiCount = mHeader.findViewById(R.id.user_home_qiushi_count);
        mQiushiSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle stays disabled until resume runs again, so a second tap cannot flip
                // the order while the refresh started below is pending.
                mQiushiSort.setClickable(false);
                if (TextUtils.equals(orderType, ORDER_TYPE_TIME)) {
                    orderType = ORDER_TYPE_HOT;
                } else {
                    orderType = ORDER_TYPE_TIME;
                }
                exchangeSortType();
            }
        });

        // autoPlayHelper may be set up by super.initWidget, so its selection state is synced here
        // and again in setSelected.
        if (autoPlayHelper != null) {
            autoPlayHelper.setSelect(isSelected());
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (autoPlayHelper != null) {
            autoPlayHelper.setSelect(selected);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected BaseImageAdapter getAdapter() {
        // The adapter treats the viewer as a guest when nobody is logged in or the logged-in id
        // differs from this page's user id.
        boolean isGuest = (!QsbkApp.isUserLogin() ||
                (!TextUtils.equals(QsbkApp.getLoginUserInfo().userId, userId)));
        return new OtherQiushiAdapter(mActivity, mListView, mDataSource, getVotePoint(), mUniqueName, isGuest);
    }

    @Override
    protected boolean needShowNetworkUnavailable() {
        return false;
    }

    @Override
    protected boolean isRssArticle() {
        return true;
    }

    @Override
    protected void resume(boolean isCreate) {
        super.resume(isCreate);
        if (listener != null) {
            // The listener gets true when the data source is null or has no items.
            listener.onLoadComplete((mDataSource == null || mDataSource.size() <= 0));
        }
        mQiushiSort.setClickable(true);
        // The header is rebuilt only when loadPageNo is 1 or 2. It is removed first so
        // addHeaderView never adds it twice, and it is re-added only when total is positive; later
        // pages leave it as it is.
        if (loadPageNo == 1 || loadPageNo == 2) {
            mHeader.setVisibility(View.GONE);
            mListView.removeHeaderView(mHeader);
            if (total > 0 && isAdded()) {
                mHeader.setVisibility(View.VISIBLE);
                mListView.addHeaderView(mHeader);
                // Label, colour and icon all follow orderType: time order uses the blue sort icon,
                // hot order the red one.
                mQiushiSort.setText(TextUtils.equals(orderType, ORDER_TYPE_TIME) ? "最新" : "最热");
                mQiushiSort.setTextColor(Color.parseColor(TextUtils.equals(orderType, ORDER_TYPE_TIME) ? "#15A0FF" : "#FF5000"));
                Drawable drawable = TextUtils.equals(orderType, ORDER_TYPE_TIME) ?
                        getResources().getDrawable(R.drawable.ic_sort_by_blue) :
                        getResources().getDrawable(R.drawable.ic_sort_by_red);
                // setCompoundDrawables draws nothing for a drawable without bounds, so its
                // intrinsic size is applied first.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                mQiushiSort.setCompoundDrawables(drawable, null, null, null);
                // For example, a total of 12 shows "12条糗事".
                mQiushiCount.setText(String.format("%s条糗事", total));
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    @Override
	protected boolean hasTopics() {
		return false;
	}

	@Override
    protected void onItemClickExtra(Intent intent, Object obj) {
        super.onItemClickExtra(intent, obj);
        // Articles opened from this list get their user id, name and icon replaced with this
        // profile's values from the arguments.
        if (obj instanceof Article) {
            Article article = (Article) obj;
            article.user.userIcon = userIcon;
            article.user.userId = userId;
            article.user.userName = userName;
        }
    }

    @Override
    public void initHistoryData() {
        //用户个人糗事页面不需要读取缓存
    }

    public void notifyDataSetChange() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setForceLoad(boolean isForceLoad) {
        // The argument is ignored and super always receives true.
        super.setForceLoad(true);
    }

    /**
     * Depends on orderType having been set first, as the sort click handler does before calling
     * this.
     */
    public void exchangeSortType() {
        mUrl = String.format(Constants.ONES_ARTICLES, userId, orderType);
        onRefresh();
    }
    
    public interface OnLoadCompleteListener {
        void onLoadComplete(boolean empty);
    }

    @Override
    protected void checkNetworkAvailable() {
        super.checkNetworkAvailable();
        // Reports emptiness to the listener here in the same way resume does.
        if (listener != null) {
            listener.onLoadComplete((mDataSource == null || mDataSource.size() <= 0));
        }
    }
}
