/*
 * Renders one comment as a row with separate avatar, name, like-count, body and thumbnail views,
 * so the author is not packed into the text line. bindComment fills each part from the comment and
 * sets up the clicks: the name opens the author's page, the body calls the container's listener,
 * and the thumbnail opens the image viewer. Those three clicks all send the same report with the
 * stored article, which HotCommentContainer sets on each row before binding. The body holds only
 * the comment text or an image placeholder, with qiushi links added.
 */
package qsbk.app.qarticle.base.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import qsbk.app.R;
import qsbk.app.activity.ImageViewer;
import qsbk.app.common.otto.RxBusUtils;
import qsbk.app.common.report.ClickReportManager;
import qsbk.app.common.widget.BetterLinkMovementMethod;
import qsbk.app.common.widget.VHeadSimpleDrawee;
import qsbk.app.common.widget.text.OnTouchLMoveMentMethodistener;
import qsbk.app.im.GroupConversationActivity;
import qsbk.app.im.IMChatMsgSource;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.me.userhome.UserHomeActivity;
import qsbk.app.model.me.BaseUserInfo;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.Comment;
import qsbk.app.qarticle.detail.SingleArticleAdapter;
import qsbk.app.qarticle.subscribe.SubscribeFragment;
import qsbk.app.utils.CommonCodeUtils;
import qsbk.app.utils.QbImageHelper;
import qsbk.app.utils.UIHelper;

/**
 * 精彩评论
 *
 */
public class HotCommentViewV2 extends ConstraintLayout {
    /**
     * Shows the first non-empty of three user image sources, or the default avatar when the
     * comment has no user.
     */
    private VHeadSimpleDrawee userHeadImage;
    private TextView userNameText;
    private TextView likeCountText;
    public TextView commentContent;
    private ImageView commentLabel;
    private ImageView commentImage;
    /**
     * Every click listener reads this field when the tap happens, so its value at that moment
     * decides what is reported and posted.
     */
    private Article article;

    public HotCommentViewV2(Context context) {
        super(context);
        init();
    }

    public HotCommentViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HotCommentViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setArticle(Article article) {
        this.article = article;
    }

