/*
 * Shows one top-level comment of a circle article as a header above a paged list of its replies.
 * Users can reply, copy, delete or report entries, and admins can also forbid them. onCreate reads
 * the article, main comment and reply target from the arguments, and onViewCreated builds the
 * input bar, adapter and header/footer wrapper. onActivityCreated then attaches listeners and
 * requests page 1, so initWidget has to run before init. Each page is added to the shared comments
 * list, which the adapter renders through headAndFootAdapterWapper, and a posted reply is inserted
 * locally without reloading. Keyboard size reports and comment taps share the height fields, which
 * are used to scroll the tapped comment just above the input bar.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.adapter.CircleCommentBaseListAdapter;
import qsbk.app.adapter.base.HeadAndFootAdapterWapper;
import qsbk.app.adapter.base.HeadAndroiFootListViewAdapterWapper;
import qsbk.app.business.loader.AsyncDataLoader;
import qsbk.app.business.media.voice.VoiceInListView;
import qsbk.app.business.nearby.api.LocationHelper;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.common.input.CircleHandleComment;
import qsbk.app.common.input.OnCommentSubmitLitener;
import qsbk.app.common.otto.RxBusUtils;
import qsbk.app.common.widget.AutoLoadMoreListView;
import qsbk.app.common.widget.BaseListDialog;
import qsbk.app.common.widget.LoaderLayout;
import qsbk.app.common.widget.SizeNotifierRelativeLayout;
import qsbk.app.common.widget.TipsHelper;
import qsbk.app.common.widget.listview.ListViewScrollSupport;
import qsbk.app.common.widget.qiuyoucircle.AudioCell;
import qsbk.app.im.GroupConversationActivity;
import qsbk.app.model.common.MediaFormat;
import qsbk.app.model.me.UserInfo;
import qsbk.app.model.qarticle.Comment;
import qsbk.app.model.qarticle.CommentDetialDividBean;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.model.qycircle.CircleComment;
import qsbk.app.model.qycircle.ToReplyInfo;
import qsbk.app.qycircle.audiotreehole.widget.AbsAudioPlayView;
import qsbk.app.qycircle.base.BaseQiuyouquanFragment;
import qsbk.app.qycircle.base.cell.CirclePrimaryCommentHolder;
import qsbk.app.qycircle.base.utils.CircleArticleBus;
import qsbk.app.qycircle.detail.adapter.CircleCommentAdapter;
import qsbk.app.utils.HttpUtils;
import qsbk.app.utils.ListUtils;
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
 * Gets article update and delete events from CircleArticleBus between onCreate and onDestroy, and
 * tap and long-press callbacks for rows from the comment adapter.
 */
public class CircleCommentDetialFragment extends BaseQiuyouquanFragment implements CircleArticleBus.OnArticleUpdateListener, CircleCommentAdapter.OnCommentOperationListener
{
    /**来源参数*/
    private static final String FROM_KEY = "circle_from_key";
    /**从圈子首页进入评论详情*/
    public static final int FROM_CIRCLE_ARTICLE = 1;
    /**从圈子消息进入详情*/
    public static final int FROM_CIRCLE_NOTIFICATION = 2;
    
    /**
     * Pages are numbered from 1; currentPage and currentOwnerPage are reset to this value, and a
     * response for this page rebuilds the list instead of extending it.
     */
    public static final int FIRST_PAGE             = 1;

    protected CircleCommentBaseListAdapter          adapter;
    protected AutoLoadMoreListView listView;
    protected View                  addCommentLayout;
    protected View                  bottomInputView;
    protected View                  aboveInputView;
    protected LoaderLayout          mFooterView;
    protected View                  mHeadView;
    protected Window                dialogWindow;
    protected int                   keyboardHeight;
    protected CircleHandleComment   handleComment;
    protected ArrayList<Object>     hotComments;
    /**
     * List behind the reply tab: cleared and refilled by page 1, extended by later pages, and
     * handed to the adapter; when the reply count is above 0 its first row is the allcommentDivid
     * divider.
     */
    protected ArrayList<Object>     comments;
    /**
     * List for the second tab; in this class it is only read for its size and trimmed when a
     * comment is forbidden.
     */
    protected ArrayList<Object>     ownerComments;

    ListViewScrollSupport scrollSupport;
    /**
     * Created in initListener and stopped in onStop; it asks getItemPlayerCallback which audio
     * view belongs to a list position.
     */
    VoiceInListView voiceInListView;
    private ArrayList<GroupConversationActivity.AtInfo> ats = new ArrayList<>();

    /**
     * Page to request next for the reply tab; each successful response sets it to the requested
     * page plus one.
     */
    protected int                   currentPage  = FIRST_PAGE;
    
    protected int                   currentOwnerPage  = FIRST_PAGE;
    
    public static final String      KEY_CIRCLE_ARTICLE = "circleArticle";
    
    protected boolean                           from_msg         = false;
    protected boolean                           fromTopic        = true;
    /**
     * Article id used in every comment request: the article's own id when an article was passed,
     * otherwise the KEY_ARTICLE_ID string.
     */
    protected String mArticleId  = null;
    
    public static final String      KEY_ARTICLE_ID     = "circleArticleId";
    public static final String KEY_CMT_FOR_MAIN        = "key_cmt_for_main";
    public static final String KEY_CMT_FOR_MAIN_ID = "key_cmt_for_main_id";
    
    /**进入文深度页时，是滚动到评论部分吗?*/
    public static final String KEY_AUTO_SCROLL_TO_COMMENT = "scrollToComment";
    
    public static final String KEY_FROM_TOPIC          = "fromTopic";
    protected AsyncDataLoader mAsyncDataLoader = null;
    
    public static final String KEY_REPLY_INFO            = "replyInfo";
    
    public static final String LOCAL_COMMENT_ID = "-1";// 表示本地添加的假评论，标记一下
    
    /**
     * Reply target passed by the caller; its commentId becomes currentTopCommentId, and the field
     * is cleared whenever the list is touched.
     */
    private ToReplyInfo                 toReplyInfo;
    private String currentTopCommentId;          // 首层顶楼评论的id(回复详情里面的某一条评论，跳转到该页面传的就是那条评论)

    /**
     * Comment named by the server's "reply_comment" object on page 1; it is marked in the adapter
     * and then picked as the reply target.
     */
    private CircleComment                 currentTopComment;
    /**
     * Divider row whose title carries the reply count and which holds the sort toggle; it is built
     * once and reused across reloads, so the toggle keeps its listener.
     */
    private CommentDetialDividBean allcommentDivid;
    public CircleArticle article;
    public static final String KEY_SHOW_KEYBOARD = "showKeyboard";

    protected HeadAndFootAdapterWapper<Object> headAndFootAdapterWapper;
    /**
     * Binds the main comment into the header view; it is created in getHeadView and bound again
     * whenever page 1 returns a "comment" object.
     */
    private CirclePrimaryCommentHolder primaryCommentHolder;
    /**是否自动滚动到评论部分*/
    protected boolean mAutoScrollToComment = true;

