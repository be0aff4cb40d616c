/*
 * The newInstance factories pick the subclass and mode, and put the post, the comment and the
 * flags into arguments. onCreate reads them, derives mArticleId, and registers a local broadcast
 * receiver and a weak share listener; onDestroy removes both. onCreateView builds the list, the
 * adapter, the header and footer wrapper and the input. onViewCreated fills the header and
 * requests the first page of the newest tab. Three CommentProvider instances keep their own page,
 * hasMore and loading state and feed one shared QiushiCommentBaseAdapter. Sending shows a local
 * placeholder at once, then swaps it for the server copy or removes it on failure, keeping
 * comment_count in step.
 */
package qsbk.app.qarticle.detail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.adapter.QiushiCommentBaseAdapter;
import qsbk.app.business.service.VoteManager;
import qsbk.app.business.share.ShareUtils;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.common.http.qiushi.SubmitCommentTask;
import qsbk.app.common.input.BottomOperateHelper;
import qsbk.app.common.widget.AutoLoadMoreListView;
import qsbk.app.common.widget.GifVideoPlayerView2;
import qsbk.app.common.widget.LoaderLayout;
import qsbk.app.common.widget.QiushiImageLayout;
import qsbk.app.common.widget.TipsHelper;
import qsbk.app.common.widget.button.LoadingButton;
import qsbk.app.common.widget.listener.CommentDetailClickListener;
import qsbk.app.common.widget.listview.ListViewScrollSupport;
import qsbk.app.core.AsyncTask;
import qsbk.app.fragments.BaseFragment;
import qsbk.app.fragments.PrimaryCommentHolder;
import qsbk.app.model.common.ImageInfo;
import qsbk.app.model.me.CommentUser;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.Comment;
import qsbk.app.model.qarticle.RssArticle;
import qsbk.app.model.qarticle.Vote;
import qsbk.app.qarticle.detail.slide.EmotionHelper;
import qsbk.app.qarticle.detail.slide.comments.JustCommentFragment;
import qsbk.app.qarticle.detail.slide.comments.NormalArticleFragment;
import qsbk.app.qarticle.detail.slide.comments.TheCommentDetialFrgment;
import qsbk.app.qarticle.subscribe.SubscribeAdapter;
import qsbk.app.utils.CommentHelper;
import qsbk.app.utils.LoginPermissionClickDelegate;
import qsbk.app.utils.ReportArticle;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.UIHelper;

/**
 * A post's comment list with its input bar: the base of the post detail page
 * (NormalArticleFragment, post header over the comments), the comments-only page
 * (JustCommentFragment) and one comment's replies (TheCommentDetialFrgment). Comments come in
 * three tabs (newest with the hot ones on top, the poster's, friends'), each paged by its own
 * provider.
 */
