/*
 * Submits comments typed into a bottom input bar and reports taps on its buttons.
 * setBottomOperateHepler attaches a listener that reports each button under a short click name.
 * submitComment reads the article from HandleComment, enforces a 140-character limit and builds a
 * local placeholder when a submit listener is set. It then starts a SubmitCommentTask and disables
 * send. On success the input is cleared, the task's fake comment takes the server id, and the
 * article's comment count goes up if it is still current. On failure send is re-enabled. Both
 * callbacks do nothing once the fragment is no longer added. setHandleComment and
 * setBottomOperateHepler must be called before submitComment.
 */
package qsbk.app.common.input;

import android.text.TextUtils;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.QsbkApp;
import qsbk.app.activity.MainActivity;
import qsbk.app.activity.SearchArticleActivity;
import qsbk.app.activity.VideoImmersionActivity2;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.qiushi.SubmitCommentTask;
import qsbk.app.common.input.base.BaseBottomOperateFragment;
import qsbk.app.common.report.ClickReportManager;
import qsbk.app.im.GroupConversationActivity;
import qsbk.app.model.common.ImageInfo;
import qsbk.app.model.common.MediaFormat;
import qsbk.app.model.me.CommentUser;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.Comment;
import qsbk.app.model.qarticle.CommentQiushiImage;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.ToastUtil;

/**
 * 负责处理底部输入按钮的点击事件， 评论提交
 */
public class BottomOperateFragment extends BaseBottomOperateFragment {

    /**
     * Supplies the current article, the reply target and the statistic mode. submitComment
     * dereferences it without a null check.
     */
    private HandleComment handleComment;
    private Article currentArticle;


    /**
     * Optional. When null, submitComment sends a bare Comment and skips the preSubmit, succes and
     * fail notifications.
     */
    private OnCommentSubmitLitener<Comment> onCommentSubmitLitener;

    public BottomOperateFragment(){}

    public void setHandleComment(HandleComment handleComment) {
        this.handleComment = handleComment;
    }

    @Override
    public void setBottomOperateHepler(BottomOperateHelper bottomOperateHepler) {
        super.setBottomOperateHepler(bottomOperateHepler);
        // The listener is replaced each time a helper is set, so only the latest helper reports
        // taps.
        bottomOperateHelper.setOnFunctionButtonListener(new BottomOperateHelper.onFunctionButtOnClickListener() {
            @Override
            public void onEditClick() {
                reportClickEvent("cBox");
            }

            @Override
            public void onWordClick() {
                reportClickEvent("cWords");
            }

            @Override
            public void onGifClick() {
                reportClickEvent("cGif");
            }

            @Override
            public void onEmojiClick() {
                reportClickEvent("cEmoji");
            }

            @Override
            public void onPictureClick() {
                reportClickEvent("cPic");
            }
        });
    }

    public void setCurrentArticle(Article currentArticle) {
        this.currentArticle = currentArticle;
    }

    public void setOnCommentSubmitLitener(OnCommentSubmitLitener<Comment> onCommentSubmitLitener) {
        this.onCommentSubmitLitener = onCommentSubmitLitener;
    }

