/*
 * Shows one comment in detail: the primary comment as a header and its replies paged beneath it in
 * the chosen order. loadMore requests a page from COMMENT_DETAIL. On page 1 it clears the shared
 * comments list, may replace currentComment and puts the "all replies" divider at index 0. The
 * list is then handed to the adapter and mPage advances. The order toggle inside the divider
 * reloads from page 1. After a local send or delete, the divider count is recomputed and the
 * change is posted on the bus so the list fragment can update the parent comment's inline replies.
 */
package qsbk.app.qarticle.detail.slide.comments;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.VideoImmersionActivity2;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.common.otto.RxBusUtils;
import qsbk.app.core.AsyncTask;
import qsbk.app.fragments.PrimaryCommentHolder;
import qsbk.app.model.common.ImageInfo;
import qsbk.app.model.common.MediaFormat;
import qsbk.app.model.me.CommentUser;
import qsbk.app.model.qarticle.Comment;
import qsbk.app.model.qarticle.CommentDetialDividBean;
import qsbk.app.model.qarticle.CommentQiushiImage;
import qsbk.app.qarticle.detail.SingleArticleFragment;
import qsbk.app.utils.SchedulerUtils;
import qsbk.app.utils.ToastAndDialog;

public class TheCommentDetialFrgment extends SingleArticleFragment {
    /**
     * Created lazily by createDividBean and reused; only its title and order change afterwards.
     */
    protected CommentDetialDividBean allcommentDivid;
    /**
     * Next page to request: set to page + 1 after each successful response and back to 1 by
     * loadFirstPage.
     */
    int mPage = 1;
    /**
     * Holds the optional divider at index 0, then Comment entries; this is the list passed to
     * adapter.setNewList.
     */
    protected ArrayList<Object> comments = new ArrayList();


    protected int order = 2;//1是hot ，2 是time
    /**
     * Start time of the last request, used to drop loadMore calls that arrive within 300 ms of it.
     */
    private long lastTime = 0;

    @Override
    protected void tryLoadMore() {
        // Load-more and the initial load both request mPage, so the page fetched depends only on
        // how many responses have arrived.
        loadMore(mPage);
    }

    @Override
    protected void loadArticle() {
        loadMore(mPage);
    }

    @Override
    public void initHeadView(View rootView) {

    }

