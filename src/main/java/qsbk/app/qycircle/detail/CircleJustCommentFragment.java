/*
 * Shows the comment section of one circle article. It loads the article with its hot and newest
 * comments, loads a separate paged list of the article owner's own comments, and shows both
 * through one adapter wrapped with header and footer support. It also posts comments and replies,
 * and handles copy, report, delete and admin-forbid actions. The order of calls matters: onCreate
 * reads the arguments and registers with the article bus, the comment ad singleton and, one
 * main-thread turn later, the RxBus. onViewCreated builds the widgets in initWidget, and
 * onActivityCreated then calls init, which attaches listeners and requests both first pages. The
 * comment lists, the page counters, replyComment and the tapped-row geometry are shared between
 * the network callbacks, the adapter callbacks and the keyboard-size callback.
 */
package qsbk.app.qycircle.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import qsbk.app.activity.MainActivity;
import qsbk.app.ad.feedsad.AdItemData;
import qsbk.app.ad.feedsad.CommentsFeedsAd;
import qsbk.app.ad.feedsad.IFeedsAdLoaded;
import qsbk.app.adapter.CircleCommentBaseListAdapter;
import qsbk.app.adapter.QiuYouCircleAdapter;
import qsbk.app.adapter.base.HeadAndFootAdapterWapper;
import qsbk.app.adapter.base.HeadAndroiFootListViewAdapterWapper;
import qsbk.app.business.media.voice.VoiceInListView;
import qsbk.app.business.nearby.api.LocationHelper;
import qsbk.app.business.share.ShareUtils;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.common.input.CircleHandleComment;
import qsbk.app.common.input.OnCommentSubmitLitener;
import qsbk.app.common.otto.RxBusReceiver;
import qsbk.app.common.otto.RxBusUtils;
import qsbk.app.common.widget.ArticleMoreOperationbar;
import qsbk.app.common.widget.AutoLoadMoreListView;
import qsbk.app.common.widget.BaseCell;
import qsbk.app.common.widget.BaseListDialog;
import qsbk.app.common.widget.LoaderLayout;
import qsbk.app.common.widget.SizeNotifierRelativeLayout;
import qsbk.app.common.widget.TipsHelper;
import qsbk.app.common.widget.listener.CircleCommentDetailClickListener;
import qsbk.app.common.widget.listview.ListViewScrollSupport;
import qsbk.app.common.widget.listview.SingleItemShowOnScreenSupport;
import qsbk.app.common.widget.qiuyoucircle.AudioCell;
import qsbk.app.model.common.MediaFormat;
import qsbk.app.model.me.UserInfo;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.model.qycircle.CircleComment;
import qsbk.app.model.qycircle.CommentCircleImage;
import qsbk.app.model.qycircle.ToReplyInfo;
import qsbk.app.qycircle.audiotreehole.widget.AbsAudioPlayView;
import qsbk.app.qycircle.base.BaseQiuyouquanFragment;
import qsbk.app.qycircle.base.utils.CircleArticleBus;
import qsbk.app.qycircle.detail.adapter.CircleCommentAdapter;
import qsbk.app.utils.HttpUtils;
import qsbk.app.utils.LogUtil;
import qsbk.app.utils.LoginPermissionClickDelegate;
import qsbk.app.utils.RemarkManager;
import qsbk.app.utils.SchedulerUtils;
import qsbk.app.utils.StringUtils;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.UIHelper;
import qsbk.app.utils.Util;
import qsbk.app.utils.WindowUtils;

/**
 * Listens for article updates and deletions from CircleArticleBus, share requests, login-required
 * events from list cells, and the comment feed ad finishing loading; each of these arrives as one
 * of the interface methods implemented near the end of the class.
 */