    private void init() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_hot_comment_v2, this);
        userHeadImage = v.findViewById(R.id.hot_comment_userHead);
        userNameText = v.findViewById(R.id.hot_comment_name);
        likeCountText = v.findViewById(R.id.hot_comment_count);
        commentContent = v.findViewById(R.id.hot_comment);
        commentLabel = v.findViewById(R.id.hot_comment_label);
        commentImage = v.findViewById(R.id.hot_comment_img);
    }

    public void bindComment(final Comment comment, final HotCommentContainer.OnCommentContentClickListener listener) {
        // A null comment returns at once, leaving every child view as the previous bind set it.
        if (comment != null) {
            commentContent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tv = (TextView) v;
                    // When the movement method reports that a link span was hit, the tap belongs
                    // to that span, so the container listener and the report are skipped.
                    if (tv.getMovementMethod() instanceof BetterLinkMovementMethod &&
                            ((BetterLinkMovementMethod) tv.getMovementMethod()).isLinkClicked()) {
                        return;
                    }
                    if (listener != null) {
                        listener.onCommentContentClick(comment);
                    }
                    // 点击评论时，上报。
                    ClickReportManager.onReport(SubscribeFragment.class.getSimpleName(), article, "cBottom");
                }
            });
            commentContent.setVisibility(VISIBLE);
            // The label is only shown or hidden here; the body text gets no leading padding for
            // it.
            commentLabel.setVisibility(comment.hotCommentType == 1 ? VISIBLE : View.GONE);

            OnClickListener userClickListener = new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The name view always gets this listener, but with no user it does nothing,
                    // so the anonymous fallback name opens no page.
                    if (comment != null && comment.user != null) {
                        UserHomeActivity.launch(getContext(), comment.user.userId, UserHomeActivity.FANS_ORIGINS[0]);
                        // 点击评论时，上报。
                        ClickReportManager.onReport(SubscribeFragment.class.getSimpleName(), article, "cBottom");
                    }
                }
            };

            userNameText.setOnClickListener(userClickListener);

            String userName = (comment.user != null && !TextUtils.isEmpty(comment.user.userName)) ? comment.user.userName : "匿名用户";
            // With user Tom the name view reads "Tom: "; with no user or an empty name it shows
            // the anonymous placeholder followed by the colon.
            StringBuilder commentText = new StringBuilder(userName).append(": ");
            userNameText.setText(commentText);
            if (comment.user != null) {
                BaseUserInfo user = comment.user;
                String headurl = user.thumbPicUrl;
                // The URL falls back from the thumbnail URL to the medium URL, then to a URL built
                // from userIcon. For example, empty thumbnail and medium URLs with userIcon set
                // use the built URL; if all three are empty, an empty URL goes to the loader along
                // with the default avatar.
                if (TextUtils.isEmpty(headurl)) {
                    headurl = user.mediumPicUrl;
                }
                if (TextUtils.isEmpty(headurl) && !TextUtils.isEmpty(user.userIcon)) {
                    headurl = QbImageHelper.absoluteUrlOfMediumUserIcon(user);
                }
                FrescoImageloader.displayAvatar(userHeadImage, headurl, UIHelper.getDefaultAvatar(), true, 0, UIHelper.dip2px(22));
            } else {
                // With no user, no URL is loaded and the default avatar resource is set directly.
                userHeadImage.setImageResource(UIHelper.getDefaultAvatar());
            }
            // likeCount is appended as it is, so 12 shows as "12 赞" and 0 as "0 赞".
            StringBuilder likeCountBuilder = new StringBuilder().append(comment.likeCount).append(" 赞");
            likeCountText.setText(likeCountBuilder);
            // The placeholder is used only when the image has a non-empty URL and the text is
            // empty; an image with text shows the text.
            boolean onlyImage = comment.image != null && !TextUtils.isEmpty(comment.image.getImageUrl()) && TextUtils.isEmpty(comment.content);
            SpannableStringBuilder word = new SpannableStringBuilder();
            if (onlyImage) {
                word.append("[图片]");
            } else {
                // A comment with no image and no text appends nothing here.
                if (comment.content != null) {
                    word.append(comment.content);
                }
            }


            // Links are added to the body text only; the name and count views carry plain text.
            CommonCodeUtils.setQiushiLink(word, commentContent.getContext());
            this.commentContent.setText(word);
            this.commentContent.setOnTouchListener(new OnTouchLMoveMentMethodistener(word, new BetterLinkMovementMethod()));
            this.commentContent.setLongClickable(false);

            // The thumbnail is shown whenever an image object exists, even if its URL is empty.
            if (comment.image != null) {
                commentImage.setVisibility(View.VISIBLE);
                FrescoImageloader.displayImage(commentImage, comment.image.getImageUrl(), UIHelper.getDefaultImageTileBackground());
                commentImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Before the viewer is launched, the image is stamped with the author and
                        // comment IDs and the article is posted as a sticky event under the
                        // image-viewer tag.
                        if (comment.user != null)
                            comment.image.localUserId = comment.user.userId;
                        comment.image.localSourceId = comment.id;
                        RxBusUtils.postSticky(RxBusUtils.Tag.BUS_EVENT_IMAGEVIEWER_EXTRA_ARTICLE, article);
                        ImageViewer.launch(getContext(), comment.image, UIHelper.getRectOnScreen(commentImage), "browse_media_qs_cmt_hot");
                        // 点击评论时，上报。
                        ClickReportManager.onReport(SubscribeFragment.class.getSimpleName(), article, "cBottom");

                    }
                });
            } else {
                commentImage.setVisibility(View.GONE);
            }
        }
    }

    private SpannableStringBuilder supportAt(final Comment comment, String commentText, SpannableStringBuilder word) {
        if (comment.atInfoTexts != null && comment.atInfoTexts.size() > 0) {
            for (int i = 0; i < comment.atInfoTexts.size(); i++) {
                final GroupConversationActivity.AtInfo atInfo = comment.atInfoTexts.get(i);
                String currentAtText = "@" + atInfo.name;
                Pattern pattern = null;
                Matcher matcher = null;
                try {
                    pattern = Pattern.compile(Pattern.quote(currentAtText));
                    matcher = pattern.matcher(commentText);
                } catch (PatternSyntaxException e) {
                    e.printStackTrace();
                }
                if (matcher == null) {
                    continue;
                }
                while (matcher.find()) {
                    int start = matcher.start(0);
                    int end = matcher.end(0);
                    ForegroundColorSpan atSpan = new ForegroundColorSpan(UIHelper.getTopicLinkColor());
                    word.setSpan(atSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    word.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // If the widget already has a tag, this click only clears the tag and
                            // returns. Otherwise the widget is tagged, with "tag" when the adapter
                            // asks for it and "click" if not, before the profile opens.
                            if (widget.getTag() != null) {
                                widget.setTag(null);
                                return;
                            }
                            if (SingleArticleAdapter.shouldSetTagWhenSetClickSpanForTextView()) {
                                widget.setTag("tag");
                            }
                            if (widget.getTag() == null) {
                                widget.setTag("click");
                            }
                            // The mentioned user's ID and this comment's ID go into the source
                            // passed with the profile launch.
                            IMChatMsgSource srcWhenAtClick = new IMChatMsgSource(2, atInfo.uid,comment.id);
                            UserHomeActivity.launch(getContext(), atInfo.uid, UserHomeActivity.FANS_ORIGINS[0], srcWhenAtClick);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(false);//去掉下划线
                        }
                    }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

        }
        return word;
    }
}