    /**
     * Registered in init for "_change_remark_" local broadcasts; it looks up the remark for the
     * article author's id whenever one arrives.
     */
    private final BroadcastReceiver mRemarkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            if (article != null && article.user != null) {
                RemarkManager.getRemark(article.user.userId);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so article updates reach this page for
        // its whole lifetime.
        CircleArticleBus.register(this);
        Bundle arg = getArguments();
        
        article = (CircleArticle) arg.getSerializable(KEY_CIRCLE_ARTICLE);
        
        this.mainComment = (CircleComment) arg.getSerializable(KEY_CMT_FOR_MAIN);
        
        // An id alone is enough here: the full main comment is built later from the "comment"
        // object of page 1.
        if (mainComment == null){
            mainCommentId = arg.getString(KEY_CMT_FOR_MAIN_ID);
        }else{
            mainCommentId = mainComment.id;
        }
        
        // A missing key defaults to 2 (FROM_CIRCLE_NOTIFICATION), so goOriginArticlePage opens the
        // article by id instead of going back.
        this.mFrom = arg.getInt(FROM_KEY, 2);
        
        if (article != null)
        {
            mArticleId = article.id;
        }
        else
        {
            mArticleId = arg.getString(KEY_ARTICLE_ID);
        }
        
        // Defaults to false here although the field starts as true; only an explicit true argument
        // hides the header until the first page arrives.
        mAutoScrollToComment = arg.getBoolean(KEY_AUTO_SCROLL_TO_COMMENT, false);
        
        toReplyInfo = (ToReplyInfo) arg.getSerializable(KEY_REPLY_INFO);
        if (toReplyInfo != null)
        {
            currentTopCommentId = toReplyInfo.commentId;
        }
        // Also defaults to false, overriding the field's initial true.
        fromTopic = arg.getBoolean(KEY_FROM_TOPIC, false);
    }

    /**
     * Takes both ids from the objects, so neither may be null, and passes from = 0. That value
     * matches neither FROM constant, so goOriginArticlePage launches the article page instead of
     * going back; no reply target is set and fromTopic is false.
     */
    public static CircleCommentDetialFragment newInstance(CircleArticle article, CircleComment mainComment, boolean isAutoGo2CommentPage)
    {
        return newInstance(article, article.id, mainComment, mainComment.id, 0, isAutoGo2CommentPage, null, false);
    }
    
    /**
     * 圈子评论详情页
     * @param article
     * @param articleId
     * @param mainComment
     * @param mainCommentId
     * @param from
     * @param autoGo2CommentPage
     * @param replyInfo
     * @param fromTopic
     * @return
     */
    public static CircleCommentDetialFragment newInstance(CircleArticle article, String articleId, CircleComment mainComment,
            String mainCommentId, int from, boolean autoGo2CommentPage, ToReplyInfo replyInfo, boolean fromTopic)
    {
        // Every value goes through the arguments bundle, which the fragment keeps, and onCreate
        // reads it back.
        CircleCommentDetialFragment fragment = new CircleCommentDetialFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ARTICLE_ID, articleId);
        bundle.putSerializable(KEY_CIRCLE_ARTICLE, article);
        
        bundle.putSerializable(KEY_CMT_FOR_MAIN, mainComment);
        bundle.putSerializable(KEY_REPLY_INFO, replyInfo);
        bundle.putString(KEY_CMT_FOR_MAIN_ID, mainCommentId);
        
        bundle.putInt(FROM_KEY, from);
        bundle.putBoolean(KEY_FROM_TOPIC, fromTopic);
        bundle.putBoolean(KEY_AUTO_SCROLL_TO_COMMENT, autoGo2CommentPage);
        
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so the root's layout params are not resolved against the
        // container.
        return inflater.inflate(R.layout.fragment_circle, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initWidget(view);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Loading starts only here, after onViewCreated has built the list, adapter and header
        // that init and loadArticle use.
        init(savedInstanceState);
    }

    // 加载各种监听器
    protected void initListener()
    {
        // The list calls this when it nears its end; onSuccess and onFailure call
        // setLoadMoreFinished to end each load.
        listView.setOnLoadMoreListener(new AutoLoadMoreListView.OnLoadMoreListener()
        {
            @Override
            public void onLoadMore(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Always asks for currentPage, which the previous success already moved one page
                // ahead.
                loadArticle(currentPage);
            }
        });
        // Finds the audio view for a list position by scanning the visible children and matching
        // the holder stored as each child's tag.
        voiceInListView = new VoiceInListView(listView)
        {
            @Override
            public AbsAudioPlayView getItemPlayerCallback(ViewGroup container, int position)
            {
                // 全部回复 & 全部
                for(int j = 0, cnt = container.getChildCount(); j < cnt; j++)
                {
                    View view = container.getChildAt(j);
                    Object holder = view.getTag();
                    if(holder instanceof AudioCell)
                    {
                        //1、声音主评论
                        AudioCell hd = (AudioCell) holder;
                        // Audio-cell holders are compared with the list position directly, header
                        // rows included.
                        if(hd.getPosition() == position)
                            return hd.audioPlayView;
                    }
                    else if(holder instanceof CircleCommentAdapter.ViewHolder)
                    {
                        CircleCommentAdapter.ViewHolder hd = (CircleCommentAdapter.ViewHolder) holder;
                        // Adapter holders count positions without header rows, so the header count
                        // is subtracted first; with one header, list position 3 matches hd.pos 2.
                        if(hd.pos == (position-headAndFootAdapterWapper.getHeadersCount()))//2、文字主评论
                        {
                            //1、子评论声音
                            if(hd.mReplyAudioPlayCommentView != null && hd.mReplyAudioPlayCommentView.isPlaying())
                            {
                                // A reply's audio that is already playing wins over the row's own
                                // audio view, so the active player is the one returned.
                                return hd.mReplyAudioPlayCommentView;
                            }
                            else
                            {
                                //2，主评论声音
                                return hd.mAudioPlayCommentView;
                            }
                        }
                    }
                }
                // No visible child matched, for example when the row has scrolled off screen.
                return null;
            }
        };
    }
    /**
     * Does nothing before initWidget has created the input helper.
     */
    public void showKeyboard(){
        if (handleComment != null){
            handleComment.showInput();
        }
    }
    