    @Override
    protected View getHeaderView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_header_comment_detail, null);
        // Stored in the inherited field so initPrimaryCommentInfo and handleRemarkChange can
        // rebind the header later.
        primaryCommentHolder = new PrimaryCommentHolder(view,this);
        primaryCommentHolder.setCurrentArticle(currentArticle);
        primaryCommentHolder.hideLookOrigin(hideLooskOrigin);
        return view;
    }

    @Override
    protected Comment hasReplyCmy(Comment cmt) {
        // A reply with no explicit target goes to the primary comment of this detail page.
        return cmt == null ? currentComment: cmt;
    }

    @Override
    protected void submitFail() {
        super.submitFail();
        // Removes the optimistic placeholder that showLocalComment inserted.
        removeLocalComment(comments);
    }


    @Override
    protected void submitSucc(JSONObject response) {
        super.submitSucc(response);
        updateSize();
        if (currentArticle != null) {
            Comment comment = Comment.newInstance(response, currentArticle.id);
            // Setting reply to the primary comment lets JustCommentFragment find the parent by id
            // and insert this reply into its inline list.
            comment.reply = currentComment;
            RxBusUtils.post(RxBusUtils.Tag.BUS_EVENT_QIUSHI_COMMENT_DETIAL_ADD, comment);
        }
    }

    View.OnClickListener mOnOrderClickListener = new View.OnClickListener() {
        // Starts true to match the initial order 2; each click flips it, with true mapping to 2
        // and false to 1.
        private boolean isOrderTimeAsc = true;

        @Override
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            this.isOrderTimeAsc = !this.isOrderTimeAsc;
            order = this.isOrderTimeAsc ? 2 : 1;
            TextView orderTv = (TextView) v;
            orderTv.setCompoundDrawablesWithIntrinsicBounds(CommentDetialDividBean.getOrderDrawable(order), 0, 0, 0);
            orderTv.setTextColor(orderTv.getResources().getColor(CommentDetialDividBean.getOrderColor(order)));
            orderTv.setText(CommentDetialDividBean.getOrderName(order));
            // Reloads from page 1 in the new order; loadFirstPage keeps the divider so the toggle
            // stays visible while loading.
            loadFirstPage();
        }
    };

    /**
     * 自动更新全部回复
     */
    private void updateSize() {
        List<Object> lists = adapter.getListNew();
        int replyCount = 0;
        // Counts only Comment entries, skipping the divider. Example: divider plus three replies
        // gives "全部回复 3".
        for (int i = lists.size() - 1; i >= 0; i--) {
            if (lists.get(i) instanceof Comment) {
                replyCount++;
            }
        }
        allcommentDivid = createDividBean();
        allcommentDivid.title = "全部回复 " + replyCount;
        // With zero replies the divider is not re-added, though its title is still rewritten.
        if (replyCount > 0) {
            adapter.addDividBeanInDetial(allcommentDivid);
        }
        headAndFootadapter.notifyAdapterDataSetAll();
    }

    /**
     * 获取全部回复的条目
     */
    private CommentDetialDividBean createDividBean() {
        if (allcommentDivid == null) {
            // The title is built from subCommentsCount clamped at 0. currentComment must be
            // non-null on the first call.
            allcommentDivid = new CommentDetialDividBean("全部回复 " + (currentComment.subCommentsCount < 0 ? 0 : currentComment.subCommentsCount), true, mOnOrderClickListener);
        }
        return allcommentDivid;
    }


    @Override
    protected void deleteNormalDone(Comment comment) {
        super.deleteNormalDone(comment);
        updateSize();
        postDelete(comment);
        if (cmtEmptyTipsHelper != null && adapter != null && !adapter.hasCommentsInList()) {
            cmtEmptyTipsHelper.hide();
        }
    }

    private void postDelete(Comment comment) {
        // The copy carries only id and reply; the receiver uses reply.id to find the parent and
        // removes this reply from its subComments.
        Comment c = new Comment();
        c.id = comment.id;
        c.reply = currentComment;
        RxBusUtils.post(RxBusUtils.Tag.BUS_EVENT_QIUSHI_COMMENT_DETIAL_DELETE, c);
    }

    @Override
    protected void deleteOwnerDone(Comment comment) {
        super.deleteOwnerDone(comment);
        updateSize();
        postDelete(comment);
    }

    @Override
    public void handleOnScrollStateChanged(View view, int scrollState) {
        super.handleOnScrollStateChanged(view, scrollState);
    }

    @Override
    protected void handleRemarkChange() {
        super.handleRemarkChange();
        if (isCommentDetial()) {//如果用户是备注的是当前来源的评论，则需要去刷新头部的信息
            primaryCommentHolder.onBind(currentComment);
            headAndFootadapter.notifyAdapterDataSetAll();
        }
    }

    private void initPrimaryCommentInfo() {
        if (primaryCommentHolder != null && currentComment != null) {
            // Guarded because the header holder and currentComment may not exist yet when this
            // runs.
            primaryCommentHolder.onBind(currentComment);
        }
    }

    private boolean checkMainCommentDeleted() {
        return currentComment != null && currentComment.isDeleted();
    }

    @Override
    protected void initWidget() {
        // Cleared before super.initWidget so the base setup sees it as false.
        isChangedSelection = false;
        super.initWidget();
        // Runs later on the main thread, so isAdded is checked again before the footer height is
        // switched to WRAP_CONTENT.
        SchedulerUtils.runInMain(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                if (mFooterView != null && mFooterView.getLayoutParams() != null) {
                    ViewGroup.LayoutParams layoutParams = mFooterView.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mFooterView.setLayoutParams(layoutParams);
                }
            }
        });
        // Both adapters are put into detail mode so they lay out replies for a single comment.
        adapter.setDetial(true);
        if (emotionHelper != null) {
            emotionHelper.setIsActionNeedEnqueue(getContext() instanceof VideoImmersionActivity2);
        }
        if (headAndFootadapter != null) {
            headAndFootadapter.setDetial(true);
        }
    }

    @Override
    protected void showLocalComment() {
        // Only a logged-in user gets an optimistic placeholder; otherwise nothing is shown
        // locally.
        if (QsbkApp.isUserLogin()) {
            Comment comment = new Comment();
            // A temporary id from the prefix and current millis. The entry is kept in localComment
            // so a failed submit can remove it.
            comment.id = "SENDING" + System.currentTimeMillis();
            comment.content = getSubmitContent();
            comment.liked = false;
            comment.user = new CommentUser(QsbkApp.getLoginUserInfo());
            comment.createAt = (int) (System.currentTimeMillis() / 1000);
            // The GIF URL takes precedence over a picked image, and the picked image is cleared in
            // that case.
            if (bottomOperateHelper != null && !TextUtils.isEmpty(bottomOperateHelper.getCurDisplayUrl())) {//动态gif图
                String url = bottomOperateHelper.getCurDisplayUrl();
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.bigUrl = url;
                imageInfo.url = url;
                imageInfo.mediaFormat = MediaFormat.IMAGE_GIF;
                comment.image = new CommentQiushiImage(imageInfo);
                mCommentImageInfo = null;
            } else if (mCommentImageInfo != null) {
                comment.image = new CommentQiushiImage(mCommentImageInfo);
            }
            // When the author of an anonymous article comments on it, the placeholder shows the
            // anonymous user instead of the real one.
            if (currentArticle.isMine(QsbkApp.getLoginUserInfo().userId) && currentArticle.anonymous) {
                comment.user = CommentUser.instanceAnonymousUser();
            }
            // A top-level comment also goes to the host list when the article is the user's own. A
            // reply is attached to replyCmt.subComments, which must be non-null.
            if (replyCmt == null) {
                initVoteInfo();
                adapter.addComment(comment);
                if (QsbkApp.isUserLogin() && currentArticle.isMine(QsbkApp.getLoginUserInfo().userId)) {
                    adapter.addHosterComment(comment);
                }
            } else {
                comment.reply = replyCmt;
                replyCmt.subComments.add(comment);
                adapter.addComment(comment);
            }
            // The article's comment count is raised before the server confirms the comment.
            ++currentArticle.comment_count;
            updateCommentNum(currentArticle);
            localComment = comment;
            headAndFootadapter.notifyAdapterDataSetAll();
        }
    }

    protected void loadMore(final int page) {
        // A deleted primary comment shows the not-exist state and sends no request.
        if (checkMainCommentDeleted()) {
            onArticleNotExist();
            return;
        }
        // An article id is needed from either the comment or the article; currentComment itself
        // must be non-null here.
        if (TextUtils.isEmpty(currentComment.articleId) && currentArticle == null) {
            return;
        }
        // Example: with lastTime at 1000 ms, a call at 1250 returns at once and a call at 1301
        // proceeds. Dropped calls are not retried.
        if (System.currentTimeMillis() - lastTime <= 300) {
            return;
        }
        lastTime = System.currentTimeMillis();
        // The comment's own articleId is preferred over the article's id; the page is formatted as
        // a string and getTopCommentId is appended.
        String url = String.format(Constants.COMMENT_DETAIL, (TextUtils.isEmpty(currentComment.articleId) ? currentArticle.id : currentComment.articleId), currentComment.id, "" + page, CommentDetialDividBean.getOrderType(order)) + getTopCommentId();
        SimpleHttpTask task = new SimpleHttpTask(url, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                // The response may arrive after the fragment has left its activity, so the views
                // are not touched then.
                if (isDetached() || !isAdded()) {
                    return;
                }
                // Page 1 replaces earlier entries, so a refresh or order change does not append to
                // the old list.
                if (page == 1) {
                    comments.clear();
                }
                try {
                    boolean hasMore = response.optBoolean("has_more");
                    if (page == 1) {
                        // A page-1 response may carry a fresh copy of the primary comment, which
                        // replaces currentComment and rebinds the header.
                        JSONObject jcomment = response.optJSONObject("comment");
                        if (jcomment != null) {
                            currentComment = Comment.newInstance(jcomment, currentComment.articleId);
                            adapter.setCommentId(currentComment.id);
                            initPrimaryCommentInfo();
                        }
                    }
                    JSONArray items = response.optJSONArray("items");
                    if (items != null && items.length() > 0) {
                        for (int i = 0; i < items.length(); i++) {
                            Comment comment = Comment.newInstance(items.getJSONObject(i), currentComment.articleId);
                            // Items that Comment.newInstance cannot build are skipped.
                            if (comment != null) {
                                comments.add(comment);
                            }
                        }
                    }
                    if (page == 1) {
                        allcommentDivid = createDividBean();
                        allcommentDivid.title = "全部回复 " + (currentComment.subCommentsCount < 0 ? 0 : currentComment.subCommentsCount);
                        allcommentDivid.setOrder(order);
                        if (isGoCurrentComment) {
                            tryShowKeybroadAndScrollToComment();
                            boolean isCurrentCommentInList = removeCurCommentFromList(comments);
                            if (isCurrentCommentInList) {//当前评论已从列表移除，且未被删除时回复数减一
                                // Example: subCommentsCount 5 with the notified reply removed from
                                // the list gives "全部回复 4", or 5 if that reply is already deleted.
                                int realSubCommentsCount = mCurNotiCommentReplay.isDeleted() ? currentComment.subCommentsCount : (currentComment.subCommentsCount - 1);
                                allcommentDivid.title = "全部回复 " + (currentComment.subCommentsCount < 0 ? 0 : realSubCommentsCount);
                            }
                        }
                        // The divider is inserted only on page 1 and only when replies exist;
                        // later pages append after the existing entries.
                        if (comments.size() > 0) {
                            comments.add(0, allcommentDivid);
                        }
                    }
                    adapter.setNewList(comments);
                    headAndFootadapter.notifyAdapterDataSetAll();
                    mPage = page + 1;
                    recyclerView.setLoadMoreFinished();
                    // When more pages exist the footer keeps its loading text and load-more stays
                    // on; otherwise the footer is emptied and load-more is disabled.
                    if (hasMore) {
                        if (mFooterLoaderLayout != null) {
                            mFooterLoaderLayout.setLoaded("正在加载中，请稍后");
                        }
                        recyclerView.setLoadMoreEnable(true);
                    } else {
                        if (mFooterLoaderLayout != null) {
                            mFooterLoaderLayout.setImgAndTextViewGone();
                        }
                        recyclerView.setLoadMoreEnable(false);
                    }
                    // The footer is hidden when the list has no entries.
                    int visibility = comments.size() > 0 ? View.VISIBLE : View.GONE;
                    mFooterLoaderLayout.setVisibility(visibility);
                    VdsAgent.onSetViewVisibility(mFooterLoaderLayout, visibility);
                    cmtEmptyTipsHelper.hide();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String data) {
                if (isDetached() || !isAdded()) {
                    return;
                }
                if (isDetached()) {
                    return;
                }
                // Codes 40001 and 30001 lead to the not-exist handling: empty tips if the current
                // comment is still valid, otherwise the failure image with the server message. Any
                // other code shows the message as a toast.
                if (code == 40001 || code == 30001) {
                    onArticleNotExist();
                    if (currentComment != null && currentComment.isValid()) {
                        cmtEmptyTipsHelper.show();
                    } else {
                        tipsHelper.set(R.drawable.fail_img, data);
                        tipsHelper.show();
                    }
                } else {
                    ToastAndDialog.makeNegativeToast(getActivity(), data).show();
                }
                if (mFooterLoaderLayout != null) {
                    mFooterLoaderLayout.setImgAndTextViewGone();
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * 从头展示
     */
    private void loadFirstPage() {
        // Restarts paging: clears the list but keeps the divider so the order toggle stays on
        // screen until page 1 arrives.
        this.mPage = 1;
        this.cmtEmptyTipsHelper.hide();
        if (mFooterLoaderLayout != null) {
            mFooterLoaderLayout.setLoading("正在加载");
        }
        comments.clear();
        if (allcommentDivid != null) {
            comments.add(allcommentDivid);
        }
        headAndFootadapter.notifyAdapterDataSetAll();
        loadMore(mPage);
    }

    @Override
    public boolean enableMission() {
        // Missions are disabled on this page.
        return false;
    }

}