public class CircleJustCommentFragment extends BaseQiuyouquanFragment implements CircleArticleBus.OnArticleUpdateListener
        ,ShareUtils.OnCircleShareStartListener, QiuYouCircleAdapter.OnNeedLoginListener, IFeedsAdLoaded {
    protected static final long AUTO_SAVE_INTERVAL = 1000 * 60;// 1分钟自动保存间隔

    protected GestureDetector mGestureDetetor;
    public static final String DRAFT_COMMENT = "draftCircleCommentContent";
    /**
     * Pages are counted from 1; a successful load of FIRST_PAGE clears the matching list before
     * adding rows, so a reload replaces the list instead of appending duplicates.
     */
    public static final int FIRST_PAGE = 1;


    /**
     * Next page to request for the newest-comments list; loadArticle sets it to page + 1 as soon
     * as a response parses, so after the first page it holds 2.
     */
    protected int currentPage = FIRST_PAGE;
    public CircleArticle article;
    protected CircleHandleComment handleComment;



    protected View mCentreContainer;
    protected ViewGroup mHeadView;

    protected View addCommentLayout;


    /**
     * hotComments and comments feed the adapter's hot and new lists, while ownerComments feeds the
     * owner-only tab through setHosterList; comments is also the list handed to the adapter's
     * constructor.
     */
    protected ArrayList<Object> hotComments;
    protected ArrayList<Object> comments;
    protected ArrayList<Object> ownerComments;
    protected AutoLoadMoreListView listView;
    protected LoaderLayout mFooterView;
    protected CircleCommentBaseListAdapter adapter;
    protected HeadAndFootAdapterWapper<Object> headAndFootAdapterWapper;
    private View mListViewContainer;
    /**
     * keyBroadHeight remembers the last keyboard height above the 80dp threshold, and height is
     * the space left below the list's top edge for the tapped row; scrollToComment combines the
     * two into a scroll offset.
     */
    private int keyBroadHeight = 0;
    private int height = 0;
    private Rect rootRect = null;
    private boolean softKeyboardShow =false;
    /**
     * Measured height and adapter position of the last tapped comment row, kept so the
     * keyboard-size callback can scroll that row into view once the keyboard has opened.
     */
    protected int mItemClickHeight;
    protected int mItemClickPosition;
    /**
     * The comment named by "reply_comment" in the first-page response; it is pinned in the
     * adapter, made the reply target and clicked programmatically by tryPerformClickCommtent.
     */
    private CircleComment currentTopComment;
    /***
     * 当前楼主评论的页数
     */
    protected int currentOwnerPage = FIRST_PAGE;



    /**
     * 跳转到评论的key
     */
    public static final String KEY_AUTO_SCROLL_TO_COMMENT = "scrollToComment";

    public static final String KEY_FROM_TOPIC = "fromTopic";

    /**
     * 文章对象的key
     */
    public static final String KEY_CIRCLE_ARTICLE = "circleArticle";
    /**
     * The default of true here never survives onCreate, which overwrites the field with the
     * argument value and uses false when the argument is absent.
     */
    protected boolean from_topic = true;

    /**
     * 文章id的key
     */
    public static final String KEY_ARTICLE_ID = "circleArticleId";
    /**
     * Id used in every request URL and draft key; onCreate takes it from the article object when
     * one was passed and from the id argument otherwise.
     */
    protected String mArticleId = null;
    /**
     * 是否需要滑动至评论列表
     */
    protected boolean mAutoScrollToComment = false;


    private TipsHelper tipsHelper;
    private TipsHelper cmtEmptyTipsHelper;

    protected Window dialogWindow;

    /***
     * 键盘的高度
     */
    protected int keyboardHeight;
    /**
     * 底部的输入框父容器view
     */
    protected View bottomInputView;
    /**
     * 上面的遮罩
     */
    protected View aboveInputView;


    /**
     * 回复信息的key
     */
    public static final String KEY_REPLY_INFO = "replyInfo";
    /**
     * topCommentId is copied from the reply info and sent as reply_cid on every article request,
     * so the server can return that comment as "reply_comment".
     */
    private ToReplyInfo toReplyInfo;
    private String topCommentId;

    public static final String LOCAL_COMMENT_ID = "-1";
    //是否有评论
    private boolean hasComment;
    /**
     * One-shot flag: scrollToFirstCommentOrShowKeyboard selects the first comment row only while
     * it is true and then clears it, unless the keyboard branch returns first.
     */
    protected boolean needScrollToCommentOrShowKeyboard = true;
    /**
     * Stays true until the list first reports the idle scroll state; at that point the footer is
     * resized once and the flag is cleared.
     */
    protected boolean isChangedSelection = true;
    protected Runnable emptyViewRunnable = new EmptyViewRunnable();
    /**
     * Sizes the footer view. With no newest comments it fills the list (MATCH_PARENT), so the
     * empty tip sits in a full-height area. With comments it uses defalutHeight. Only the comments
     * list is checked, so hot comments alone still give a full-height footer.
     */
    public class EmptyViewRunnable implements Runnable {

        @Override
        public void run() {
            if (listView == null) return;
            if (mFooterView != null) {
                // A value of 0 means no height has been worked out yet, so the qb_px_150 dimension
                // from getSmallestHeight is used and cached in the field.
                if (defalutHeight == 0){
                    defalutHeight = getSmallestHeight();
                }
                // 有评论时使用预设高度，无评论时撑满
                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                if ((comments != null && comments.size() != 0)) {
                    height = defalutHeight;
                }
                ViewGroup.LayoutParams params = mFooterView.getLayoutParams();
                if (params != null) {
                    params.height = height;
                    mFooterView.setLayoutParams(params);
                }
            }
        }
    };
    /**
     * Footer height used when comments exist; reSizeDefalutFootViewHeight recomputes it from the
     * current rows, and EmptyViewRunnable applies it.
     */
    private int defalutHeight = 0;

    /**
     * True for audio-type articles. It switches the adapter and the input to audio mode, widens
     * the delete permission to isAudioCommentIsMe comments and anonymous audio hosts, and marks
     * each newly posted comment as is_me.
     */
    protected boolean isInAudio=false;
    /**
     * Hook with an empty body here; it is called from init and again each time loadArticle parses
     * a fresh article object.
     */
    protected void initArticle() {

    }

    /**
     * 列表中的语音播放
     */
    VoiceInListView voiceInListView;
    /**
     * Comment currently being replied to. A tap on a comment sets it and any touch on the list
     * clears it. handleLocalComment inserts a posted reply under it, and the keyboard callback
     * re-scrolls only while it is set.
     */
    CircleComment replyComment;


    ListViewScrollSupport scrollSupport;
    /**
     * Collects scroll diagnostics; commentClick starts a new builder on each tap, and
     * scrollToComment appends the offset figures and logs the whole text.
     */
    StringBuilder logBuilder = new StringBuilder();

    /**
     * Packs the arguments that onCreate reads back. The article and the reply info are stored only
     * when they are non-null, and the keyboard flag uses the same "showKeyboard" string as
     * KEY_SHOW_KEYBOARD.
     */
    public static CircleJustCommentFragment newInstance(CircleArticle article, boolean goComment, String articleID, ToReplyInfo toReplyInfo,boolean needScrollToCommentOrShowKeyboard,boolean from_topic) {
        CircleJustCommentFragment fragment = new CircleJustCommentFragment();
        Bundle bundle = new Bundle();
        if (article != null) {
            bundle.putSerializable(KEY_CIRCLE_ARTICLE, article);
        }
        bundle.putBoolean(KEY_AUTO_SCROLL_TO_COMMENT, goComment);
        bundle.putString(KEY_ARTICLE_ID, articleID);
        if (toReplyInfo != null) {
            bundle.putSerializable(KEY_REPLY_INFO, toReplyInfo);
        }

        bundle.putBoolean("showKeyboard", needScrollToCommentOrShowKeyboard);
        bundle.putBoolean(KEY_FROM_TOPIC, from_topic);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null unless the fragment was built through newInstance or given
        // arguments in some other way, and the next line would then throw.
        Bundle bundle = getArguments();
        this.article = (CircleArticle) bundle.getSerializable(KEY_CIRCLE_ARTICLE);
        if (article != null) {
            mArticleId = article.id;
        } else {
            mArticleId = bundle.getString(KEY_ARTICLE_ID);
        }
        // When set, the first successful page load jumps the list to the first comment row once
        // and then clears this flag.
        mAutoScrollToComment = bundle.getBoolean(KEY_AUTO_SCROLL_TO_COMMENT, false);
        toReplyInfo = (ToReplyInfo) bundle.getSerializable(KEY_REPLY_INFO);
        if (toReplyInfo != null) {
            this.topCommentId = toReplyInfo.commentId;
        }
        this.needScrollToCommentOrShowKeyboard =bundle.getBoolean("showKeyboard", false);
        from_topic = bundle.getBoolean(KEY_FROM_TOPIC, false);
        // The bus and ad registrations made here are undone in onDestroy. fetchAd starts an ad
        // request whose result comes back through onFeedsAdLoaded.
        CircleArticleBus.register(this);
        CommentsFeedsAd.getCircleCommentAdInstance().registerListener(this);
        CommentsFeedsAd commentsAd = CommentsFeedsAd.getCircleCommentAdInstance();
        commentsAd.init((AppCompatActivity) getActivity());
        commentsAd.fetchAd();
        //延迟注册
        SchedulerUtils.runInMain(new Runnable() {
            @Override
            public void run() {
                initRxBus();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own layout parameters are not
        // applied against a container.
        return inflater.inflate(R.layout.fragment_circle, null);
    }



    /**
     * Chooses the long-press menu by role, in this priority order: not logged in opens login;
     * admin; comment author (or own audio comment in an audio article); article author (or
     * anonymous host of an audio article); everyone else. Each branch consumes the event by
     * returning true.
     */
    protected class OnItemLongClick implements AdapterView.OnItemLongClickListener {

        //处理评论删除和点赞
        @Override
        public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
            if(!QsbkApp.isUserLogin()){
                LoginPermissionClickDelegate.startLoginActivity(view.getContext());
                return true;
            }
            // position indexes adapter.getDatas() directly; the adapter's onCommentLongClick
            // passes its own item position and a null parent, so no header offset is subtracted
            // here.
            Object object = adapter.getDatas().get(position);
            if (object == null || !(object instanceof CircleComment)) return false;
            final CircleComment cmt = (CircleComment) object;
            String[] items;
            // Copy is offered only when the comment has text, so the item list has either two or
            // one entries, and the click handlers check the first label to tell which layout they
            // received.
            if (isCommentCanCopy(cmt)) {
                items = new String[]{"复制", "删除"};
            } else {
                items = new String[]{"删除"};
            }
            //先检查是否是管理员,要优先处理。
            if (UserInfo.isAdmin(QsbkApp.getLoginUserInfo())) {
                BaseListDialog adminDialog = new BaseListDialog(getContext());
                adminDialog.setTitle(cmt.content);
                final String[] finalItems = items;
                adminDialog.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With items {"复制","删除"}, index 0 copies and index 1 deletes; with {"删除"}
                        // alone, index 0 deletes, which is why case 0 tests finalItems[0] before
                        // acting.
                        switch (which) {
                            case 0:

                                if ("删除".equals(finalItems[0])) {
                                    // Every destructive action checks the network first; without a
                                    // network it shows a toast and closes the dialog, and no
                                    // request is sent.
                                    if (HttpUtils.netIsAvailable()) {
                                        dialog.dismiss();
                                        deleteComment(cmt);
                                    } else {
                                        ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "未发现可用网络，请稍候再试",
                                                0).show();
                                        dialog.dismiss();
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(cmt.content)) {
                                        StringUtils.copyToClipboard(cmt.content, getContext());
                                        ToastAndDialog.makePositiveToast(QsbkApp.mContext, "评论内容已复制到粘贴板").show();
                                    }
                                }
                                break;
                            case 1:
                                if (HttpUtils.netIsAvailable()) {
                                    dialog.dismiss();
                                    deleteComment(cmt);
                                } else {
                                    ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "未发现可用网络，请稍候再试",
                                            0).show();
                                    dialog.dismiss();
                                }
                                break;
                            case 2:
                                if (HttpUtils.netIsAvailable()) {
                                    dialog.dismiss();
                                    forbidComment(cmt);
                                } else {
                                    ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "未发现可用网络，请稍候再试",
                                            0).show();
                                    dialog.dismiss();
                                }
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });
                adminDialog.show();
            } else if (QsbkApp.isUserLogin() && (TextUtils.equals(cmt.user.userId, QsbkApp.getLoginUserInfo().userId)
                    || (isInAudio && cmt.isAudioCommentIsMe()))) {
                BaseListDialog dialog = new BaseListDialog(getActivity());
                dialog.setTitle(cmt.content);
                dialog.setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (HttpUtils.netIsAvailable()) {
                            dialog.dismiss();
                            deleteComment(cmt);
                        } else {
                            ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "未发现可用网络，请稍候再试").show();
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
            } else if (QsbkApp.isUserLogin() && (TextUtils.equals(article.user.userId, QsbkApp.getLoginUserInfo().userId)
                    || (isHostAnonyousAudio()))) {
                BaseListDialog dg = new BaseListDialog(getActivity());
                dg.setTitle(cmt.content);
                dg.setItems(new String[]{"举报", "删除"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: {
                                reportDialog(cmt);
                                dialog.dismiss();
                                break;
                            }
                            case 1: {
                                if (HttpUtils.netIsAvailable()) {
                                    dialog.dismiss();
                                    deleteComment(cmt);
                                } else {
                                    ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "未发现可用网络，请稍候再试").show();
                                    dialog.dismiss();
                                }
                                dialog.dismiss();
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
                dg.show();
            } else {
                // Other users get report only, with copy placed first when the comment has text;
                // the click handler therefore checks whether index 0 is "举报" or copy.
                String[] options;
                if (isCommentCanCopy(cmt)) {
                    options = new String[]{"复制", "举报"};
                } else {
                    options = new String[]{"举报"};
                }

                BaseListDialog dg = new BaseListDialog(getActivity());
                dg.setTitle(cmt.content);

                final String[] finalOptions = options;
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                if ("举报".equals(finalOptions[0])) {
                                    reportDialog(cmt);
                                    dialog.dismiss();
                                } else {
                                    if (!TextUtils.isEmpty(cmt.content)) {
                                        StringUtils.copyToClipboard(cmt.content, getActivity());
                                        ToastAndDialog.makePositiveToast(QsbkApp.mContext, "评论内容已复制到粘贴板").show();
                                    }
                                }
                                break;
                            case 1:
                                reportDialog(cmt);
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                };
                dg.setItems(options, onClickListener);
                dg.show();
            }
            return true;
        }
    }

    /**
     * Reads the item through parent.getAdapter(), so the position includes header rows and is
     * passed on to commentClick in that form.
     */
    protected class OnItemClick implements AdapterView.OnItemClickListener {

        public OnItemClick() {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object item = parent.getAdapter().getItem(position);
            if (item != null && item instanceof CircleComment) {
                CircleComment cmt = (CircleComment) item;
                commentClick(view, cmt, position);
                reply(cmt);
            }
        }
    }

    /**
     * Must run after initWidget, because it uses listView, headAndFootAdapterWapper and
     * scrollSupport, all created there; init calls the two in that order.
     */
    protected void initListener() {
        // Load-more pages whichever tab is shown: the normal tab requests the next newest-comments
        // page and the owner tab requests the next owner-comments page, each with its own counter.
        listView.setOnLoadMoreListener(new AutoLoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (adapter.isNormalPage()) {
                    loadArticle(currentPage);
                } else {
                    loadOwnerComment(currentOwnerPage);
                }
            }
        });
        // Converts the absolute item position to a child index by subtracting the first visible
        // position; for example, with first visible 5 and item 7 it reads child 2, and only if
        // more than 2 children exist.
        SingleItemShowOnScreenSupport.addTo(listView).setOnSingleItemShowOnScreenListener(new SingleItemShowOnScreenSupport.OnSingleItemShowOnScreenListener() {
            @Override
            public void onSingleItemShowOnScreen(AbsListView view, int showedOnScreenItemPosition) {
                int startPos = view.getFirstVisiblePosition();
                if (showedOnScreenItemPosition>=startPos&&view.getChildCount()>showedOnScreenItemPosition-startPos) {
                    View convertView = view.getChildAt(showedOnScreenItemPosition-startPos);
                    if (convertView!=null) {
                        Object object = convertView.getTag();
                        if (object instanceof BaseCell) {
                            ((BaseCell) object).onShowOnScreen(convertView);
                        }
                    }

                }
            }
        });
        // Finds the audio player view for a list position by scanning the visible children's tags.
        // An AudioCell compares its own stored position. A comment ViewHolder stores a data
        // position, so the header count is subtracted first: with 1 header, list position 4
        // matches holder pos 3.
        voiceInListView = new VoiceInListView(listView) {

            @Override
            public AbsAudioPlayView getItemPlayerCallback(ViewGroup parent, int position) {
                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View view = parent.getChildAt(i);
                    Object object = view.getTag();
                    if (object instanceof AudioCell) {
                        int playPos = ((AudioCell) object).getPosition();
                        if (playPos == position) {
                            return ((AudioCell) object).audioPlayView;
                        }
                    } else if (object instanceof CircleCommentAdapter.ViewHolder) {
                        CircleCommentAdapter.ViewHolder tempHolder = (CircleCommentAdapter.ViewHolder) object;
                        if (tempHolder.pos == (position - headAndFootAdapterWapper.getHeadersCount())) {
                            // If the reply's audio view in that row is already playing, it is
                            // returned so playback control stays on that view; otherwise the
                            // comment's main audio view is used.
                            if (tempHolder.mReplyAudioPlayCommentView != null && tempHolder.mReplyAudioPlayCommentView.isPlaying()) {
                                return tempHolder.mReplyAudioPlayCommentView;
                            } else {
                                return tempHolder.mAudioPlayCommentView;
                            }
                        }
                    }
                }
                return null;
            }
        };

        // The footer is resized on the first idle scroll state only, because isChangedSelection is
        // cleared immediately afterwards.
        scrollSupport.addOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    if (isChangedSelection){
                        tryResizeFooterview();
                        isChangedSelection = false;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    public void showKeyboard() {
        if (handleComment != null) {
            handleComment.showInput();
        }
    }

    /**
     * Creation order matters here. The adapter is built before its wrapper, the footer is added to
     * the wrapper before tryResizeFooterview reads it and before cmtEmptyTipsHelper looks up its
     * view, and setAdapter runs after the footer has been added.
     */
    protected void initWidget(View parentView) {
        mCentreContainer = parentView.findViewById(R.id.root);
        bottomInputView = parentView.findViewById(R.id.comment_input_continer_id);
        aboveInputView = parentView.findViewById(R.id.above_input_view);
        mListViewContainer = parentView.findViewById(R.id.frame_list_continer_id);
        handleComment = new CircleHandleComment(getActivity(), getActivity().getWindow().getDecorView());
        handleComment.setOutSizeNotifierRelativeLayoutDelegate(new SizeNotifierRelativeLayout.SizeNotifierRelativeLayoutDelegate() {
            @Override
            public void onSizeChanged(int keyboardHeight) {
                // Size changes of 80dp or less count as the keyboard being hidden. Larger ones
                // record the keyboard height and, if a reply target with a measured row exists,
                // scroll that row above the input area.
                if (keyboardHeight > Util.dp(80)) {
                    keyBroadHeight = keyboardHeight;
                    softKeyboardShow = true;
                    if (replyComment != null && mItemClickHeight > 0) {
                        logBuilder.append("【onSizeChanged】");
                        scrollToComment(headAndFootAdapterWapper.getHeadersCount() + mItemClickPosition);
                    }
                } else {
                    softKeyboardShow = false;
                }
            }
        });
        // preSubmit stores the outgoing comment and its reply target. succes merges the server
        // copy into that comment and inserts it. fail drops the stored comment, so a later succes
        // call does nothing.
        handleComment.setOnCommentSubmitLitener(new OnCommentSubmitLitener<CircleComment>() {
            private CircleComment newCmt = null;
            private CircleComment reply;

            @Override
            public void preSubmit(CircleComment cmt, CircleComment reply) {
                newCmt = cmt;
                this.reply=reply;
            }

            @Override
            public void succes(JSONObject data) {
                if (newCmt == null) {
                    return;
                }
                if (cmtEmptyTipsHelper != null) {
                    cmtEmptyTipsHelper.hide();
                }
                // The server id replaces the local id only when it is non-empty; otherwise the
                // comment keeps whatever id it was submitted with.
                String comment_id = data.optString("comment_id");
                if (!StringUtils.isEmpty(comment_id)) {
                    newCmt.id = comment_id;
                }
                JSONObject dataJO = data.optJSONObject("comment");
                if (dataJO != null) {
                    ///此处的smallImage获取必须在newCmt.update(CircleComment.newInstance(dataJO));之前,否则smallImage为null
                    CommentCircleImage localPreviewImg = newCmt.smallImage;
                    newCmt.update(CircleComment.newInstance(dataJO));
                    if (isInAudio) {
                        newCmt.is_me = true;
                    }
                    //长图预览时，设置评论图片的真实宽高，防止图片超出长图限制变成中图
                    if (localPreviewImg != null && Util.isLongImage(localPreviewImg.width, localPreviewImg.height)) {
                        newCmt.image.height = localPreviewImg.height;
                        newCmt.image.width = localPreviewImg.width;
                    }
                    // For a just-posted comment with an image, GIF-video formats on the small and
                    // big image are switched to GIF_ORIGIN; the small image is read without a null
                    // check once hasImage is true.
                    if (newCmt.hasImage()) {
                        if (newCmt.smallImage.mediaFormat == MediaFormat.IMAGE_GIF_VIDEO) {
                            newCmt.smallImage.mediaFormat = MediaFormat.GIF_ORIGIN;
                        }
                        if (newCmt.bigImage != null && newCmt.bigImage.mediaFormat == MediaFormat.IMAGE_GIF_VIDEO) {
                            newCmt.bigImage.mediaFormat = MediaFormat.GIF_ORIGIN;
                        }
                    }
                }
                // A non-null reply target means the submission was a reply, so it goes under its
                // parent instead of into the top-level list.
                handleLocalComment(newCmt, reply!=null);
                // The article's comment total, the adapter's total and the subclass header
                // (through updateArticleInfo) are all refreshed for each posted comment.
                article.commentCount++;
                adapter.setAllCount(article.commentCount);
                updateArticleInfo();
                headAndFootAdapterWapper.notifyAdapterDataSetChanged();
            }

            @Override
            public void fail() {
                newCmt = null;
            }
        });
        // The article may still be null here when only an id was passed; loadArticle calls
        // setCurArticle again once the server returns the article.
        handleComment.setCurArticle(article);
        tipsHelper = new TipsHelper(parentView.findViewById(qsbk.app.pay.R.id.tips));
        tipsHelper.hide();

        listView = parentView.findViewById(R.id.xListView);
        hotComments = new ArrayList<Object>();
        comments = new ArrayList<Object>();
        ownerComments = new ArrayList<Object>();

        // One long-click handler is shared with the adapter callbacks, which deliver presses from
        // views inside each comment row.
        final OnItemLongClick longClick=new OnItemLongClick();
        CircleCommentAdapter.OnCommentOperationListener commentOperationListener = new CircleCommentAdapter
                .OnCommentOperationListener() {

            @Override
            public void onCommentClick(View v, CircleComment cmt,int itemPosition) {
                // Clicks and long presses on comments marked deleted are ignored.
                if (cmt!=null&&!cmt.isDeleted()) {
                    commentClick(v, cmt, itemPosition);
                }
            }

            @Override
            public void onCommentLongClick(View v, CircleComment cmt,int itemPosition) {
                if (cmt!=null&& !cmt.isDeleted())
                    longClick.onItemLongClick(null,v,itemPosition,0);
            }

            @Override
            public void onCommentLike(View v, CircleComment cmt,int itemPosition) {
            }
        };
        adapter = new CircleCommentBaseListAdapter(comments, getActivity(), commentOperationListener);
        if (circleCommentDetailClickListener != null) {
            adapter.setOnCommentDetailClickListener(circleCommentDetailClickListener);
        }
        headAndFootAdapterWapper=new HeadAndroiFootListViewAdapterWapper<>(getActivity(),adapter,listView);
        if (article!=null){
            isInAudio = article.isAudioType();
            adapter.setArticle(article);
        }
        adapter.setInAudio(isInAudio);
        handleComment.showAudio(isInAudio);
        // On a tab switch the input is reset and the footer, tips and load-more state are rebuilt
        // for the shown list. currentPage != 1 means a first page has already loaded, so an empty
        // list then shows the empty tip. Each tab uses its own hasMore flag, and a finished,
        // non-empty list shows the load-complete tip.
        adapter.setOnTabSelectListener(position -> {
            if(handleComment!=null){
                handleComment.resetInputStatus();
            }
            if(adapter.isNormalPage()){
                mFooterView.setImgAndTextViewGone();
                if (comments.size() == 0&&currentPage!=1) {
                    cmtEmptyTipsHelper.set(UIHelper.getEmptyAboutCommentImg(), getString(R.string.nothing_here));
                    cmtEmptyTipsHelper.show();
                }
                listView.setLoadMoreEnable(commentsHasMore);
                if (!commentsHasMore && comments.size() > 0) {//已加载全部评论
                    cmtEmptyTipsHelper.setLoadComplete("已显示全部评论");
                    cmtEmptyTipsHelper.show();
                }
            }else {
                mFooterView.setImgAndTextViewGone();
                if(ownerComments.size()==0&&currentOwnerPage!=1) {
                    cmtEmptyTipsHelper.set(UIHelper.getEmptyAboutCommentImg(), getString(R.string.nothing_here));
                    cmtEmptyTipsHelper.show();
                }
                listView.setLoadMoreEnable(ownerCommentsHasMore);
                if (!ownerCommentsHasMore && ownerComments.size() > 0) {
                    cmtEmptyTipsHelper.setLoadComplete("已显示全部评论");
                    cmtEmptyTipsHelper.show();
                }
            }
            headAndFootAdapterWapper.notifyAdapterDataSetChanged();
        });

        // The footer is added before the first resize; since no comments are loaded yet at this
        // point, EmptyViewRunnable gives it MATCH_PARENT height.
        mFooterView = (LoaderLayout) LayoutInflater.from(getActivity()).inflate(R.layout.loader_layout, null);
        headAndFootAdapterWapper.addFootView(mFooterView);
        tryResizeFooterview();
        cmtEmptyTipsHelper = new TipsHelper(mFooterView.findViewById(R.id.cmt_empty_tips), true);
        cmtEmptyTipsHelper.hide();
        listView.setAdapter(headAndFootAdapterWapper);

        // Any touch on the list closes the input and drops the reply target; it returns false so
        // the list still scrolls and handles clicks normally.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (handleComment != null) {
                    handleComment.resetInputStatus();
                    handleComment.setReplyCmt(null);
                }
                toReplyInfo = null;
                replyComment = null;
                return false;
            }
        });

        // scrollSupport is created here and initListener adds its scroll listener, which is one
        // reason initListener has to run after this method.
        scrollSupport = ListViewScrollSupport.attachToListView(listView);
        addCommentLayout = parentView.findViewById(R.id.addCmtLayout);
    }

    private void tryResizeFooterview() {
        if (emptyViewRunnable != null) {
            emptyViewRunnable.run();
        }
    }

    /**
     * Returns false until initWidget has created the list.
     */
    public boolean canViewScrollUp(){
        return listView != null && Util.canViewScrollUp(listView);
    }

    /**
     * Floor height for the footer, the qb_px_150 dimension, shared by the lazy default and by the
     * lower clamp in reSizeDefalutFootViewHeight.
     */
    private int getSmallestHeight(){
        return getResources().getDimensionPixelOffset(R.dimen.qb_px_150);
    }
    /***
     * 根据评论条数和图片数重新计算footerview的高度
     */
    protected void reSizeDefalutFootViewHeight(){
        // Counts comment rows and ad rows (each ad also counts as a picture). The base height is
        // chosen by row count: 0 gives the larger of the list container's measured height and
        // qb_px_550, then 1 to 4 rows give qb_px_500, 430, 380 and 250, and 5 or more give
        // qb_px_150. One qb_px_40 is subtracted per picture. For example, 2 rows with one image
        // give qb_px_430 minus qb_px_40, never below qb_px_150.
        if (adapter==null||adapter.getDatas().size()>6){
            defalutHeight = getSmallestHeight();
        }
        int commentMoreCount = 0;
        int picCount = 0;
        for (int i = 0; i < adapter.getDatas().size(); i++) {
            Object object = adapter.getDatas().get(i);
            if (object instanceof CircleComment) {
                commentMoreCount++;
                if (((CircleComment) object).hasImage()) {
                    picCount++;
                }
            } else if (object instanceof AdItemData) {
                picCount++;
                commentMoreCount++;
            }
        }
        int picPerHeight = getResources().getDimensionPixelOffset(R.dimen.qb_px_40);
        int smallestHeight = getSmallestHeight();
        if (commentMoreCount<=0){
            //如果listview当前高度大于预设定的最小高度即取当前
            int curListViewHeight = mListViewContainer.getMeasuredHeight();
            defalutHeight = getResources().getDimensionPixelOffset(R.dimen.qb_px_550);
            defalutHeight = curListViewHeight > defalutHeight?curListViewHeight:defalutHeight;
        }else if (commentMoreCount==1){
            defalutHeight = getResources().getDimensionPixelOffset(R.dimen.qb_px_500);
        }else if (commentMoreCount == 2){
            defalutHeight = getResources().getDimensionPixelOffset(R.dimen.qb_px_430);
        }else if (commentMoreCount==3){
            defalutHeight = getResources().getDimensionPixelOffset(R.dimen.qb_px_380);
        }else if (commentMoreCount == 4){
            defalutHeight = getResources().getDimensionPixelOffset(R.dimen.qb_px_250);
        }else{
            defalutHeight = getSmallestHeight();
        }
        defalutHeight = defalutHeight - picCount * picPerHeight;
        if (defalutHeight < smallestHeight){
            defalutHeight = smallestHeight;
        }
    }

    private boolean lastVisibleViewisFootView(){
        // Converts the last visible list position to a data position. With 1 header, last visible
        // 6 and 5 data rows, position 5 is past the data, so the footer is last; a negative value
        // means a header is the last visible row.
        int position = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();
        LogUtil.w("cur height: -- " + listView.getLastVisiblePosition() + "  " + position +"  " + adapter.getDatas().size());
        if (position<0){
            return false;
        }
        if (adapter == null || adapter.getDatas().size() <= position){
            //说明最后一个显示的item是footview
            return true;
        }else {
            return false;
        }
    }

    /**
     * Adds a just-posted comment. A top-level comment is added to the newest list and the adapter;
     * a reply goes to the front of its parent's reply list and increases the parent's reply count.
     */
    private void handleLocalComment(CircleComment newCmt,boolean needAddToSubComment) {
        // The bus is told about the article first, with this fragment as the source. The comment
        // is then inserted, the load-complete tip shown and the footer resized on a later
        // main-thread turn, after the list has taken in the new row.
        if (newCmt == null) return;
        CircleArticleBus.updateArticle(article, this);
        if (!needAddToSubComment) {
            comments.add(0, newCmt);
            adapter.addComment(newCmt);
        } else if (replyComment != null) {
            newCmt.reply = replyComment;
            replyComment.subComments.add(0, newCmt);
            replyComment.subCommentsCount++;
        }
        if (cmtEmptyTipsHelper != null) {
            cmtEmptyTipsHelper.setLoadComplete("已显示全部评论");
            cmtEmptyTipsHelper.show();
        }
        headAndFootAdapterWapper.notifyAdapterDataSetChanged();
        SchedulerUtils.runInMain(new Runnable() {
            @Override
            public void run() {
                tryResizeFooterview();
            }
        });
    }

    private void loadOwnerComment(final int page) {
        // The URL is formatted with the article id and page number; the response must contain a
        // "data" array, and without one the JSONException is caught and nothing changes.
        String url = String.format(Constants.CIRCLE_OWNER_COMMENT, mArticleId, page);
        new SimpleHttpTask (url, new SimpleCallBack(){
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONArray data = response.getJSONArray("data");
                    // Accepts has_more either as a boolean or as a number: optBoolean gives false
                    // for the value 1, and the optInt check then reads it as more pages.
                    boolean hasMore = response.optBoolean("has_more") || response.optInt("has_more", 0) != 0;
                    int count = data.length();

                    // The page counter advances before the list is updated, so on page 1 it
                    // becomes 2 even when the page turns out to be empty.
                    currentOwnerPage = page + 1;
                    if (page == FIRST_PAGE) {// 第一页 清空
                        int allCount = response.optInt("total");
                        adapter.setOwnerCount(allCount);
                        ownerComments.clear();
                    }
                    if (count == 0 && page == FIRST_PAGE) {
                        //楼主还未进行过评论
                        //只有在条目为绝对楼主时，才处理fotView
                        if (!adapter.isNormalPage()){
                            mFooterView.setImgAndTextViewGone();
                            cmtEmptyTipsHelper.set(UIHelper.getEmptyAboutCommentImg(), getString(R.string.nothing_here));
                            cmtEmptyTipsHelper.show();
                        }
                        // An empty first page returns here, before setLoadMoreFinished and before
                        // ownerCommentsHasMore is updated, so that flag keeps its previous value.
                        return;
                    }
                    for (int i = 0; i < count; i++) {
                        JSONObject json = data.optJSONObject(i);
                        if (json != null) {
                            //解析数据
                            CircleComment circleComment = CircleComment.newInstance(json);
                            ownerComments.add(circleComment);
                        }
                    }
                    // The whole accumulated list is handed to the adapter on every page, not just
                    // the new rows.
                    adapter.setHosterList(ownerComments);
                    headAndFootAdapterWapper.notifyAdapterDataSetChanged();
                    listView.setLoadMoreFinished();
                    ownerCommentsHasMore = hasMore;
                    //只有在绝对楼主页面
                    if (!adapter.isNormalPage()) {
                        listView.setLoadMoreEnable(hasMore);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String info) {
                // Callbacks that arrive after the activity has gone are ignored. Codes 30001 and
                // 30002 replace the list with a tip whose button opens the circle tab of
                // MainActivity and finishes this activity; 9999 shows no toast, and any other code
                // shows the server message.
                if(getActivity()==null||getActivity().isFinishing()){
                    return;
                }
                switch (statusCode) {
                    // 文章已删除或被封禁
                    case 30002:
                    case 30001:
                        listView.setVisibility(View.GONE);
                        tipsHelper.set(UIHelper.getEmptyAboutContentImg(), getString(R.string.nothing_here));
                        tipsHelper.setBtnClickLister(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MainActivity.launch(getActivity(), "tab_qiuyoucircle", 0);
                                getActivity().finish();
                            }
                        });
                        tipsHelper.show();
                        addCommentLayout.setVisibility(View.GONE);
                        if (handleComment != null) {
                            handleComment.resetInputStatus();
                        }
                        return;
                    case 9999:
                        break;
                    default:
                        ToastAndDialog.makeNegativeToast(QsbkApp.mContext, info).show();
                        break;
                }
                listView.setLoadMoreFinished();
            }
        }).execute();
    }

    /**
     * Both flags start true and are replaced after each successful page; the tab-select handler
     * reads them to re-enable or disable load-more per tab.
     */
    private boolean commentsHasMore=true;

    private boolean ownerCommentsHasMore=true;
    private void loadArticle(final int page) {
        // Any earlier error tip is hidden; location comes from the cached values and is added to
        // the URL alongside the article id and page.
        tipsHelper.hide();//在加载的时候需要影藏掉
        LocationHelper.loadCache();
        String url = String.format(Constants.CIRCLE_ARTICLE_INFO, mArticleId, page,
                LocationHelper.getLatitude(), LocationHelper.getLongitude());
        if (!TextUtils.isEmpty(topCommentId)) {
            url += "&reply_cid=" + topCommentId;
        }
        // Offline, no request is made. The footer tip offers a retry that shows a loading state
        // and, 300ms later, reloads the first page of both the article comments and the owner
        // comments.
        if (!HttpUtils.netIsAvailable()) {
            if (mAutoScrollToComment) {
            } else if (mHeadView != null) {
                mHeadView.setVisibility(View.VISIBLE);
            }
            mFooterView.setImgAndTextViewGone();
            cmtEmptyTipsHelper.set(0, "评论加载失败");
            cmtEmptyTipsHelper.setSolutionText("点击重试");
            cmtEmptyTipsHelper.setRootViewClickLister(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cmtEmptyTipsHelper.hide();
                    mFooterView.setLoading("正在加载中...");
                    mFooterView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadArticle(FIRST_PAGE);
                            loadOwnerComment(FIRST_PAGE);
                        }
                    }, 300);
                }
            });
            cmtEmptyTipsHelper.show();
            return;
        }

        new SimpleHttpTask(url, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                // Responses arriving after detach are dropped.
                if(isDetached()||getActivity()==null){
                    return;
                }
                // When the response includes the article, it replaces the current one, and the
                // audio flag, adapter, input handler and initArticle hook are all refreshed from
                // it before the comments are parsed.
                if (response.optJSONObject("article") != null) {
                    article = (CircleArticle) CircleArticle.parseJson(response.optJSONObject
                            ("article"));
                    isInAudio = article.isAudioType();
                    adapter.setArticle(article);
                    adapter.setInAudio(isInAudio);
                    if (handleComment != null) {
                        handleComment.setCurArticle(article);
                        handleComment.showAudio(isInAudio);
                        handleComment.showTipsOnce();
                    }
                    initArticle();
                }
                try {
                    // "comments" is required; if it is missing, the catch below swallows the
                    // exception and the list stays as it was.
                    final JSONArray data = response.getJSONArray("comments");
                    currentPage = page + 1;
                    if (page == FIRST_PAGE) {// 第一页 清空
                        int allCount=response.optInt("total");
                        adapter.setAllCountExcludeSubComment(allCount);
                        comments.clear();
                        hotComments.clear();
                        // When the server returns the targeted reply comment, it becomes the
                        // pinned top comment and the reply target. After 200ms it is also set on
                        // the input and clicked programmatically, so the list scrolls to it once
                        // rows exist.
                        JSONObject replyObj = response.optJSONObject("reply_comment");
                        if (replyObj != null) {
                            // A missing status defaults to 1 before being stored as the comment's
                            // delete status.
                            int status = replyObj.optInt("status", 1);
                            currentTopComment = CircleComment.newInstance(replyObj);
                            currentTopComment.setDeleteStatus(status);
                            replyComment = currentTopComment;
                            adapter.setCurTopComment(currentTopComment);
                            SchedulerUtils.runInMainDelay(new Runnable() {
                                @Override
                                public void run() {
                                    if (isDetached()) return;
                                    reply(currentTopComment);
                                    tryPerformClickCommtent();
                                }
                            }, 200);
                        }
                        if (mHeadView != null) {
                            mHeadView.setVisibility(View.VISIBLE);
                        }
                    }
                    final boolean hasMore = response.optBoolean("has_more") || response.optInt("has_more", 0) != 0;
                    final int count = data.length();
                    hasComment = count > 0;


                    // The footer resize is posted to a later turn so that it runs after the rows
                    // added below have been set on the adapter.
                    if (page == FIRST_PAGE) {
                        SchedulerUtils.runInMain(new Runnable() {
                            @Override
                            public void run() {
                                if (isDetached()) return;
                                tryResizeFooterview();
                            }
                        });
                    }
                    // hotComments is cleared only on the first page, so hot entries returned with
                    // later pages are appended to it.
                    JSONArray hotUsers = response.optJSONArray("hot_comments");
                    if (hotUsers != null) {
                        int len = hotUsers.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject json = hotUsers.optJSONObject(i);
                            if (json != null) {
                                CircleComment circleComment = CircleComment.newInstance(json);
                                hotComments.add(circleComment);
                            }
                        }
                    }


                    // The jump to the first comment is done once at once and once more in a post,
                    // so it still applies after the list has laid out the new rows; the flag is
                    // then cleared so later pages do not jump.
                    if (page == FIRST_PAGE) {
                        if (mAutoScrollToComment && listView != null) {
                            // 立即定位一次，再在post中定位一次
                            if (adapter.hasCommentsInList()) {
                                listView.setSelection(headAndFootAdapterWapper.getHeadersCount());
                                listView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.setSelection(headAndFootAdapterWapper.getHeadersCount());
                                    }
                                });
                            }
                            mAutoScrollToComment = false;
                        }
                        // After 100ms, opens the input when the list has no comments, and
                        // otherwise performs the one-time scroll to the first comment.
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollToFirstCommentOrShowKeyboard(!adapter.hasCommentsInList());
                            }
                        }, 100);

                        // When both the newest and the hot list are empty on the first page, the
                        // empty tip is shown (normal tab only) and the method returns before
                        // setLoadMoreFinished, so commentsHasMore keeps its previous value.
                        if (count==0&&hotComments.size()==0) {//暂无评论
                            if (adapter.isNormalPage()) {
                                mFooterView.setImgAndTextViewGone();
                                if (!adapter.hasCommentsInList()) {
                                    cmtEmptyTipsHelper.set(UIHelper.getEmptyAboutCommentImg(), getString(R.string.nothing_here));
                                    cmtEmptyTipsHelper.show();
                                }
                            }
                            if (mHeadView != null) {
                                mHeadView.setVisibility(View.VISIBLE);
                            }
                            headAndFootAdapterWapper.notifyAdapterDataSetChanged();
                            return;
                        }
                    }
                    for (int i = 0; i < count; i++) {
                        JSONObject json = data.optJSONObject(i);
                        if (json != null) {
                            CircleComment circleComment = CircleComment.newInstance(json);
                            comments.add(circleComment);
                        }
                    }

                    // Both lists are handed over in full on every page; a second fetchAd follows
                    // on page 1, so an ad that arrived before any comments existed gets another
                    // chance to be inserted.
                    adapter.setHotList(hotComments, true);
                    adapter.setNewList(comments);
                    headAndFootAdapterWapper.notifyAdapterDataSetChanged();
                    // an ad that loaded before the comments goes in now
                    if (page == 1) CommentsFeedsAd.getCircleCommentAdInstance().fetchAd();
                    listView.setLoadMoreFinished();
                    commentsHasMore = hasMore;

                    if (adapter.isNormalPage()) {
                        listView.setLoadMoreEnable(hasMore);
                    }

                    // The load-complete tip appears only when the server reports no more pages and
                    // at least one hot or newest comment is shown.
                    if (!commentsHasMore && (comments.size() > 0||hotComments.size()>0)) {//已加载全部评论
                        mFooterView.setImgAndTextViewGone();
                        cmtEmptyTipsHelper.setLoadComplete("已显示全部评论");
                        cmtEmptyTipsHelper.show();
                    }
                    CircleArticleBus.updateArticle(article, CircleJustCommentFragment.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String info) {
                if(getActivity()==null||getActivity().isFinishing()){
                    return;
                }
                if (mHeadView != null) {
                    mHeadView.setVisibility(View.VISIBLE);
                }
                switch (statusCode) {
                    // 文章已删除或被封禁
                    case 30002:
                    case 30001:
                        listView.setVisibility(View.GONE);
                        tipsHelper.set(UIHelper.getEmptyAboutContentImg(), getString(R.string.nothing_here));
                        tipsHelper.show();
                        addCommentLayout.setVisibility(View.GONE);
                        if(bottomInputView!=null){
                            bottomInputView.setVisibility(View.GONE);
                        }
                        onRequestCircleDelete();
                        return;
                    case 9999:
                        break;
                    default:
                        ToastAndDialog.makeNegativeToast(QsbkApp.mContext, info).show();
                        break;
                }
                listView.setLoadMoreFinished();
            }
        }).execute();
    }

    /**
     * Hook with an empty body here, called when the server reports the article deleted or banned.
     */
    protected void onRequestCircleDelete(){

    }

    /**
     * Looks the pinned comment up in the adapter data with equals and uses 1 when it is not found.
     * getChildAt counts from the first visible row, so the click happens only when that index
     * falls among the visible children.
     */
    protected void tryPerformClickCommtent() {
        if (currentTopComment != null){
            int position = 1;
            int size = adapter.getDatas().size();
            for (int i=0;i<size;i++){
                Object obj = adapter.getDatas().get(i);
                if (currentTopComment.equals(obj)){
                    position = i;
                    break;
                }
            }
            View view = listView.getChildAt(headAndFootAdapterWapper.getHeadersCount() + position);
            if (view != null){
                commentClick(view,currentTopComment, position);
            }
        }
    }

    private void scrollToWithPosition(int pos,int offset) {

        listView.smoothScrollToPositionFromTop(pos, offset);
    }

    /**
     * When showInput is true and an input handler exists, it opens the keyboard and returns
     * without clearing needScrollToCommentOrShowKeyboard; otherwise the first comment row is
     * selected once and the flag is cleared.
     */
    private void scrollToFirstCommentOrShowKeyboard(boolean showInput){
        if (showInput) {
            if (handleComment != null) {
                handleComment.showInput();
                return;
            }
        }
        if (needScrollToCommentOrShowKeyboard){
            listView.setSelection(headAndFootAdapterWapper.getHeadersCount());
        }
        needScrollToCommentOrShowKeyboard = false;
    }

    /**
     * Only closes the input and always returns false, leaving back handling to the caller.
     */
    public boolean onBackPressed() {
        if (handleComment != null) {
            handleComment.resetInputStatus();
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Undoes the registrations made in onCreate and init: the article bus, the remark receiver
        // and the ad listener.
        CircleArticleBus.unregister(this);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRemarkChangeReceiver);
        CommentsFeedsAd.getCircleCommentAdInstance().unRegisterListener(this);
        super.onDestroy();
    }

    @Override
    public void onCircleShareStart(CircleArticle article) {
        ShareUtils.openShareDialog(this, 1, article);
    }

    @Override
    public void onCircleShareStart(CircleArticle article,String type, View view){
        // The "type_report_or_copy" type opens the more-operations bar for logged-in users and the
        // login screen otherwise; every other type goes to the share dialog.
        if ("type_report_or_copy".equals(type)) {
            if (QsbkApp.isUserLogin()) {
                ArticleMoreOperationbar.showOperation(getActivity(),article);
            } else {
                LoginPermissionClickDelegate.startLoginActivity(getActivity());
            }
        } else {
            ShareUtils.openShareDialog(this, 1, article,type);
        }
    }

    protected void reportDialog(final CircleComment cmt) {
        // The title is "举报 : " followed by the comment text, cut to its first 29 characters when
        // longer than 30; a 40-character title therefore becomes 29 characters.
        StringBuffer title = new StringBuffer("举报 : ");
        title.append(cmt.content);

        if (title.length() > 30)
            title = new StringBuffer(title.substring(0, 29));

        // The reason codes are parallel to the labels below, so the tapped index picks the code
        // sent to the server.
        final String[] reasons = {"ad", "dirty", "abuse", "politics",
                "others"};
        BaseListDialog dg = new BaseListDialog(getActivity());
        dg.setTitle(title.toString());
        dg.setItems(new String[]{"广告/欺诈", "淫秽色情", "骚扰谩骂", "反动政治",
                        "其他"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String reason = reasons[which];
                        if (HttpUtils.netIsAvailable()) {
                            dialog.dismiss();
                            reportComment(cmt, reason);
                        } else {
                            ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "未发现可用网络，请稍候再试").show();
                            dialog.dismiss();
                        }
                    }
                });
        dg.show();
    }

    public void reportComment(final CircleComment comment, String reason) {
        // Sends the reason and the comment author's id as parameters. On success the comment is
        // removed from the hot list, the newest list and the adapter, the empty tip is shown if no
        // comments remain, and the footer is resized afterwards.
        String url = String.format(Constants.CIRCLE_COMMENT_REPORT, comment.id);
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("reason", reason);
        paramsMap.put("toid", comment.user.userId);
        SimpleHttpTask simpleHttpTask = new SimpleHttpTask(url, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                ToastAndDialog.makePositiveToast(QsbkApp.mContext, "已举报评论!").show();
                hotComments.remove(comment);
                comments.remove(comment);
                adapter.deleteComment(comment);
                if (!adapter.hasCommentsInList()) {
                    mFooterView.setImgAndTextViewGone();
                    cmtEmptyTipsHelper.set(UIHelper.getEmptyAboutCommentImg(), getString(R.string.nothing_here));
                    cmtEmptyTipsHelper.show();
                }
                headAndFootAdapterWapper.notifyAdapterDataSetChanged();
                SchedulerUtils.runInMain(new Runnable() {
                    @Override
                    public void run() {
                        tryResizeFooterview();
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, String info) {
                ToastAndDialog.makeNegativeToast(QsbkApp.mContext, info).show();
            }
        });
        simpleHttpTask.setMapParams(paramsMap);
        simpleHttpTask.execute();
    }

    public void deleteComment(final CircleComment comment) {
        // The request itself is made by CircleComment.delete. On success the row is removed
        // through the adapter and the empty tip is shown when no comments remain; on failure the
        // server message is shown.
        comment.delete(new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                ToastAndDialog.makePositiveToast(QsbkApp.mContext, "评论已删除!", Toast.LENGTH_LONG).show();
                adapter.deleteComment(comment);
                if (!adapter.hasCommentsInList()) {
                    mFooterView.setImgAndTextViewGone();
                    cmtEmptyTipsHelper.set(UIHelper.getEmptyAboutCommentImg(), getString(R.string.nothing_here));
                    cmtEmptyTipsHelper.show();
                }
                //删除评论，相关列表需要更新
                headAndFootAdapterWapper.notifyAdapterDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, String info) {
                ToastAndDialog.makeNegativeToast(QsbkApp.mContext, info, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void forbidComment(final CircleComment comment) {
        // Admin-only action sent with an empty parameter map. On success the comment is removed
        // from all three local lists, and the empty tip is based on the hot and newest counts
        // only.
        String url = String.format(Constants.ADMIN_FORBID_CIRCLE_COMMENT, comment.id);

        SimpleHttpTask simpleHttpTask = new SimpleHttpTask(url, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                ToastAndDialog.makePositiveToast(QsbkApp.mContext, "封禁成功!", Toast.LENGTH_LONG).show();

                hotComments.remove(comment);
                comments.remove(comment);
                ownerComments.remove(comment);
                if (hotComments.size() + comments.size() == 0) {
                    mFooterView.setImgAndTextViewGone();
                    cmtEmptyTipsHelper.set(UIHelper.getEmptyAboutCommentImg(), getString(R.string.nothing_here));
                    cmtEmptyTipsHelper.show();
                }
                headAndFootAdapterWapper.notifyAdapterDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, String info) {
                ToastAndDialog.makeNegativeToast(QsbkApp.mContext, info, Toast.LENGTH_LONG).show();

            }
        });
        simpleHttpTask.setMapParams(new HashMap<String, Object>());
        simpleHttpTask.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * For an article id "123" this gives "draftCircleCommentContent_123", and getReplyInfoKey
     * gives "draftCircleCommentContent@_123".
     */
    protected String getDraftKey() {
        return DRAFT_COMMENT + "_" + mArticleId;
    }

    protected String getReplyInfoKey() {
        return DRAFT_COMMENT + "@_" + mArticleId;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs before onActivityCreated, so the widgets exist by the time init
        // attaches listeners and starts loading.
        initWidget(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init(savedInstanceState);
    }

    /**
     * Resets both page counters and starts the first page of the article comments and of the owner
     * comments in parallel, then registers the remark receiver that onDestroy unregisters.
     */
    protected void init(Bundle savedInstanceState) {
        initListener();
        currentPage = 1;
        currentOwnerPage = 1;
        loadArticle(currentPage);
        loadOwnerComment(currentOwnerPage);
        initArticle();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRemarkChangeReceiver,new
                IntentFilter("_change_remark_"));
        IntentFilter filter = new IntentFilter();
        filter.addAction("QIU_YOU_RELATION_CHANGED");
        filter.addAction("action_qb_logtou");
    }

    /**
     * On a "_change_remark_" broadcast, reads the author's remark through RemarkManager and
     * refreshes the article header through updateArticleInfo.
     */
    private final BroadcastReceiver mRemarkChangeReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            if (article!=null&&article.user!=null) {
                RemarkManager.getRemark(article.user.userId);
                updateArticleInfo();
            }
        }
    };

    protected void updateArticleInfo(){

    }

    public void reply(CircleComment cmt) {
        if (handleComment != null) {
            handleComment.setReplyCmt(cmt);
        }
    }

    /**
     * Records the tapped comment as the reply target along with its row height and position.
     * height is the visible bottom minus the list's top on screen minus the row height: with a
     * visible bottom of 1800, list top 200 and row 150, height is 1450. If the keyboard is already
     * open the row is scrolled now; otherwise the keyboard-size callback scrolls it later.
     */
    private void commentClick(View view, CircleComment cmt, final int  itemPosition) {
        replyComment = cmt;
        if (handleComment != null) {
            handleComment.setReplyCmt(cmt);
        }

        mItemClickHeight = view.getMeasuredHeight();
        mItemClickPosition = itemPosition;
        logBuilder = new StringBuilder();
        // The visible rectangle of the root container is measured on the first tap only and reused
        // afterwards; if it is still null, the screen height stands in for the visible bottom.
        if (rootRect == null) {
            rootRect = UIHelper.getViewVisibleRect(mCentreContainer);
        }
        int listViewPointY[] = new int[2];
        listView.getLocationOnScreen(listViewPointY);
        int visibleHeight = (rootRect == null) ? WindowUtils.getScreenHeight(getActivity()) : rootRect.bottom;
        height = visibleHeight - listViewPointY[1] - mItemClickHeight;
        logBuilder.append("height：" + height)
                .append("，")
                .append("点击的view高度：" + mItemClickHeight)
                .append("，")
                .append("listViewPointY：" + listViewPointY[1])
                .append("，")
                .append("位置：" + mItemClickPosition)
                .append("，")
                .append("键盘显示: " + softKeyboardShow)
                .append("，");
        if (softKeyboardShow) {
            logBuilder.append("【commentClick】");
            scrollToComment(headAndFootAdapterWapper.getHeadersCount() + mItemClickPosition);
        }
        reply(cmt);
    }

    private void scrollToComment(int position) {
        if (listView == null) {
            return;
        }
        // The offset leaves room for the input bar and the keyboard: with height 1450, a 120px bar
        // and a 700px keyboard, the offset is 630, so the row's bottom lands at 200 + 630 + 150 =
        // 980, which is 1800 - 820, just above the input.
        int bottomInputHeight=bottomInputView.getMeasuredHeight()+keyBroadHeight;
        int offset=height - bottomInputHeight;
        logBuilder.append("键盘高度：" + keyBroadHeight)
                .append("，")
                .append("bottomView高度：" + bottomInputView.getMeasuredHeight())
                .append("，")
                .append("偏移offset：" + offset);
        LogUtil.i("qsbk.circle", logBuilder.toString());
        smoothScrollToPositionFromTopWithBugWorkAround(position, offset, 400);
    }

    /**
     * 延迟后再平滑滚动到指定位置
     */
    void smoothScrollToPositionFromTopWithBugWorkAround(final int newPosition, final int offset, final int duration) {
        // The duration argument is used as a delay before the scroll starts, not as the scroll's
        // length; the scroll is skipped if the fragment has detached by then.
        SchedulerUtils.runInMainDelay(new Runnable() {
            @Override
            public void run() {
                if (isDetached()) return;
                scrollToWithPosition(newPosition,offset);
            }
        }, duration);
    }

    /**
     * Closes the input and stops any list audio playback whenever the fragment stops.
     */
    @Override
    public void onStop() {
        if (handleComment != null) {
            handleComment.resetInputStatus();
        }
        if (voiceInListView != null) {
            voiceInListView.stop();
        }
        super.onStop();
    }

    /**
     * The delete event carries a sub-comment. Its parent is looked up by id in the hot list and
     * then in the new list, and the parent's reply count is decremented only when the sub-comment
     * was actually removed from its list.
     */
    private void initRxBus() {
        if(isDetached()) return;
        LogUtil.w("circleActivity start init RxBus");
        RxBusUtils.receive(this, RxBusUtils.Tag.BUS_EVENT_CIRCLE_COMMENT_DETIAL_DELETE, new RxBusReceiver<Object>() {
            @Override
            public void receive(Object data) {

                if (data instanceof CircleComment) {
                    CircleComment comment = (CircleComment) data;
                    if (comment.reply != null) {
                        CircleComment replyComment = comment.reply;

                        CircleComment findComment = adapter.findHotListCommentWithId(replyComment.id);
                        if (findComment == null) {
                            findComment = adapter.findNewListCommentWithId(replyComment.id);
                        }

                        if (findComment!=null&&findComment.subComments != null &&findComment.subComments.remove(data)){
                            if (headAndFootAdapterWapper!=null) {
                                findComment.subCommentsCount--;
                                headAndFootAdapterWapper.notifyAdapterDataSetChanged();
                            }
                        }
                    }
                }
            }
        });
        // The like event carries a comment id string. Only the first matching comment in the
        // adapter data is marked liked and has its count raised before the list is refreshed.
        RxBusUtils.receive(this, RxBusUtils.Tag.BUS_EVENT_CIRCLE_COMMENT_LIKE, new RxBusReceiver<Object>(){
            @Override
            public void receive(Object data) {
                if (data instanceof String && adapter != null) {
                    for (int i = 0; i < adapter.getDatas().size(); i++) {
                        Object object = adapter.getDatas().get(i);

                        if (object instanceof CircleComment){
                            CircleComment comment = (CircleComment) object;
                            if (data.equals(comment.id)){
                                comment.liked = true;
                                comment.likeCount ++ ;
                                headAndFootAdapterWapper.notifyAdapterDataSetAll();
                                break;
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onArticleUpdate(CircleArticle article) {
        if (this.article==null){
        }
    }

    /**
     * For the same article id this calls onBackPressed, which only resets the input.
     */
    @Override
    public void onArticleDelete(CircleArticle article) {
        if (this.article!=null&&TextUtils.equals(this.article.id,article.id)){
            onBackPressed();
        }
    }

    @Override
    public void onArticleCreate(CircleArticle article) {

    }

    /**
     * Sends the user to login, passing the cell position along.
     */
    @Override
    public void onNeedLogin(CircleArticle article,int position) {
        LoginPermissionClickDelegate.startLoginActivity(this,position);
    }

    /***
     * 是否弹出键盘的key
     */
    public static final String KEY_SHOW_KEYBOARD = "showKeyboard";

    /**
     * It reaches the adapter only when it is set before initWidget runs, because the adapter
     * receives it only when it is created.
     */
    CircleCommentDetailClickListener circleCommentDetailClickListener;

    /**
     * Inserts the ad into the hot list when it has at least 3 entries, otherwise into the newest
     * list when that has at least 3; with fewer rows nothing is inserted, which is why the first
     * comment page triggers another fetch.
     */
    @Override
    public void onFeedsAdLoaded() {
        // 广告加载完成后插入评论列表并刷新
        SchedulerUtils.runInMain(new Runnable() {
            @Override
            public void run() {
                if (adapter == null) return;
                if (hotComments != null && hotComments.size() >= 3) {
                    CommentsFeedsAd.getCircleCommentAdInstance().insertCommentsAd(hotComments);
                    adapter.setHotList(hotComments, true);
                    headAndFootAdapterWapper.notifyAdapterDataSetChanged();
                } else if (comments != null && comments.size() >= 3) {
                    CommentsFeedsAd.getCircleCommentAdInstance().insertCommentsAd(comments);
                    adapter.setNewList(comments);
                    headAndFootAdapterWapper.notifyAdapterDataSetChanged();
                }
            }
        });
    }

    public void setOnCommentDetailClickListener(CircleCommentDetailClickListener circleCommentDetailClickListener) {
        this.circleCommentDetailClickListener = circleCommentDetailClickListener;
    }


    /**
     * True only for an audio article whose author is anonymous and is the current user.
     */
    private boolean isHostAnonyousAudio() {
        if (isInAudio&&article!=null&&article.user!=null) {
            return article.user.isAnonymous() && article.user.isMe;
        }
        return false;
    }

    /**
     * A comment can be copied only when it is non-null and has non-empty text.
     */
    private boolean isCommentCanCopy(CircleComment cmt){
        return cmt!=null&&!TextUtils.isEmpty(cmt.content);
    }
}