    @Override
    public void submitComment() {
        // The article is re-read on every submit, which overrides any value given to
        // setCurrentArticle.
        currentArticle = handleComment.getCurArticle();
        if (currentArticle == null) {
            // 已经释放
            return;
        }
        final String content = getSubmitContent();
        // Example: 141 characters shows the toast and sends nothing; empty content is not blocked
        // here.
        if (!TextUtils.isEmpty(content) && content.length() > 140) {
            ToastUtil.Short("输入内容已经超过140个字的长度");
            return;
        }
        final Comment replyCmt = hasReplyCmy();
        final String statisticMode = handleComment.getStatisticMode();
        // A filled placeholder is built only for a listener to display; otherwise the task gets an
        // empty Comment.
        final Comment localComment = onCommentSubmitLitener != null ? getLocalComment() : new Comment();
        if (onCommentSubmitLitener != null)
            onCommentSubmitLitener.preSubmit(localComment, replyCmt);
        bottomOperateHelper.hideDiaplayImage(true);
        // The task receives the at-mentions, the reply target, the picked image and the statistic
        // mode, and the hot GIF, word and picture ids are attached to it below.
        final SubmitCommentTask task = new SubmitCommentTask(localComment, currentArticle, content, ats, false, replyCmt, mCommentImageInfo, statisticMode);
        task.setHotGifIds(bottomOperateHelper.getHotGifIds());
        task.setHotWordIds(bottomOperateHelper.getHotWordIds());
        task.setRecomondPicIds(bottomOperateHelper.getRecomondPicIds());
        task.startComment(new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The server can answer after the fragment has left its activity, so UI work is
                // skipped in that case.
                if (isDetached() || !isAdded()) {
                    return;
                }
                clearInputContent();
                if (onCommentSubmitLitener != null)
                    onCommentSubmitLitener.succes(jsonObject);
                Comment serverComment = Comment.newInstance(jsonObject, currentArticle.id);
                // The id and download info returned by the server are copied onto the task's fake
                // comment.
                task.fakeComment.id = serverComment.id;
                task.fakeComment.copyDownloadInfo(serverComment);
                if (bottomOperateHelper != null) {
                    // 上传图片的时候，要退出图片视图
                    bottomOperateHelper.showOriginView();
                    bottomOperateHelper.clearAllData();
                }
                // The count changes only if HandleComment still points at an article with the same
                // non-empty id as the one submitted; switching articles during the request leaves
                // both counts unchanged.
                if (handleComment != null && handleComment.getCurArticle() != null && !TextUtils.isEmpty(handleComment.getCurArticle().id) && handleComment.getCurArticle().id.equals(task.mArticle.id)) {
                    handleComment.getCurArticle().comment_count++;
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isDetached() || !isAdded()) {
                    return;
                }
                if (onCommentSubmitLitener != null)
                    onCommentSubmitLitener.fail();
                ToastAndDialog.makeNegativeToast(QsbkApp.mContext, msg, 0).show();
                if (bottomOperateHelper != null) {
                    // On failure the attached data is cleared, but the typed text is kept because
                    // clearInputContent is not called, and send is enabled again.
                    bottomOperateHelper.clearAllData();
                    bottomOperateHelper.enableSend(true);
                }
            }
        });
        // Within this method only the failure path turns send back on.
        bottomOperateHelper.enableSend(false);
    }

    /**
     * 上报点击事件
     */
    private void reportClickEvent(String clickName) {
        if (handleComment == null)
            return;
        // Main and search screens report under the current fragment name, and the immersive video
        // screen reports under "immersive"; any other screen reports nothing.
        if (getContext() instanceof MainActivity || getContext() instanceof SearchArticleActivity) {
            ClickReportManager.onReport(handleComment.getCurFragmentName(), handleComment.getCurArticle(), clickName);
        } else if (getContext() instanceof VideoImmersionActivity2) {
            //沉浸式视频
            ClickReportManager.onReport("immersive", handleComment.getCurArticle(), clickName);
        }
    }


    /**
     * Runs after a successful submit to reset the mentions, the edit text and the picked image.
     */
    private void clearInputContent() {
        ats.clear();
        bottomOperateHelper.initEditText();
        mCommentImageInfo = null;
    }

    //取评论
    protected Comment getLocalComment() {
        // When no user is logged in, a Comment with default fields is returned.
        Comment localComment = new Comment();
        if (QsbkApp.isUserLogin()) {
            // 组装成本地评论进行表现
            localComment.id = "SENDING" + System.currentTimeMillis();
            Map<String, String> atInfosMap = new HashMap<>();
            localComment.content = getSubmitContent();
            localComment.liked = false;
            localComment.user = new CommentUser(QsbkApp.getLoginUserInfo());
            // Seconds rather than milliseconds, cast to int.
            localComment.createAt = (int) (System.currentTimeMillis() / 1000);
            localComment.articleId = currentArticle.id;
            if (ats != null) {
                for (GroupConversationActivity.AtInfo info : ats) {
                    localComment.atInfoTexts.add(info);
                }
            }

            // A displayed URL takes priority and is treated as a GIF, and the picked image info is
            // dropped; otherwise the picked image, if any, is used.
            if (bottomOperateHelper != null && !TextUtils.isEmpty(bottomOperateHelper.getCurDisplayUrl())) {
                String url = bottomOperateHelper.getCurDisplayUrl();
                ImageInfo image = new ImageInfo();
                image.bigUrl = url;
                image.url = url;
                image.mediaFormat = MediaFormat.IMAGE_GIF;
                localComment.image = new CommentQiushiImage(image);
                mCommentImageInfo = null;
            } else if (mCommentImageInfo != null) {
                localComment.image = new CommentQiushiImage(mCommentImageInfo);
            }
            // On the user's own anonymous article, the placeholder shows the anonymous user
            // instead of the user's profile.
            if (currentArticle.isMine(QsbkApp.getLoginUserInfo().userId)
                    && currentArticle.anonymous)
                localComment.user = CommentUser.instanceAnonymousUser();
            localComment.reply = handleComment.getReplyCmt();
        }
        return localComment;
    }

    /**
     * Returns null when no HandleComment has been set.
     */
    private Comment hasReplyCmy() {
        // 返回当前回复的评论
        if (handleComment != null) {
            return handleComment.getReplyCmt();
        }

        return null;
    }

    /**
     * A null comment is ignored. Otherwise the hint names the user being answered, and the edit
     * text is focused and given a simulated tap.
     */
    protected void reply(Comment cmt) {
        //回复评论 
        if (cmt != null) {
            EditText editText = bottomOperateHelper.getEditText();
            editText.setHint("回复 " + cmt.user.userName + "：");
            editText.requestFocus();
            editText.performClick();
        }
    }

    /**
     * Works like String.trim, except that leading \001 characters stop the leading trim, while the
     * trailing trim removes every character up to and including space. Example: "\001 a " gives
     * "\001 a". The same instance is returned when nothing is trimmed, and all-space input gives
     * "".
     */
    private String emotionTrim(String str) {
        if (str == null) {
            return null;
        }
        int start = 0;
        int end = str.length() - 1;

        final char[] content = str.toCharArray();

        for (; start <= end && content[start] <= ' ' && content[start] != '\001';
             start++) {
        }
        for (; end >= start && (content[end] <= ' '); end--) {
        }

        if (start == 0 && end == str.length() - 1) {
            return str;
        }

        return new String(content, start, end - start + 1);
    }

}