public class SingleArticleFragment extends BaseFragment implements SingleArticleAdapter.OnCommentOperationListener,
        SingleArticleAdapter.OnTabSelectListener, ShareUtils.OnShareListener {
    public static final String KEY_ARTICLE = "article";
    public static final String KEY_COMMENT = "comment";
    public static final String KEY_REPLY_COMMENT = "reply_comment";
    public static final String KEY_MODE = "mode";
    public static final String KEY_FROM = "from";
    public static final String KEY_SCROLL_TO_COMMENT = "scroll_to_comment";
    public static final String KEY_SHOW_USER_INFO = "show_user_info";
    public static final String KEY_FROM_PROMOTE = "from_promote";
    /**
     * The two local broadcast actions the receiver registered in onCreate listens for.
     */
    public static final String ACTION_RELATION_CHANGED = "QIU_YOU_RELATION_CHANGED";
    public static final String ACTION_REMARK_CHANGED = "QIU_YOU_REMARK_CHANGED";

    /**
     * When the arguments lack a mode, onCreate defaults to MODE_JUST_COMMENT.
     */
    protected static final int MODE_ARTICLE = 0;
    protected static final int MODE_JUST_COMMENT = 1;
    protected static final int MODE_COMMENT_DETAIL = 2;
    /**
     * Comments per page; it is the third format argument of every comment URL.
     */
    private static final int PAGE_SIZE = 20;
    private static final int REQUEST_SHARE = 1;
    /**
     * Request code of the login started from submitComment. A RESULT_OK answer sends the comment
     * again.
     */
    private static final int REQUEST_LOGIN = 8193;

    /**
     * A host that shows the author in its own title bar hides it while the post header is on
     * screen.
     */
    public interface OnArticleListener {
        void onAvatarShow(String articleId);

        void onAvatarHide(String articleId);
    }

    protected Activity mActivity;
    protected OnArticleListener mListener;
    protected LocalBroadcastManager mLocalBroadcastMgr;
    /**
     * ShareUtils.listeners holds the fragment only through this reference. onDestroy removes this
     * same reference object, so it is created once per fragment.
     */
    private final WeakReference<ShareUtils.OnShareListener> mShareListener = new WeakReference<ShareUtils.OnShareListener>(this);
    protected int mMode;
    protected int mFrom;

    protected Article currentArticle;
    protected String mArticleId;
    protected Comment currentComment;
    /**
     * The comment a notice points to. It is pinned above the newest tab's comments and sent as
     * top_id on that tab's requests.
     */
    protected Comment mCurNotiCommentReplay;
    /**
     * Target of the next reply; null means a comment on the post. A back press or a successful
     * send clears it.
     */
    protected Comment replyCmt;
    /**
     * The placeholder of the comment being sent, until the server answers.
     */
    protected Comment localComment;
    /**
     * Optional image sent with the next comment. It is cleared once a send starts.
     */
    protected ImageInfo mCommentImageInfo;

    protected View mRootView;
    protected FrameLayout contentLayout;
    protected View mListViewContainer;
    protected AutoLoadMoreListView recyclerView;
    protected ListViewScrollSupport listViewScrollSupport;
    protected QiushiCommentBaseAdapter adapter;
    protected CommentListAdapterWrapper headAndFootadapter;
    protected View mHeadView;
    protected View mFooterView;
    protected LoaderLayout mFooterLoaderLayout;
    protected View addCommentLayout;
    protected EditText mCommentInput;
    protected TipsHelper tipsHelper;
    protected TipsHelper cmtEmptyTipsHelper;
    protected EmotionHelper emotionHelper;
    protected BottomOperateHelper bottomOperateHelper;
    protected PrimaryCommentHolder primaryCommentHolder;
    protected View.OnLayoutChangeListener layoutChangeListener;

    protected View mInfoContainer;
    protected View mCommentButton;
    protected ImageView mEventView;
    protected View mUnlikeView;
    protected TextView shareCount;
    protected LoadingButton operationFollow;
    protected QiushiImageLayout qiushiImageLayout;
    protected GifVideoPlayerView2 gIfVideoPlayerView;

    /**
     * One provider per comment tab, chosen in getProvider by selection type.
     */
    protected CommentProvider normalProvider = new CommentProvider(SingleArticleAdapter.SelectionType.NORMAL);
    protected CommentProvider ownerProvider = new CommentProvider(SingleArticleAdapter.SelectionType.OWNER);
    protected CommentProvider friendProvider = new CommentProvider(SingleArticleAdapter.SelectionType.FRIEND);

    protected boolean mAutoScrollToComment;
    protected boolean mShowUserInfo = true;
    protected boolean isFromPromote;
    protected boolean isArticleForbidden;
    protected boolean isAvatarShow = true;
    protected boolean loadComment;
    /**
     * Whether the adapter's list holds comments. tryShowKeybroadAndScrollToComment uses it to
     * decide whether to raise the keyboard.
     */
    protected boolean hasComment;
    protected boolean hotload;
    protected boolean hotCommenShowCase;
    protected boolean proactiveClose;
    protected boolean isChangedSelection = true;
    protected boolean hideLooskOrigin;
    protected boolean isGoCurrentComment;
    protected int isTinyMode;
    /**
     * Set in onResume and cleared in onPause.
     */
    private boolean mResumed;
    private CommentDetailClickListener mCommentDetailClickListener;

    /**
     * The empty tip shows only after the newest tab has loaded at least once or the post was found
     * missing (loadComment), while no comments are listed and the post is not forbidden. It is run
     * after every change of the list.
     */
    protected Runnable emptyViewRunnable = new Runnable() {
        @Override
        public void run() {
            if (cmtEmptyTipsHelper == null || adapter == null) {
                return;
            }
            if (loadComment && !adapter.hasCommentsInList() && !isArticleForbidden) {
                cmtEmptyTipsHelper.show();
            } else {
                cmtEmptyTipsHelper.hide();
            }
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast may arrive after the fragment left its activity, when getString and
            // views would fail.
            if (!isAdded()) {
                return;
            }
            if (ACTION_RELATION_CHANGED.equals(intent.getAction())) {
                onQiuyouRelationChanged();
            } else if (ACTION_REMARK_CHANGED.equals(intent.getAction())) {
                handleRemarkChange();
            }
        }
    };

    /**
     * The post detail page; scrollToComment opens it at the comments with the keyboard up.
     */
    public static SingleArticleFragment newInstance(Article article, boolean scrollToComment, boolean showUserInfo, boolean fromPromote) {
        return newInstance(article, scrollToComment, showUserInfo, fromPromote, null);
    }

    /**
     * The post detail page with topComment (a comment a notice points to) shown first.
     */
    public static SingleArticleFragment newInstance(Article article, boolean scrollToComment, boolean showUserInfo, boolean fromPromote,
                                                    Comment topComment) {
        // The post detail always uses the NormalArticleFragment subclass in MODE_ARTICLE.
        SingleArticleFragment fragment = new NormalArticleFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_ARTICLE, article);
        // Stored under KEY_REPLY_COMMENT, so onCreate reads it into mCurNotiCommentReplay.
        args.putSerializable(KEY_REPLY_COMMENT, topComment);
        args.putInt(KEY_MODE, MODE_ARTICLE);
        args.putBoolean(KEY_SCROLL_TO_COMMENT, scrollToComment);
        args.putBoolean(KEY_SHOW_USER_INFO, showUserInfo);
        args.putBoolean(KEY_FROM_PROMOTE, fromPromote);
        fragment.setArguments(args);
        return fragment;
    }

    public static SingleArticleFragment newInstanceJustComment(Article article) {
        SingleArticleFragment fragment = new JustCommentFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_ARTICLE, article);
        args.putInt(KEY_MODE, MODE_JUST_COMMENT);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * One comment's replies; replyComment, when given, is the reply to bring to the top.
     */
    public static SingleArticleFragment newInstance(Article article, Comment comment, Comment replyComment, int from) {
        SingleArticleFragment fragment = new TheCommentDetialFrgment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_ARTICLE, article);
        args.putSerializable(KEY_COMMENT, comment);
        args.putSerializable(KEY_REPLY_COMMENT, replyComment);
        args.putInt(KEY_MODE, MODE_COMMENT_DETAIL);
        args.putInt(KEY_FROM, from);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows a recommended post's reason label.
     */
    public static void initType(RssArticle article, TextView typeView, FrameLayout typeContainer) {
        SubscribeAdapter.initType(article, typeView, typeContainer);
    }

    public void setGoCurrent(boolean goCurrent) {
        isGoCurrentComment = goCurrent;
    }

    public void setHideLooskOrigin(boolean hide) {
        hideLooskOrigin = hide;
    }

    public void setOnclickDetialListener(CommentDetailClickListener listener) {
        mCommentDetailClickListener = listener;
        if (adapter != null) {
            adapter.setOnCommentDetailClickListener(listener);
        }
    }

    public boolean isNormalArticle() {
        return mMode == MODE_ARTICLE;
    }

    public boolean isCommentJust() {
        return mMode == MODE_JUST_COMMENT;
    }

    public boolean isCommentDetial() {
        return mMode == MODE_COMMENT_DETAIL;
    }

    protected boolean isRssArticle(Article article) {
        return article instanceof RssArticle;
    }

    protected boolean isShowCommentLayout() {
        return !isArticleForbidden;
    }

    public boolean isResume() {
        return mResumed;
    }

    public boolean enableMission() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host is an Activity; any other context throws ClassCastException here.
        mActivity = (Activity) context;
        if (context instanceof OnArticleListener) {
            mListener = (OnArticleListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments act as an empty bundle, so the fragment falls back to
        // MODE_JUST_COMMENT with no post.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        mMode = args.getInt(KEY_MODE, MODE_JUST_COMMENT);
        // Defaults to 0 when absent.
        mFrom = args.getInt(KEY_FROM);
        currentArticle = (Article) args.getSerializable(KEY_ARTICLE);
        currentComment = (Comment) args.getSerializable(KEY_COMMENT);
        mCurNotiCommentReplay = (Comment) args.getSerializable(KEY_REPLY_COMMENT);
        mAutoScrollToComment = args.getBoolean(KEY_SCROLL_TO_COMMENT);
        mShowUserInfo = args.getBoolean(KEY_SHOW_USER_INFO, true);
        isFromPromote = args.getBoolean(KEY_FROM_PROMOTE);
        // The article id comes from the post, or from the comment when only a comment was given.
        // With neither it stays null, and no provider loads.
        if (currentArticle != null) {
            mArticleId = currentArticle.id;
        } else if (currentComment != null) {
            mArticleId = currentComment.articleId;
        }
        mLocalBroadcastMgr = LocalBroadcastManager.getInstance(mActivity);
        IntentFilter filter = new IntentFilter(ACTION_RELATION_CHANGED);
        filter.addAction(ACTION_REMARK_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // fragment, not its view.
        mLocalBroadcastMgr.registerReceiver(mReceiver, filter);
        ShareUtils.listeners.add(mShareListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_single_article, container, false);
        initWidget();
        initListener();
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only article mode fills the post header, while the comment count is set in every mode.
        if (currentArticle != null) {
            if (isNormalArticle()) {
                initArticleInfo(currentArticle);
            }
            updateCommentNum(currentArticle);
        }
        // With neither a post nor a comment there is nothing to load, so the not-exist tip shows
        // instead.
        if (currentArticle == null && currentComment == null) {
            onArticleNotExist();
            return;
        }
        loadArticle();
    }

    protected View getHeaderView() {
        return null;
    }

    public void initHeadView(View rootView) {
    }

    protected void initWidget() {
        contentLayout = mRootView.findViewById(R.id.content_layout);
        mListViewContainer = mRootView.findViewById(R.id.list_container);
        recyclerView = mRootView.findViewById(R.id.comment_list);
        // Scroll events come through ListViewScrollSupport attached to the list. They drive
        // keyboard hiding and the subclass handleOnScroll hook.
        listViewScrollSupport = ListViewScrollSupport.attachToListView(recyclerView);
        listViewScrollSupport.addOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                handleOnScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                handleOnScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        tipsHelper = new TipsHelper(mRootView.findViewById(R.id.tips));
        cmtEmptyTipsHelper = new TipsHelper(mRootView.findViewById(R.id.cmt_empty_tips), true);
        addCommentLayout = mRootView.findViewById(R.id.add_comment_layout);
        mCommentInput = mRootView.findViewById(R.id.comment_input);

        // The fragment itself is passed as the adapter's comment and tab listeners.
        adapter = new QiushiCommentBaseAdapter(new ArrayList<Object>(), mActivity, this, this);
        if (currentArticle != null) {
            adapter.setArticle(currentArticle);
        }
        if (currentComment != null) {
            adapter.setCommentId(currentComment.id);
        }
        adapter.setOnTabSelectListener(this);
        adapter.setOnCommentDetailClickListener(mCommentDetailClickListener);
        headAndFootadapter = new CommentListAdapterWrapper(recyclerView, adapter);
        // The base class has no header. Subclasses return one, such as the post header, from
        // getHeaderView.
        View header = getHeaderView();
        if (header != null) {
            mHeadView = header;
            initHeadView(header);
            // The header and footer are added before setAdapter, because older ListView versions
            // accept header and footer views only before an adapter is set.
            headAndFootadapter.addHeaderView(header);
        }
        mFooterView = LayoutInflater.from(mActivity).inflate(R.layout.single_article_footer, recyclerView, false);
        mFooterLoaderLayout = mFooterView.findViewById(R.id.footer_loader);
        headAndFootadapter.addFootView(mFooterView);
        // The raw adapter is set, and ListView wraps it with the headers and footers itself. List
        // positions therefore include the header rows; see tryShowKeybroadAndScrollToComment.
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(new AutoLoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                tryLoadMore();
            }
        });
    }

    protected void initListener() {
        mRootView.findViewById(R.id.comment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComment();
            }
        });
    }

    protected void initUserInfo() {
    }

    /**
     * Fills the post header from the post.
     */
    protected void initArticleInfo(Article article) {
        // Whether the post was deleted drives the empty tip and whether the comment input is
        // shown.
        isArticleForbidden = article.isDelete();
        initVoteState();
        initVoteInfo();
        if (isArticleForbidden) {
            showForbidArticleLayout();
        }
    }

    public void initVoteState() {
    }

    public void initVoteInfo() {
    }

    protected void updateCommentNum(Article article) {
        if (adapter != null && article != null) {
            // A negative count from the post is shown as 0.
            adapter.setAllCount(Math.max(article.comment_count, 0));
        }
    }

    protected void showForbidArticleLayout() {
        if (cmtEmptyTipsHelper != null) {
            cmtEmptyTipsHelper.hide();
        }
    }

    protected void showcaseHotcomment() {
    }

    protected void reportClickEvent(String target) {
    }

    protected float getRatio() {
        return 0.73f;
    }

    protected int getSmallestHeight() {
        return 0;
    }

    /**
     * Loads the first page of every comment tab.
     */
    protected void loadArticle() {
        // Only the newest tab is requested here. The poster's and friends' tabs load on first
        // selection in onTabChange.
        normalProvider.load();
    }

    /**
     * Loads the next page of the comment tab shown.
     */
    protected void tryLoadMore() {
        // load does nothing while a request runs or when the tab has no more pages, so repeated
        // load-more events are safe to ignore.
        getProvider(adapter.getCurSelectionType()).load();
    }

    protected void resetLoadingStates() {
        // Only the newest tab's paging state and list are cleared.
        normalProvider.resetState();
    }

    protected void onArticleNotExist() {
        // Marks loading as finished, so the empty-tip logic treats the page as settled.
        loadComment = true;
        if (tipsHelper != null && isAdded()) {
            tipsHelper.set(UIHelper.getEmptyAboutContentImg(), getString(R.string.article_not_exist));
            tipsHelper.show();
        }
        if (addCommentLayout != null) {
            addCommentLayout.setVisibility(View.GONE);
        }
    }

    protected void onQiuyouRelationChanged() {
    }

    protected void handleRemarkChange() {
        if (headAndFootadapter != null) {
            headAndFootadapter.notifyAdapterDataSetChanged();
        }
    }

    @Override
    public void onShared(Article article) {
    }

    public void share() {
    }

    public void handleOnScroll(ViewGroup view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void handleOnScrollStateChanged(View view, int scrollState) {
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Any scroll other than idle hides the keyboard, so dragging the list closes the
            // input.
            hideKeyboard();
        }
    }

    public void willScrollToCommentAndShowKeyboard() {
        mAutoScrollToComment = true;
    }

    public void clearFloatScreen() {
    }

    protected void doResume() {
        if (recyclerView != null && headAndFootadapter != null) {
            headAndFootadapter.notifyAdapterDataSetChanged();
        }
    }

    protected void doPause() {
        hideKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        mResumed = true;
    }

    @Override
    public void onPause() {
        // The flag is cleared before super.onPause, so code that runs during the pause already
        // sees the page as not resumed.
        mResumed = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mLocalBroadcastMgr != null) {
            mLocalBroadcastMgr.unregisterReceiver(mReceiver);
        }
        ShareUtils.listeners.remove(mShareListener);
        super.onDestroy();
    }

    /**
     * Called when the page is taken out of its host.
     */
    public void hide() {
        hideKeyboard();
    }

    public boolean canViewScrollUp() {
        return recyclerView != null && recyclerView.canScrollVertically(-1);
    }

    @Override
    public boolean onBackPressed() {
        // With a reply target set, the first back press only clears it and restores the plain
        // hint; the next one leaves the page.
        if (replyCmt != null) {
            replyCmt = null;
            initReplyInfo();
            return true;
        }
        return false;
    }

    /**
     * Makes the footer tall enough that the first comment can be scrolled to the top of the list.
     */
    protected void reSizeDefalutFootViewHeight() {
        if (mFooterView == null || recyclerView == null) {
            return;
        }
        ViewGroup.LayoutParams lp = mFooterView.getLayoutParams();
        if (lp == null) {
            return;
        }
        int listHeight = recyclerView.getHeight();
        int contentHeight = 0;
        // Only the rows laid out now are summed, leaving out the header and the footer itself.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child != mFooterView && child != mHeadView) {
                contentHeight += child.getHeight();
            }
        }
        // Example: a list 1200 px tall with 500 px of comment rows on screen gives a 700 px
        // footer. Once the rows fill the list, the footer shrinks to getSmallestHeight, which is 0
        // in this class.
        lp.height = Math.max(getSmallestHeight(), listHeight - contentHeight);
        mFooterView.setLayoutParams(lp);
    }

    protected void actualScrollToPos(int position, int offset) {
        if (recyclerView != null) {
            // The position counts header rows, because ListView numbers headers before adapter
            // items.
            recyclerView.setSelectionFromTop(position, offset);
        }
    }

    public void showKeyboard() {
        if (mCommentInput == null) {
            return;
        }
        mCommentInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT raises the keyboard as a soft request, after the input has taken
            // focus.
            imm.showSoftInput(mCommentInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    protected void hideKeyboard() {
        if (mCommentInput == null || mActivity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mCommentInput.getWindowToken(), 0);
        }
    }

    /**
     * Scrolls to the comment the page was opened for, or to the first comment, then raises the
     * keyboard when there are none.
     */
    protected void tryShowKeybroadAndScrollToComment() {
        // The first adapter row sits right after the headers. With one header, position 1 is
        // scrolled to the top with offset 0.
        int headers = headAndFootadapter == null ? 0 : headAndFootadapter.getHeadersCount();
        actualScrollToPos(headers, 0);
        // The keyboard rises only when no comments are listed and the input is allowed for this
        // post.
        if (!hasComment && isShowCommentLayout()) {
            showKeyboard();
        }
    }

    /**
     * Takes the comment the page was opened for out of list and shows it above the others.
     *
     * @return whether it was in the list
     */
    protected boolean removeCurCommentFromList(List<Object> comments) {
        if (mCurNotiCommentReplay == null || comments == null) {
            return false;
        }
        boolean found = false;
        // Walks backwards so removals do not shift items not yet checked. Every entry with the
        // same id is removed, not only the first.
        for (int i = comments.size() - 1; i >= 0; i--) {
            Object item = comments.get(i);
            if (item instanceof Comment && TextUtils.equals(((Comment) item).id, mCurNotiCommentReplay.id)) {
                comments.remove(i);
                found = true;
            }
        }
        // The comment is pinned even when this page did not contain it.
        adapter.setCurTopComment(mCurNotiCommentReplay);
        return found;
    }

    protected String getTopCommentId() {
        // Empty without a pinned comment. For id "123" it gives "&top_id=123", which is appended
        // only to the newest tab's URL.
        return mCurNotiCommentReplay == null ? "" : "&top_id=" + mCurNotiCommentReplay.id;
    }

    protected String getReplyDraftKey() {
        return "reply_draft_" + mArticleId;
    }

    /**
     * Shows whom the next comment answers in the input's hint.
     */
    protected void initReplyInfo() {
        if (mCommentInput == null) {
            return;
        }
        if (replyCmt != null && replyCmt.user != null) {
            // The hint names the user being answered; without a reply target it shows the plain
            // input hint.
            mCommentInput.setHint(getString(R.string.comment_reply_hint, replyCmt.user.userName));
        } else {
            mCommentInput.setHint(R.string.comment_input_hint);
        }
    }

    protected String getSubmitContent() {
        // The text is trimmed, so input of only spaces counts as empty.
        return mCommentInput == null ? "" : mCommentInput.getText().toString().trim();
    }

    /**
     * The comment a new comment answers: the one tapped, or none for a comment on the post.
     */
    protected Comment hasReplyCmy(Comment cmt) {
        // Returns its argument unchanged; subclasses may pick a different reply target.
        return cmt;
    }

    protected void submitComment() {
        if (currentArticle == null) {
            return;
        }
        String content = getSubmitContent();
        // A comment needs text or an image; with neither the user gets a toast and nothing is
        // sent.
        if (TextUtils.isEmpty(content) && mCommentImageInfo == null) {
            ToastAndDialog.makeNegativeToast(mActivity, getString(R.string.comment_empty)).show();
            return;
        }
        if (!QsbkApp.isUserLogin()) {
            // The input is left as typed. A successful login returns through onActivityResult,
            // which calls submitComment again.
            LoginPermissionClickDelegate.startLoginActivity(this, REQUEST_LOGIN);
            return;
        }
        replyCmt = hasReplyCmy(replyCmt);
        // Runs before the request and before the input is cleared, because showLocalComment reads
        // replyCmt and the input text.
        showLocalComment();
        // A final copy, because replyCmt may change before the request finishes.
        final Comment reply = replyCmt;
        SubmitCommentTask task = new SubmitCommentTask(localComment, currentArticle, content,
                new ArrayList<qsbk.app.im.GroupConversationActivity.AtInfo>(), false, reply, mCommentImageInfo,
                isCommentDetial() ? "detail" : "article");
        task.startComment(new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                if (isAdded()) {
                    submitSucc(response);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isAdded()) {
                    ToastAndDialog.makeNegativeToast(mActivity, msg).show();
                    submitFail();
                }
            }
        });
        // The task already holds the content string, so clearing the input now does not change
        // what is sent.
        mCommentInput.setText("");
        mCommentImageInfo = null;
        hideKeyboard();
    }

    /**
     * Shows the comment being sent at once, before the server answers.
     */
    protected void showLocalComment() {
        Comment comment = new Comment();
        // Built from SENDING_ID_PREFIX and the current time in milliseconds, so each send has its
        // own placeholder id.
        comment.id = Comment.SENDING_ID_PREFIX + System.currentTimeMillis();
        comment.articleId = currentArticle.id;
        comment.content = getSubmitContent();
        comment.user = new CommentUser(QsbkApp.getLoginUserInfo());
        // Seconds since the epoch, fitted into an int.
        comment.createAt = (int) (System.currentTimeMillis() / 1000);
        if (replyCmt != null) {
            comment.reply = replyCmt;
        }
        adapter.addComment(comment, true);
        // When the user is the post's author, the placeholder also goes into the poster's tab.
        if (currentArticle.isMine(QsbkApp.getLoginUserInfo().userId)) {
            adapter.addHosterComment(comment);
        }
        // The count rises at once; submitFail lowers it again if the send fails.
        ++currentArticle.comment_count;
        updateCommentNum(currentArticle);
        localComment = comment;
        hasComment = true;
        headAndFootadapter.notifyAdapterDataSetAll();
        emptyViewRunnable.run();
    }

    /**
     * Swaps the local comment for the one the server stored.
     */
    protected void submitSucc(JSONObject response) {
        Comment comment = Comment.newInstance(response, currentArticle.id);
        // The swap happens only when both a placeholder and a parsed server comment exist. The
        // server copy keeps the placeholder's reply target.
        if (localComment != null && comment != null) {
            comment.reply = localComment.reply;
            adapter.deleteComment(localComment);
            adapter.addComment(comment, true);
        }
        localComment = null;
        replyCmt = null;
        initReplyInfo();
        headAndFootadapter.notifyAdapterDataSetAll();
    }

    protected void submitFail() {
        // On failure the placeholder and the count increment are undone.
        if (localComment != null) {
            adapter.deleteComment(localComment);
            --currentArticle.comment_count;
            updateCommentNum(currentArticle);
        }
        headAndFootadapter.notifyAdapterDataSetAll();
        emptyViewRunnable.run();
    }

    protected void removeLocalComment(ArrayList<Object> comments) {
        if (localComment == null) {
            return;
        }
        // Also removes the placeholder from the sub-comment list of the comment it answered.
        comments.remove(localComment);
        if (localComment.reply != null && localComment.reply.subComments != null) {
            localComment.reply.subComments.remove(localComment);
        }
        localComment = null;
    }

    protected void deleteNormalDone(Comment comment) {
        adapter.deleteComment(comment);
        if (currentArticle != null) {
            // The count never drops below 0.
            currentArticle.comment_count = Math.max(0, currentArticle.comment_count - 1);
            updateCommentNum(currentArticle);
        }
        headAndFootadapter.notifyAdapterDataSetAll();
        emptyViewRunnable.run();
    }

    protected void deleteOwnerDone(Comment comment) {
        // The poster's tab list also drops the comment before the shared removal.
        ownerProvider.comments.remove(comment);
        deleteNormalDone(comment);
    }

    private void deleteComment(final Comment comment) {
        CommentHelper.deleteOwnComment(comment, new CommentHelper.Callback() {
            @Override
            public void onSuccess() {
                if (!isAdded()) {
                    return;
                }
                // The tab shown when the delete succeeds decides whether the poster's list is
                // updated too.
                if (adapter.isOwnerPage()) {
                    deleteOwnerDone(comment);
                } else {
                    deleteNormalDone(comment);
                }
            }

            @Override
            public void onFail(String msg) {
                if (isAdded()) {
                    ToastAndDialog.makeNegativeToast(mActivity, msg).show();
                }
            }
        });
    }

    /**
     * Sends an up ("up") or down ("dn") vote on the post.
     */
    protected boolean vote(String voteType, Article article, String tag) {
        Vote vote = new Vote("detail/1", voteType, article.id, "1");
        return VoteManager.getInstance().vote(vote, voteType, article, "detail");
    }

    /**
     * Deletes the user's own post, then closes the page.
     */
    protected void delete(final Article article) {
        // true closes the page after a successful delete, while forbid keeps it open.
        postArticleAction(String.format(Constants.DELETE_CREATE, article.id), getString(R.string.article_deleted), true);
    }

    /**
     * An admin hides the post from the lists.
     */
    protected void forbid(final Article article) {
        postArticleAction(String.format(Constants.FORBID_CREATE, article.id), getString(R.string.article_forbidden), false);
    }

    protected void anonymousArticle(Article article) {
    }

    /**
     * Asks for fewer posts of this post's author.
     */
    protected void unlikePeople(Article article) {
        if (article == null || article.user == null) {
            return;
        }
        // Both callbacks ignore the outcome, so the user gets no feedback.
        SimpleHttpTask task = new SimpleHttpTask(String.format(Constants.ARTICLE_UNLIKE, article.id), new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
        Map<String, Object> params = new HashMap<>();
        // The request asks about the author as a whole ("type" is "user"), identified by "toid".
        params.put("type", "user");
        params.put("toid", article.user.userId);
        task.setMapParams(params);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void postArticleAction(String url, final String done, final boolean finish) {
        SimpleHttpTask task = new SimpleHttpTask(url, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                // Uses the application context, because the page may already be gone when the
                // answer comes.
                ToastAndDialog.makePositiveToast(QsbkApp.mContext, done, Toast.LENGTH_SHORT).show();
                if (finish && isAdded()) {
                    mActivity.finish();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastAndDialog.makeNegativeToast(QsbkApp.mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
        task.setMapParams(new HashMap<String, Object>());
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCommentClick(View view, Comment comment, int position) {
        // Deleted comments and comments still being sent ignore taps.
        if (comment == null || comment.isDeleted() || comment.isSending()) {
            return;
        }
        // Outside the reply page, a comment with replies opens them through the listener.
        // Otherwise the tap makes the comment the reply target.
        if (!isCommentDetial() && comment.hasSubComments() && mCommentDetailClickListener != null) {
            mCommentDetailClickListener.onSubCommentClick(view, currentArticle, comment);
            return;
        }
        replyCmt = comment;
        initReplyInfo();
        showKeyboard();
    }

    @Override
    public void onCommentLongClick(View view, final Comment comment, int position) {
        if (comment == null || comment.isSending()) {
            return;
        }
        // Delete is offered only to a logged-in user on their own comment.
        final boolean canDelete = QsbkApp.isUserLogin() && comment.user != null
                && TextUtils.equals(comment.user.userId, QsbkApp.getLoginUserInfo().userId);
        // Item 0 is reply, item 1 is copy, and item 2, when present, is delete.
        String[] items = canDelete ? new String[]{getString(R.string.comment_reply), getString(R.string.comment_copy), getString(R.string.comment_delete)}
                : new String[]{getString(R.string.comment_reply), getString(R.string.comment_copy)};
        new AlertDialog.Builder(mActivity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    replyCmt = comment;
                    initReplyInfo();
                    showKeyboard();
                } else if (which == 1) {
                    ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(ClipData.newPlainText("comment", comment.content));
                    }
                } else if (canDelete) {
                    deleteComment(comment);
                }
            }
        }).show();
    }

    @Override
    public void onCommentLike(View view, Comment comment, int position) {
        reportClickEvent("cLike");
    }

    @Override
    public void onTabChange(int selection) {
        isChangedSelection = true;
        headAndFootadapter.notifyAdapterDataSetAll();
        CommentProvider provider = getProvider(selection);
        // The load-more state follows the new tab's provider, not the tab left.
        recyclerView.setLoadMoreEnable(provider.hasMore);
        // Page 1 with no request running means the tab has never loaded. For example, the first
        // switch to the poster's tab requests its first page; after that page arrives, page is 2
        // and switching back does not reload it.
        if (provider.page == 1 && !provider.loading) {
            provider.load();
        }
        emptyViewRunnable.run();
    }

    private CommentProvider getProvider(int selection) {
        if (SingleArticleAdapter.SelectionType.isOwner(selection)) {
            return ownerProvider;
        } else if (SingleArticleAdapter.SelectionType.isFriend(selection)) {
            return friendProvider;
        }
        return normalProvider;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            submitComment();
        } else if (requestCode == ShareUtils.REQUEST_REPORT && resultCode > 0 && currentArticle != null) {
            ReportArticle.setReportArticle(currentArticle, resultCode);
            ReportArticle.reportHandler(true);
        }
    }

    /**
     * Pages one comment tab: newest (with the hot comments on its first page), the poster's,
     * or friends'.
     */
    public class CommentProvider {
        /**
         * Public so that deleteOwnerDone can remove a comment from the poster's list.
         */
        public final ArrayList<Object> comments = new ArrayList<>();
        final int type;
        /**
         * The next page to request, starting at 1. onPage sets it to the answered page plus one.
         */
        int page = 1;
        boolean hasMore = true;
        boolean loading;

        CommentProvider(int type) {
            this.type = type;
        }

        public void resetState() {
            page = 1;
            hasMore = true;
            loading = false;
            comments.clear();
        }

        public void load() {
            // A second request while one runs is ignored, as is a tab with no more pages or a
            // missing article id.
            if (loading || !hasMore || TextUtils.isEmpty(mArticleId)) {
                return;
            }
            loading = true;
            // The answer is handled as the page that was asked for, even if page changes
            // meanwhile.
            final int requestPage = page;
            String pattern = type == SingleArticleAdapter.SelectionType.OWNER ? Constants.ARTICLE_OWNER_COMMENTS
                    : type == SingleArticleAdapter.SelectionType.FRIEND ? Constants.ARTICLE_FRIEND_COMMENTS : Constants.ARTICLE_COMMENTS;
            // The pattern takes the article id, the page and the page size, for example page 2
            // with 20 comments.
            String url = String.format(pattern, mArticleId, requestPage, PAGE_SIZE);
            if (type == SingleArticleAdapter.SelectionType.NORMAL) {
                url += getTopCommentId();
            }
            new SimpleHttpTask(url, new SimpleCallBack() {
                @Override
                public void onSuccess(JSONObject response) {
                    // loading is reset even when the fragment is gone, so the provider never stays
                    // blocked.
                    loading = false;
                    if (!isAdded()) {
                        return;
                    }
                    onPage(requestPage, response);
                }

                @Override
                public void onFailure(int code, String msg) {
                    loading = false;
                    if (!isAdded()) {
                        return;
                    }
                    recyclerView.setLoadMoreFinished();
                    // Either of these two error codes shows the not-exist tip; other errors go to
                    // the footer.
                    if (code == 30001 || code == 40001) {
                        onArticleNotExist();
                    } else if (type == SingleArticleAdapter.SelectionType.NORMAL) {
                        // Only the newest tab shows the failure message in the footer.
                        mFooterLoaderLayout.setLoadFailed(msg);
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        private void onPage(int requestPage, JSONObject response) {
            if (requestPage == 1) {
                // A first page replaces the list, and later pages append to it.
                comments.clear();
            }
            comments.addAll(parse(response.optJSONArray("items")));
            // A missing has_more counts as false, which ends paging.
            hasMore = response.optBoolean("has_more");
            page = requestPage + 1;
            if (type == SingleArticleAdapter.SelectionType.OWNER) {
                // A missing total falls back to the number of comments loaded so far.
                adapter.setOwnerCount(response.optInt("total", comments.size()));
                adapter.setHosterList(comments);
            } else if (type == SingleArticleAdapter.SelectionType.FRIEND) {
                adapter.setFriendComment(comments);
            } else {
                // Only the first page of the newest tab carries the hot comments and the total
                // without sub-comments.
                if (requestPage == 1) {
                    adapter.setAllCountExcludeSubComment(response.optInt("total", comments.size()));
                    List<Object> hot = parse(response.optJSONArray("hot"));
                    adapter.setHotList(hot);
                    hotload = true;
                    if (mCurNotiCommentReplay != null) {
                        // The pinned comment is taken out of the page so it is not shown twice.
                        removeCurCommentFromList(comments);
                    }
                }
                adapter.setNewList(comments);
                loadComment = true;
            }
            hasComment = adapter.hasCommentsInList();
            headAndFootadapter.notifyAdapterDataSetAll();
            recyclerView.setLoadMoreFinished();
            // Load-more and footer state change only when this provider's tab is shown, so a late
            // answer for a hidden tab leaves the visible footer alone.
            if (getProvider(adapter.getCurSelectionType()) == this) {
                recyclerView.setLoadMoreEnable(hasMore);
                if (hasMore) {
                    mFooterLoaderLayout.setLoaded(getString(R.string.comment_loading_more));
                } else {
                    mFooterLoaderLayout.setImgAndTextViewGone();
                }
            }
            emptyViewRunnable.run();
            // Scrolling and the keyboard happen only after the newest tab's first page, not on
            // later pages or other tabs.
            if (type == SingleArticleAdapter.SelectionType.NORMAL && requestPage == 1) {
                showcaseHotcomment();
                if (mAutoScrollToComment || isGoCurrentComment) {
                    tryShowKeybroadAndScrollToComment();
                }
            }
        }

        private List<Object> parse(JSONArray items) {
            List<Object> list = new ArrayList<>();
            // A null array gives an empty list, and entries that are not objects or do not parse
            // are skipped.
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item != null) {
                    Comment comment = Comment.newInstance(item, mArticleId);
                    if (comment != null) {
                        list.add(comment);
                    }
                }
            }
            return list;
        }
    }

    /**
     * Holds the list's header and footer views around the comment adapter.
     */
    public static class CommentListAdapterWrapper {
        private final ListView mListView;
        private final BaseAdapter mAdapter;
        private final List<View> mHeaders = new ArrayList<>();
        private boolean mDetial;

        public CommentListAdapterWrapper(ListView listView, BaseAdapter adapter) {
            mListView = listView;
            mAdapter = adapter;
        }

        public void addHeaderView(View header) {
            mHeaders.add(header);
            mListView.addHeaderView(header);
        }

        public void addFootView(View footer) {
            mListView.addFooterView(footer);
        }

        public int getHeadersCount() {
            // Counted by the ListView, so it includes every header it holds.
            return mListView.getHeaderViewsCount();
        }

        public void setDetial(boolean detial) {
            mDetial = detial;
        }

        public boolean isDetial() {
            return mDetial;
        }

        public void notifyAdapterDataSetChanged() {
            mAdapter.notifyDataSetChanged();
        }

        /**
         * Both notify methods call notifyDataSetChanged on the comment adapter.
         */
        public void notifyAdapterDataSetAll() {
            mAdapter.notifyDataSetChanged();
        }
    }
}