    protected void initWidget(View root) {
        bottomInputView = root.findViewById(R.id.bottomInputView);
        aboveInputView = root.findViewById(R.id.aboveInputView);
        // The helper owns the bottom input bar; its size callback and submit listener below drive
        // scrolling and local insertion.
        handleComment = new CircleHandleComment(getActivity(), root);
        handleComment.setOutSizeNotifierRelativeLayoutDelegate(new SizeNotifierRelativeLayout.SizeNotifierRelativeLayoutDelegate()
        {
            @Override
            public void onSizeChanged(int keyboardHeight)
            {
                // Heights above 80 dp count as an open keyboard and smaller ones as closed. If a
                // comment was tapped while the keyboard was closed, this is where its scroll
                // happens, once the keyboard height is known.
                if (keyboardHeight > Util.dp(80))
                {
                    keyBroadHeight = keyboardHeight;
                    softKeyboardShow = true;
                    if (comment != null && mItemClickHeight > 0)
                    {
                        logBuilder.append("【onSizeChanged】");
                        scrollToComment(headAndFootAdapterWapper.getHeadersCount() + mItemClickPosition);
                    }
                }
                else
                {
                    softKeyboardShow = false;
                }
            }
        });
        handleComment.setOnCommentSubmitLitener(new OnCommentSubmitLitener<CircleComment>()
        {
            // Holds the comment being sent from preSubmit until the server answers; fail clears
            // it, so a later success call returns early.
            private CircleComment newCmt = null;

            @Override
            public void preSubmit(CircleComment comment, CircleComment replyTo)
            {
                newCmt = comment;
            }

            @Override
            public void succes(JSONObject oj)
            {
                if (newCmt == null)
                    return;//没有评论数据jsonObject
                
                if (cmtEmptyTipsHelper != null)
                {
                    cmtEmptyTipsHelper.setLoadComplete("已显示全部评论");
                    cmtEmptyTipsHelper.show();
                }
                // The local id is replaced only when the response carries a non-empty comment_id.
                String commentId = oj.optString("comment_id");
                if (!StringUtils.isEmpty(commentId))
                    newCmt.id = commentId;
                JSONObject jsonObjectComment = oj.optJSONObject("comment");
                if (jsonObjectComment != null)
                {
                    // Server fields are merged into the object already held, and that same
                    // instance is then inserted into the list.
                    newCmt.update(CircleComment.newInstance(jsonObjectComment));
                    
                    // In audio articles the new comment is flagged as the user's own; the
                    // long-press menu checks this to offer deletion.
                    if (isInAudio)
                    {
                        newCmt.is_me = true;
                    }
                    // Images reported as IMAGE_GIF_VIDEO are shown as GIF_ORIGIN for both sizes;
                    // the big image may be absent, hence its null check.
                    if (newCmt.hasImage())
                    {
                        if (newCmt.smallImage.mediaFormat == MediaFormat.IMAGE_GIF_VIDEO)
                        {
                            newCmt.smallImage.mediaFormat = MediaFormat.GIF_ORIGIN;
                        }
                        if (newCmt.bigImage != null && newCmt.bigImage.mediaFormat == MediaFormat.IMAGE_GIF_VIDEO)
                        {
                            newCmt.bigImage.mediaFormat = MediaFormat.GIF_ORIGIN;
                        }
                    }
                }
                // The comment is inserted locally; the page is not reloaded.
                handleLocalComment(newCmt);
                // 本地评论数量
                if (article != null)
                {
                    // The article count goes up by one locally and is passed to the adapter for
                    // its total label.
                    article.commentCount++;
                    adapter.setAllCount(article.commentCount);
                }
                headAndFootAdapterWapper.notifyAdapterDataSetChanged();
            }

            @Override
            public void fail()
            {
                newCmt = null;
            }
        });
        handleComment.setCurArticle(article);
        if (mainComment != null){
            handleComment.setJustReplyCmt(mainComment);//设置可恢复的ToReply
            handleComment.setMainComment(mainComment);
        }
        
        tipsHelper = new TipsHelper(root.findViewById(R.id.tips));
        tipsHelper.hide();
        listView = root.findViewById(R.id.xListView);
        hotComments = new ArrayList<Object>();
        comments = new ArrayList<Object>();
        ownerComments = new ArrayList<Object>();
        adapter = new CircleCommentBaseListAdapter(comments, getActivity(),this);
        adapter.setDetial(true);
        if(!TextUtils.isEmpty(mainCommentId)){
            adapter.setCommentId(mainCommentId);
        }
        headAndFootAdapterWapper = new HeadAndroiFootListViewAdapterWapper<>(getActivity(), adapter, listView);
        if (article != null)
        {
            isInAudio = article.isAudioType();
            adapter.setArticle(article);
        }
        adapter.setInAudio(isInAudio);
        handleComment.showAudio(isInAudio);

        // Switching tabs closes the input and restores the footer, load-more state and tips of the
        // newly selected tab. Each tab keeps its own has-more flag and page counter.
        adapter.setOnTabSelectListener(position ->
        {
            if (handleComment != null)
            {
                handleComment.resetInputStatus();
            }
            if(adapter.isNormalPage()) {
                mFooterView.setImgAndTextViewGone();
                // A page counter past FIRST_PAGE means a load has already finished, so an empty
                // list at that point is truly empty and not still loading.
                if (comments.size() == 0 && currentPage != FIRST_PAGE) {
                    cmtEmptyTipsHelper.set(UIHelper.getEmptyAboutCommentImg(), getString(R.string.nothing_here));
                    cmtEmptyTipsHelper.show();
                }
                listView.setLoadMoreEnable(commentsHasMore);
                // "已显示全部评论" is shown only when rows exist and no more pages remain; an empty
                // finished list gets the "nothing here" tip instead.
                if (!commentsHasMore && comments.size() > 0) {
                    cmtEmptyTipsHelper.setLoadComplete("已显示全部评论");
                    cmtEmptyTipsHelper.show();
                }
            } else {
                mFooterView.setImgAndTextViewGone();
                if (ownerComments.size() == 0 && currentOwnerPage != FIRST_PAGE) {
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
        
        FrameLayout layout = new FrameLayout(getActivity());
        mHeadView = getHeadView();
        layout.addView(mHeadView);
        mFooterView = (LoaderLayout) LayoutInflater.from(getActivity()).inflate(R.layout.loader_layout, null);
        // The footer's tips show the empty, load-failure and end-of-list states below the last
        // row.
        cmtEmptyTipsHelper = new TipsHelper(mFooterView.findViewById(R.id.cmt_empty_tips), true);
        cmtEmptyTipsHelper.hide();
        headAndFootAdapterWapper.addHeaderView(layout);
        headAndFootAdapterWapper.addFootView(mFooterView);
        listView.setAdapter(headAndFootAdapterWapper);
        // Any touch on the list closes the input and drops the reply target and the tapped
        // comment, so a later keyboard resize does not scroll. Returning false lets the list still
        // handle the gesture.
        listView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                if (null != handleComment)
                {
                    handleComment.resetInputStatus();
                    handleComment.setReplyCmt(null);
                }
                toReplyInfo = null;
                comment = null;
                return false;
            }
        });

        // The visible rect of this container is the bottom bound that commentClick measures
        // against.
        mCentreContainer = root.findViewById(R.id.root);
        addCommentLayout = root.findViewById(R.id.addCmtLayout);
    }

    /**
     * Used to open the main comment's article from this page.
     */
    public void goOriginArticlePage()
    {
        if (mFrom == FROM_CIRCLE_ARTICLE)
        {// 正常情况，从上一页进入到此，故返回即可
            backPressed();
        }
        else
        {// 否则，用article_id跳转到原文页
            // mainComment can still be null here if the page was opened by id and page 1 has not
            // loaded yet; the article id from the arguments is used then.
            CircleArticleActivity.launch(getActivity(),mainComment != null ? mainComment.articleId : mArticleId,false);
        }
    }

    /**获取头布局*/
    private View getHeadView()
    {
        // Applies the stored look-origin flag, so a setLooskOrigin call made before the header
        // existed still takes effect.
        View head = LayoutInflater.from(getActivity()).inflate(R.layout.layout_header_circle_comment_detail, null);
        primaryCommentHolder = new CirclePrimaryCommentHolder(head, this);
        primaryCommentHolder.setCurrentArticle(article);
        primaryCommentHolder.lookOrigin(mLooksOrigin);
        return head;
    }

    private void handleLocalComment(CircleComment oldCmt)
    {
        // Adds a just-posted comment at the top of the list and raises the main comment's reply
        // count. This relies on mainComment having been set from the arguments or by page 1.
        if (oldCmt == null)
        {
            return;
        }
        CircleArticleBus.updateArticle(article,this);
        comments.add(0, oldCmt);

        // When the user was replying to a specific reply, the new comment is also linked to it
        // through reply and added to its sub-comments.
        CircleComment pickCmt = handleComment.getReplyCmt();
        mainComment.subCommentsCount++;
        if (allcommentDivid == null){
            allcommentDivid = createDividBean();
        }
        // Negative counts are shown as 0; for example, -1 gives "全部回复 0".
        allcommentDivid.title = "全部回复 " + (mainComment.subCommentsCount >= 0 ? mainComment.subCommentsCount : 0);
        
        
        if (pickCmt == null){
            adapter.addCommentInDetial(oldCmt,allcommentDivid);
        }else{
            oldCmt.reply = pickCmt;
            pickCmt.subComments.add(oldCmt);
            adapter.addCommentInDetial(oldCmt,allcommentDivid);
        }
        headAndFootAdapterWapper.notifyAdapterDataSetChanged();
    }

    private void loadArticle(final int page)
    {
        tipsHelper.hide();
        LocationHelper.loadCache();
        // The URL combines article id, main comment id, page and sort string; order 2 gives "asc"
        // and order 1 gives "time".
        String url = String.format(Constants.CIRCLE_ARTICLE_COMMENT_DETIAL, mArticleId,mainCommentId,page,getOrderStr(order));
        // Sent only when the caller passed a reply target, so the server can return it as
        // "reply_comment".
        if(!TextUtils.isEmpty(currentTopCommentId)) {
            url += "&reply_cid=" + currentTopCommentId;
        }

        // 如果网络没的话，直接显示提示信息
        if (!HttpUtils.netIsAvailable())
        {
            // Without network no request is made. The header stays hidden in auto-scroll mode, as
            // init left it, and is otherwise shown above the failure tip.
            if (mAutoScrollToComment)
            {
                if (mHeadView != null){
                    mHeadView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(mHeadView, View.GONE);
                }
            }
            else
            {
                if (mHeadView != null){
                    mHeadView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(mHeadView, View.VISIBLE);
                }
            }
            mFooterView.setImgAndTextViewGone();
            cmtEmptyTipsHelper.set(0, "评论加载失败");
            cmtEmptyTipsHelper.setSolutionText("点击重试");
            // Retry always restarts from page 1, 300 ms after the loading label appears, whatever
            // page failed.
            cmtEmptyTipsHelper.setRootViewClickLister(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    VdsAgent.onClick(this, view);
                    cmtEmptyTipsHelper.hide();
                    mFooterView.setLoading("正在加载中...");
                    mFooterView.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            loadArticle(FIRST_PAGE);
                        }
                    }, 300);
                }
            });
            cmtEmptyTipsHelper.show();
            return;
        }

        new SimpleHttpTask(url, new SimpleCallBack()
        {
            @Override
            public void onSuccess(JSONObject data)
            {
                // Responses that arrive after the activity is gone or finishing are ignored.
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                
                // Runs only on the first success: it scrolls the first row after the headers to
                // the top and shows the header that init hid.
                if (mAutoScrollToComment && listView != null)
                {
                    listView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            scrollToWithPosition(headAndFootAdapterWapper.getHeadersCount(), 0);
                            if (mHeadView != null)
                            {
                                mHeadView.setVisibility(View.VISIBLE);
                                VdsAgent.onSetViewVisibility(mHeadView, View.VISIBLE);
                            }
                        }
                    });
                    mAutoScrollToComment = false;
                }
                
                try
                {
                    JSONArray items = data.getJSONArray("items");
                    // The counter advances before items are read, so load-more asks for the next
                    // page even when this page is empty.
                    currentPage = page + 1;
                    if (page == FIRST_PAGE)
                    {
                        // The server total becomes both the adapter's count and, below, the main
                        // comment's reply count shown in the divider title.
                        int allCounts = data.optInt("total");
                        adapter.setAllCountExcludeSubComment(allCounts);
                        comments.clear();
                        hotComments.clear();
                        JSONObject mainCommentJson = data.optJSONObject("comment");
                        if (mainCommentJson != null)
                        {
                            // The main comment is rebuilt from the response even when one came in
                            // the arguments, then bound again into the header and the input
                            // helper.
                            mainComment = CircleComment.newInstance(mainCommentJson);
                            mainComment.subCommentsCount = allCounts;
                            initPrimaryCommentInfo();//主评论信息
                            handleComment.setMainComment(mainComment);//1、默认
                            if (!TextUtils.isEmpty(mainComment.id))
                            {
                                adapter.setCommentId(mainComment.id);//2、全部评论
                            }
                        }
                        JSONObject currentTopCommentJson = data.optJSONObject("reply_comment");
                        if (currentTopCommentJson != null){
                            currentTopComment = CircleComment.newInstance(currentTopCommentJson);
                            adapter.setCurTopComment(currentTopComment);
                            // Waits 200 ms before making the comment the reply target and tapping
                            // its row, and skips both if the fragment was detached meanwhile.
                            SchedulerUtils.runInMainDelay(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (!isDetached() && getActivity() != null)
                                    {
                                        reply(currentTopComment);
                                        tryPerformClickCommtent();
                                    }
                                }
                            }, 200);
                        }
                    }
                    // has_more may come as a boolean or as a number; any nonzero number also means
                    // more pages.
                    boolean hasMore = data.optBoolean("has_more") || data.optInt("has_more", 0) != 0;
                    int replySize = items.length();
                    // An empty first page only clears the footer and runs the one-shot scroll
                    // check with the list treated as empty.
                    if (replySize == 0 && page == FIRST_PAGE)
                    {
                        mFooterView.setImgAndTextViewGone();
                        listView.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                scrollToFirstCommentOrShowKeyboard(true);
                            }
                        }, 100);
                        headAndFootAdapterWapper.notifyAdapterDataSetChanged();
                        return;
                    }

                    for (int i = 0; i < replySize; i++)
                    {
                        // Null entries in the array are skipped.
                        JSONObject item = items.optJSONObject(i);
                        if (item != null)
                        {
                            CircleComment cmt = CircleComment.newInstance(item);
                            comments.add(cmt);
                        }
                    }

                    if (page == FIRST_PAGE)
                    {
                        if (allcommentDivid == null){
                            allcommentDivid = createDividBean();
                        }
                        // The divider goes in only when the clamped count is above 0; 5 replies
                        // put "全部回复 5" at index 0, while 0 replies add no divider.
                        int mainCommentCount = mainComment.subCommentsCount < 0 ? 0 : mainComment.subCommentsCount;
                        allcommentDivid.title = "全部回复 " + mainCommentCount;
                        allcommentDivid.setOrder(order);
                        if (mainCommentCount > 0)
                        {// 如果回复数为0，则不显示分割线
                            comments.add(0, allcommentDivid);
                        }
                        if (isGoCurrentComment)
                        {
                            scrollToComment(headAndFootAdapterWapper.getHeadersCount());
                        }
                        // Page 1 replaces the adapter's data; later pages pass the whole
                        // accumulated list to addNewList.
                        adapter.setNewList(comments);
                    }
                    else
                    {
                        adapter.addNewList(comments);
                    }

                    headAndFootAdapterWapper.notifyAdapterDataSetChanged();
                    listView.setLoadMoreFinished();

                    commentsHasMore = hasMore;
                    // Load-more is switched only while the reply tab is showing; the tab listener
                    // applies the stored flag when the user switches back.
                    if (adapter.isNormalPage()) listView.setLoadMoreEnable(hasMore);
                    if (!commentsHasMore && comments.size() > 0)
                    {
                        mFooterView.setImgAndTextViewGone();
                        cmtEmptyTipsHelper.setLoadComplete("已显示全部评论");
                        cmtEmptyTipsHelper.show();
                    }
                }
                catch (JSONException e)
                {
                    // A missing "items" array throws here, is logged, and leaves the list as it
                    // was.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int messageCode, String message)
            {
                if (getActivity() == null || getActivity().isFinishing())
                    return;

                if (mHeadView != null)
                {
                    mHeadView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(mHeadView, View.VISIBLE);
                }
                
                // Codes 40001 and 40002 show the server message in the page tip and hide the
                // header comment. Codes 30001 and 30002 hide the list and show an empty-content
                // tip. Any other code shows a toast, except 9999, and ends load-more.
                if (messageCode == 40001 || messageCode == 40002)
                {
                    tipsHelper.set(R.drawable.fail_img, message);
                    tipsHelper.show();
                    if (primaryCommentHolder != null)
                    {
                        primaryCommentHolder.hideAll();
                    }
                }
                else if (messageCode == 30002 || messageCode == 30001)
                {
                    listView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(listView, View.GONE);
                    tipsHelper.set(UIHelper.getEmptyAboutContentImg(), getString(R.string.nothing_here));
                    tipsHelper.show();
                }
                else
                {
                    if (messageCode != 9999)
                    {
                        ToastAndDialog.makeNegativeToast(QsbkApp.mContext, message).show();
                    }
                    listView.setLoadMoreFinished();
                }
                // After any failure the footer is cleared and both input areas are hidden.
                if (mFooterView != null)
                {
                    mFooterView.setImgAndTextViewGone();
                }
                if (addCommentLayout != null)
                {
                    addCommentLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(addCommentLayout, View.GONE);
                }
                if (bottomInputView != null)
                {
                    bottomInputView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(bottomInputView, View.GONE);
                }
            }
        }).execute();
    }

    /**尝试点击原评论*/
    protected void tryPerformClickCommtent()
    {
        // Looks for the comment by equals in the adapter data and uses index 1 when it is not
        // found.
        if (this.currentTopComment != null)
        {
            CircleComment tarCmt = this.currentTopComment;
            // 查找列表中的位置，找不到时取1
            int pos = 1;
            int N = adapter.getDatas().size();
            for (int i = 0; i < N; i++)
            {
                if (tarCmt.equals(adapter.getDatas().get(i)))
                {
                    pos = i;
                    break;
                }
            }

            // getChildAt counts only the rows currently laid out, so no click happens when no
            // child exists at that index.
            int firstPos = pos + headAndFootAdapterWapper.getHeadersCount();
            View firstView = listView.getChildAt(firstPos);
            if(firstView != null) {
                commentClick(firstView, tarCmt, pos);
            }
        }
    }

    private boolean commentsHasMore = true, ownerCommentsHasMore = true;
    private TipsHelper tipsHelper;
    private CircleComment mainComment;
    private String mainCommentId;
    private TipsHelper cmtEmptyTipsHelper;
    
    /**
     * Built only once; its listener is mOnOrderClickListener, which flips the sort order and
     * reloads page 1.
     */
    private CommentDetialDividBean createDividBean()
    {
        if (allcommentDivid == null){
            allcommentDivid = new CommentDetialDividBean("全部回复 " + (mainComment.subCommentsCount < 0 ? 0 : mainComment.subCommentsCount), true, mOnOrderClickListener);
        }
        return allcommentDivid;
    }
    
    /**
     * Skipped until getHeadView has created the holder.
     */
    private void initPrimaryCommentInfo()
    {
        if (primaryCommentHolder!=null){
            primaryCommentHolder.onBind(mainComment);
        }
    }
    
    // 从新加载第一页
    private void loadFirstPage()
    {
        // Leaves the divider as the only row while page 1 reloads, so the sort toggle stays on
        // screen.
        currentPage = FIRST_PAGE;
        cmtEmptyTipsHelper.hide();
        comments.clear();
        if (allcommentDivid != null){
            comments.add(allcommentDivid);
        }
        headAndFootAdapterWapper.notifyAdapterDataSetChanged();
        loadArticle(currentPage);
    }
    
    /**
     * When a reply target is set, it is marked as the adapter's current top comment and removed
     * from the given list. Returns whether it was removed; a null or empty list returns false.
     */
    protected boolean removeCurCommentFromList(ArrayList<Object> orgList)
    {
        if (orgList == null)
        {
            return false;
        }
        CircleComment replyCmt = handleComment.getReplyCmt();
        if (replyCmt != null && isGoCurrentComment && !ListUtils.isEmpty(orgList))
        {
            int index =orgList.indexOf(replyCmt);
            if (index != -1)
            {
                Comment comment = (Comment)orgList.get(index);
                adapter.setCurTopComment(comment);
            }
            return orgList.remove(replyCmt);
        }
        return false;
    }
    
    /**
     * The offset is in pixels from the top of the list.
     */
    private void scrollToWithPosition(int scrollPosition, int offset)
    {
        listView.smoothScrollToPositionFromTop(scrollPosition, offset);
    }
    
    protected boolean needScrollToCommentOrShowKeyboard = true;//需要跳转或显示软键盘

    /**
     * 列表不为空时滚动到首个评论，只执行一次
     */
    private void scrollToFirstCommentOrShowKeyboard(boolean isListEmpty)
    {
        // Runs once: the flag is cleared after the first call, and with an empty list only the
        // flag changes.
        if (!needScrollToCommentOrShowKeyboard)
        {
            return;
        }
        if (!isListEmpty)
            listView.smoothScrollToPosition(headAndFootAdapterWapper.getHeadersCount());
        needScrollToCommentOrShowKeyboard = false;
    }

    // 点击返回
    public void backPressed()
    {
        // Closes the input before handing over to the activity's back handling.
        if (handleComment != null)
            handleComment.resetInputStatus();
        getActivity().onBackPressed();
    }

    @Override
    public void onDestroy()
    {
        // Cancels the loader if one was started, so it does not finish after the page is gone.
        if (mAsyncDataLoader != null)
        {
            mAsyncDataLoader.cancel(true);
        }
        CircleArticleBus.unregister(this);
        // Matches the registration in init.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRemarkChangeReceiver);
        super.onDestroy();
    }

    protected void reportDialog(final CircleComment cmt)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("举报 : ");
        buffer.append(cmt.content);

        // The title is capped: a text longer than 30 characters is cut to its first 29, so 40
        // characters give 29.
        String message = (buffer.length() > 30) ? buffer.substring(0, 29) : buffer.toString();
        // Reason codes line up with the labels below, so the tapped index picks the code sent with
        // the report.
        final String[] items = new String[] { "ad", "dirty", "abuse", "politics", "others" };

        BaseListDialog dialog = new BaseListDialog(getActivity());
        dialog.setTitle(message);
        dialog.setItems(new String[] { "广告/欺诈", "淫秽色情", "骚扰谩骂", "反动政治", "其他" }, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                VdsAgent.onClick(this, dialog, which);
                String reason = items[which];
                if (HttpUtils.netIsAvailable())
                {
                    dialog.dismiss();
                    reportComment(cmt, reason);
                }
                else
                {
                    ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "未发现可用网络，请稍候再试").show();
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    public void reportComment(final CircleComment comment, String reason)
    {

        // Sends the reason code and the comment author's id; on success the comment is removed
        // from the hot and regular lists.
        String url = String.format(Constants.CIRCLE_COMMENT_REPORT, comment.id);
        Map<String, Object> params = new HashMap<String, Object>();
        
        params.put("reason", reason);
        params.put("toid", comment.user.userId);

        SimpleHttpTask loadTask = new SimpleHttpTask(url, new SimpleCallBack()
        {
            @Override
            public void onSuccess(JSONObject data)
            {
                ToastAndDialog.makePositiveToast(QsbkApp.mContext, "已举报评论!").show();
                hotComments.remove(comment);
                comments.remove(comment);
                // When neither hot nor regular comments remain, the footer and the end-of-list tip
                // are hidden.
                if (hotComments.size() + comments.size() == 0)
                {
                    mFooterView.setImgAndTextViewGone();
                    cmtEmptyTipsHelper.hide();
                }
                headAndFootAdapterWapper.notifyAdapterDataSetChanged();
            }

            @Override
            public void onFailure(int messageCode, String message)
            {
                ToastAndDialog.makeNegativeToast(QsbkApp.mContext, message).show();
            }
        });
        loadTask.setMapParams(params);
        loadTask.execute();
    }

    /**
     * Posts a minimal copy on RxBus that carries only the deleted id, with the main comment as its
     * reply parent.
     */
    private void postDelete(CircleComment commet)
    {
        CircleComment copy = new CircleComment();
        copy.id = commet.id;
        copy.reply = mainComment;
        RxBusUtils.post(RxBusUtils.Tag.BUS_EVENT_CIRCLE_COMMENT_DETIAL_DELETE, copy);
    }

    public void deleteComment(final CircleComment comment)
    {
        // The comment object sends its own delete request; on success the bus event goes out
        // before the adapter removes the row.
        comment.delete(new SimpleCallBack()
        {
            @Override
            public void onSuccess(JSONObject data)
            {
                ToastAndDialog.makePositiveToast(QsbkApp.mContext, "评论已删除!", Toast.LENGTH_LONG).show();
                postDelete(comment);
                adapter.deleteComment(comment);
                if (!adapter.hasCommentsInList())
                {
                    mFooterView.setImgAndTextViewGone();
                    cmtEmptyTipsHelper.hide();
                }
                headAndFootAdapterWapper.notifyAdapterDataSetChanged();
            }

            @Override
            public void onFailure(int messageCode, String message)
            {
                ToastAndDialog.makeNegativeToast(QsbkApp.mContext, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void forbidComment(final CircleComment comment)
    {
        String url = String.format(Constants.ADMIN_FORBID_CIRCLE_COMMENT, comment.id);
        SimpleHttpTask loadTask = new SimpleHttpTask(url, new SimpleCallBack()
        {
            @Override
            public void onSuccess(JSONObject data)
            {
                ToastAndDialog.makePositiveToast(QsbkApp.mContext, "封禁成功!", Toast.LENGTH_LONG).show();
                hotComments.remove(comment);
                comments.remove(comment);
                // Unlike reportComment, this also removes the comment from ownerComments.
                ownerComments.remove(comment);
                if (hotComments.size() + comments.size() == 0)
                {
                    mFooterView.setImgAndTextViewGone();
                    cmtEmptyTipsHelper.hide();
                }
                headAndFootAdapterWapper.notifyAdapterDataSetChanged();
            }

            @Override
            public void onFailure(int messageCode, String message)
            {
                ToastAndDialog.makeNegativeToast(QsbkApp.mContext, message, Toast.LENGTH_LONG).show();
            }
        });
        // An empty parameter map is set here, whereas a report sends reason and toid.
        loadTask.setMapParams(new HashMap<String, Object>());
        loadTask.execute();
    }

    protected void init(Bundle saveInstance)
    {
        // Listener setup needs listView and headAndFootAdapterWapper, which initWidget has already
        // built.
        initListener();
        // 列表数据加载，也设成第一页吧
        currentPage = FIRST_PAGE;
        currentOwnerPage = FIRST_PAGE;

        loadArticle(FIRST_PAGE);
        // Unregistered in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRemarkChangeReceiver, new IntentFilter("_change_remark_"));
        IntentFilter filter = new IntentFilter();
        filter.addAction("QIU_YOU_RELATION_CHANGED");
        filter.addAction("action_qb_logtou");

        // The header stays hidden until the first successful response has scrolled to the replies
        // and shown it again.
        if (mAutoScrollToComment){
            mHeadView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mHeadView, View.GONE);
        }
    }

    /**
     * Only sets the reply target on the input helper; it does not open the keyboard.
     */
    public void reply(CircleComment comment)
    {
        if (null != handleComment)
        {
            handleComment.setReplyCmt(comment);
        }
    }

    private boolean isInAudio = false;
    /**
     * Last keyboard height above 80 dp, in pixels; scrollToComment subtracts it from the offset.
     */
    private int keyBroadHeight = 0;
    /**
     * Set by commentClick to the space between the tapped row's bottom, were the row at the top of
     * the list, and the bottom of the visible area.
     */
    private int height = 0;

    /**进入页面的来源*/
    private int mFrom = FROM_CIRCLE_ARTICLE;
    
    /**
     * A value of 2 sorts "asc" and any other value "time"; the sort toggle switches it between 2
     * and 1.
     */
    private int order = 2;
    
    
    //可见区域
    private Rect rootRect = null;
    /**
     * Updated by the size callback; it decides whether commentClick scrolls at once or leaves the
     * scroll to the keyboard opening.
     */
    private boolean softKeyboardShow = false;
    //评论Item
    CircleComment comment;
    //点击的评论Item高度
    protected int mItemClickHeight;
    StringBuilder logBuilder = new StringBuilder();
    /**
     * Row position from the caller of commentClick; scrolling adds the header count to it.
     */
    protected int mItemClickPosition;
    protected View mCentreContainer;

    private boolean isGoCurrentComment = false;
    
    /**
     * Records the tapped row and its geometry, scrolls right away if the keyboard is already open,
     * and makes the comment the reply target.
     */
    private void commentClick(View v,
            CircleComment commentData, int position)
    {
        comment = commentData;
        mItemClickHeight = v.getMeasuredHeight();
        
        mItemClickPosition = position;
        
        logBuilder = new StringBuilder();
        
        // The visible rect is measured on the first tap only and reused afterwards.
        if (rootRect == null)
        {
            rootRect = UIHelper.getViewVisibleRect(mCentreContainer);//窗口内部局域
        }
        int listViewPointY = 0;
        int[] location = new int[2];
        listView.getLocationOnScreen(location);
        listViewPointY = location[1];
        // Falls back to the screen height when no visible rect is available.
        int bottom = rootRect != null ? rootRect.bottom : WindowUtils.getScreenHeight(getActivity());
        height = bottom - listViewPointY - mItemClickHeight;//点击的内容底部到 窗口内部局域底部的距离
        
        logBuilder.append("height：" + height + "，")//
            .append("点击的view高度：" + mItemClickHeight + "，")//
            .append("listViewPointY：" + listViewPointY + "，")//
            .append("位置：" + mItemClickPosition + "，")//
            .append("键盘显示: " + softKeyboardShow + "，");
        
        // With the keyboard closed there is no scroll here; onSizeChanged does it once the
        // keyboard opens, because comment and mItemClickHeight are now set.
        if (softKeyboardShow)
        {
            logBuilder.append("【commentClick】");//点击Item时，软件盘已经显示
            int headerViewsCount = headAndFootAdapterWapper.getHeadersCount();
            scrollToComment(headerViewsCount + mItemClickPosition);//如果处于屏幕焦点存在时，那么直接滚动吧
        }
        reply(comment);
    }
    
    /**
     * Places the tapped row so that it ends just above the input bar.
     */
    private void scrollToComment(int scrollPosition)
    {
        if (listView == null)
        {
            return;
        }
        // Example: bottom 1920, list top 200 and row height 150 give height 1570; with keyboard
        // 800 and bar 120 the offset is 650, so the row spans 850 to 1000, ending where the bar
        // starts (1920 - 800 - 120 = 1000).
        int v = keyBroadHeight + bottomInputView.getMeasuredHeight();
        int offset = height - v;
        
        logBuilder.append("键盘高度：").append(keyBroadHeight).append("，");
        logBuilder.append("bottomView高度：").append(bottomInputView.getMeasuredHeight()).append("，");
        logBuilder.append("偏移offset：").append(offset);
        
        // Writes the measurements gathered since the tap to the log.
        LogUtil.i("qsbk.circle", logBuilder.toString());
        smoothScrollToPositionFromTopWithBugWorkAround(scrollPosition, offset, 400);
    }
    
    /**
     * Scrolls on the main thread after the given delay in milliseconds, and drops the scroll if
     * the fragment was detached meanwhile.
     */
    void smoothScrollToPositionFromTopWithBugWorkAround(final int scrollPosition, final int offset, int delay){
        SchedulerUtils.runInMainDelay(new Runnable()
        {
            @Override
            public void run()
            {
                if (isDetached())
                {   
                    return;
                }
                scrollToWithPosition(scrollPosition, offset);
            }
        }, delay);
    }

    /**
     * Looks up the row through the list's own adapter, so only CircleComment rows react; header
     * and divider rows are ignored.
     */
    protected class OnItemClick implements AdapterView.OnItemClickListener
    {
        public OnItemClick()
        {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int dataIndex, long recorderId)
        {
            VdsAgent.onItemClick(this, parent, v, dataIndex, recorderId);
            Object cmt = parent.getAdapter().getItem(dataIndex);
            if (cmt != null && cmt instanceof CircleComment) //点击了评论
            {
                CircleComment comment = (CircleComment)cmt;
                commentClick(v, comment, dataIndex);
                reply(comment);
            }
        }
    }
    
    @Override
    public void onStop()
    {
        // Closes the input and stops any audio playing in the list when the page leaves the
        // screen.
        if (handleComment != null)
            handleComment.resetInputStatus();
        if (voiceInListView != null)
            voiceInListView.stop();// 停止语音播放
        super.onStop();
    }
    
    @Override
    public void onArticleUpdate(CircleArticle art)
    {
        // Before an article is known, update events are ignored.
        if (article == null)
            return;
        
        // Merges only updates for the same article id.
        if (TextUtils.equals(article.id,art.id)){
            this.article.updateWith(art);
        }
    }

    @Override
    public void onArticleCreate(CircleArticle art)
    {
    }

    @Override
    public void onArticleDelete(CircleArticle art)
    {
        if (article == null)
            return;
        // Deleting the shown article closes this page.
        if (TextUtils.equals(article.id, art.id))
            backPressed();//文章删除,当前页直接销毁。
    }

    @Override
    public void onCommentLike(View root, CircleComment commentData, int position)
    {
        
    }

    @Override
    public void onCommentClick(View v, CircleComment commentData, int position)
    {
        // Taps on null or deleted comments are ignored.
        if(commentData == null || commentData.isDeleted()){
            return;
        }
        commentClick(v, commentData, position);
    }

    @Override
    public void onCommentLongClick(View root, final CircleComment cmt, int position)
    {
        // Users who are not logged in are sent to the login screen.
        if(!QsbkApp.isUserLogin()){
            LoginPermissionClickDelegate.startLoginActivity(getActivity());
        }
        if(cmt == null || cmt.isDeleted()){
            return;
        }
        showMoreActionsDialog(cmt);
    }

    /**
     * Never consumes the back event.
     */
    public boolean onBackPressed()
    {
        return false;
    }

    /**
     * 判断可否向上滚动(YES->scrollUp)
     * */
    public boolean canViewScrollUp()
    {
        return listView != null && Util.canViewScrollUp(listView);
    }

    public void hide()
    {
        // Clears the typed text only while the fragment is attached.
        if (isAdded())
        {
            if (handleComment != null)
                handleComment.clearInputContent();
        }
    }

    /**
     * Stores the flag and applies it to the header if it already exists; getHeadView applies it
     * later otherwise.
     */
    public void setLooskOrigin(boolean isLooksOrigin)
    {
        mLooksOrigin  = isLooksOrigin;
        if (primaryCommentHolder!=null){
            primaryCommentHolder.lookOrigin(mLooksOrigin);
        }
    }
    
    private boolean mLooksOrigin = true;
    
    /**
     * Branches are checked in order (admin, comment author, article author, everyone else), and
     * the first that matches decides the menu.
     */
    private void showMoreActionsDialog(final CircleComment cmt)
    {
        final String[] items;
        // The admin menu offers copy only when the comment has text, which shifts delete between
        // index 0 and index 1.
        if (isCommentCanCopy(cmt))
            items = new String[]{"复制", "删除"};
        else
            items = new String[]{"删除"};
        if (UserInfo.isAdmin(QsbkApp.getLoginUserInfo()))
        {
            BaseListDialog dialog = new BaseListDialog(getActivity());
            dialog.setTitle(cmt.content);
            dialog.setItems(items, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    VdsAgent.onClick(this, dialog, which);
                    switch (which)
                    {
                        case 0:
                            // When copy is not offered, index 0 is "删除", so the label at index 0
                            // decides the action.
                            if ("删除".equals(items[0]))
                            {
                                if (HttpUtils.netIsAvailable())
                                {
                                    dialog.dismiss();
                                    deleteComment(cmt);
                                }
                                else
                                {
                                    ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "未发现可用网络，请稍候再试", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            }
                            else if(!TextUtils.isEmpty(cmt.content))
                            {
                                StringUtils.copyToClipboard(cmt.content, getActivity());
                                ToastAndDialog.makePositiveToast(QsbkApp.mContext, "评论内容已复制到粘贴板").show();
                            }
                            break;
                        case 1:
                            if (HttpUtils.netIsAvailable())
                            {
                                dialog.dismiss();
                                deleteComment(cmt);
                            }
                            else
                            {
                                ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "未发现可用网络，请稍候再试", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                            break;
                        case 2:
                            if (HttpUtils.netIsAvailable())
                            {
                                dialog.dismiss();
                                forbidComment(cmt);
                            }
                            else
                            {
                                ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "未发现可用网络，请稍候再试", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                            dialog.dismiss();
                            break;
                    }
                }
            });
            dialog.show();
        }
        else if (QsbkApp.isUserLogin() && (TextUtils.equals(cmt.user.userId, QsbkApp.getLoginUserInfo().userId) || (isInAudio && cmt.isAudioCommentIsMe())))
        {
            // Comment authors, and in audio articles the owner of an audio comment, get only
            // delete.
            BaseListDialog dialog = new BaseListDialog(getActivity());
            dialog.setTitle(cmt.content);
            dialog.setItems(new String[]{"删除"}, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    VdsAgent.onClick(this, dialog, which);
                    if (HttpUtils.netIsAvailable())
                    {
                        dialog.dismiss();
                        deleteComment(cmt);
                    }
                    else
                    {
                        ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "未发现可用网络，请稍候再试").show();
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        }
        else if (QsbkApp.isUserLogin() && article != null && TextUtils.equals(article.user.userId, QsbkApp.getLoginUserInfo().userId))
        {
            // The article author may report or delete any comment on it.
            BaseListDialog dialog = new BaseListDialog(getActivity());
            dialog.setTitle(cmt.content);
            dialog.setItems(new String[]{"举报", "删除"}, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    VdsAgent.onClick(this, dialog, which);
                    switch (which)
                    {
                        case 0:
                            reportDialog(cmt);
                            dialog.dismiss();
                            break;
                        case 1:
                            if (HttpUtils.netIsAvailable())
                            {
                                dialog.dismiss();
                                deleteComment(cmt);
                            }
                            else
                            {
                                ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "未发现可用网络，请稍候再试").show();
                                dialog.dismiss();
                            }
                            dialog.dismiss();
                            break;
                    }
                }
            });
            dialog.show();
        }
        else
        {
            // Everyone else gets report, plus copy when the comment has text; the label at index 0
            // decides between them.
            final String[] selections;
            if (isCommentCanCopy(cmt))
                selections = new String[]{"复制", "举报"};
            else
                selections = new String[]{"举报"};
            
            BaseListDialog dialog = new BaseListDialog(getActivity());
            dialog.setTitle(cmt.content);
            dialog.setItems(selections, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    VdsAgent.onClick(this, dialog, which);
                    switch (which)
                    {
                        case 0:
                            if ("举报".equals(selections[0]))
                            {
                                reportDialog(cmt);
                                dialog.dismiss();
                            }
                            else if(!TextUtils.isEmpty(cmt.content))
                            {
                                StringUtils.copyToClipboard(cmt.content, getActivity());
                                ToastAndDialog.makePositiveToast(QsbkApp.mContext, "评论内容已复制到粘贴板").show();
                            }
                            break;
                        case 1:
                            reportDialog(cmt);
                            dialog.dismiss();
                            break;
                    }
                }
            });
            dialog.show();
        }
    }
    
    /**
     * A comment can be copied when it is non-null and its content is non-empty.
     */
    private boolean isCommentCanCopy(CircleComment cmt)
    {
        return (cmt != null) && !TextUtils.isEmpty(cmt.content);
    }

    /**
     * Maps the order field to the sort string used in the request URL.
     */
    private String getOrderStr(int order)
    {
        return (order == 2) ? "asc" : "time";
    }

    /**
     * Each tap flips the sort, updates the toggle's icon, colour and label, and reloads from page
     * 1.
     */
    View.OnClickListener mOnOrderClickListener = new View.OnClickListener()
    {
        // Starts true to match order 2; the first tap makes it false, giving order 1 and sort
        // "time".
        private boolean isAsc = true;
        @Override
        public void onClick(View v)
        {
            VdsAgent.onClick(this, v);
            isAsc = !isAsc;
            order = isAsc ? 2 : 1;
            TextView orderTv = (TextView) v;
            orderTv.setCompoundDrawablesWithIntrinsicBounds(CommentDetialDividBean.getOrderDrawable(order), 0, 0, 0);
            orderTv.setTextColor(orderTv.getResources().getColor(CommentDetialDividBean.getOrderColor(order)));
            orderTv.setText(CommentDetialDividBean.getOrderName(order));
            loadFirstPage();
        }
    };
}
