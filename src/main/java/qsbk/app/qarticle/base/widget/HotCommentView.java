/*
 * Renders one comment as a single styled line. The line holds optional leading spaces when the
 * comment is labelled, then the author name and colon in a secondary color that open the author's
 * page, then the text or an image placeholder. @mentions in the line are colored and clickable,
 * and qiushi links are added. Taps on the body, the name, a mention or the thumbnail each go to a
 * different place. Taps on the body, the name and the image all send the same click report with
 * the stored article, so setArticle should run before the user can tap.
 */
package qsbk.app.qarticle.base.widget;

import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import qsbk.app.R;
import qsbk.app.activity.ImageViewer;
import qsbk.app.common.otto.RxBusUtils;
import qsbk.app.common.report.ClickReportManager;
import qsbk.app.common.widget.BetterLinkMovementMethod;
import qsbk.app.common.widget.NoUnderlineClickableSpan;
import qsbk.app.common.widget.text.OnTouchLMoveMentMethodistener;
import qsbk.app.im.GroupConversationActivity;
import qsbk.app.im.IMChatMsgSource;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.me.userhome.UserHomeActivity;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.Comment;
import qsbk.app.qarticle.detail.SingleArticleAdapter;
import qsbk.app.qarticle.subscribe.SubscribeFragment;
import qsbk.app.utils.CommonCodeUtils;
import qsbk.app.utils.UIHelper;

/**
 * 精彩评论
 *
 */
@Deprecated
public class HotCommentView extends RelativeLayout {
    /**
     * Public so callers can reach the text view; every bindComment call replaces its text and its
     * click and touch handlers.
     */
    public TextView commentContent;
    private ImageView commentLabel;
    private ImageView commentImage;
    /**
     * The click handlers read this field when a tap happens, not when the comment is bound, so a
     * later setArticle changes what they report and post.
     */
    private Article article;

    public HotCommentView(Context context) {
        super(context);
        init();
    }

    public HotCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HotCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setArticle(Article article) {
        this.article = article;
    }

    private void init() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_hot_comment, this);
        commentContent = v.findViewById(R.id.hot_comment);
        commentLabel = v.findViewById(R.id.hot_comment_label);
        commentImage = v.findViewById(R.id.hot_comment_img);
    }

    public void bindComment(final Comment comment, final HotCommentContainer.OnCommentContentClickListener listener) {
        // A null comment returns without touching any child, so the views keep whatever the
        // previous bind left.
        if (comment != null) {
            commentContent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tv = (TextView) v;
                    // When the movement method reports that a link span was hit, the tap belongs
                    // to that span, so the whole-comment listener and its report are skipped.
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
            // The label image is shown only for type 1 comments, and the same condition adds the
            // leading spaces below.
            commentLabel.setVisibility(comment.hotCommentType == 1 ? VISIBLE : View.GONE);

            commentLabel.setImageResource(R.drawable.hot_comment_label_new);

            // Every span offset below is shifted by the length of this prefix.
            String lineStart = comment.hotCommentType == 1 ? "             " : "";

            ForegroundColorSpan span = new ForegroundColorSpan(getContext().getResources().getColor(UIHelper.isNightTheme() ? R.color.secondaryText_night : R.color.secondaryText));
            NoUnderlineClickableSpan userClickSpan = new NoUnderlineClickableSpan() {

                @Override
                public void onClick(View widget) {
                    if (comment != null && comment.user != null) {
                        UserHomeActivity.launch(getContext(), comment.user.userId, UserHomeActivity.FANS_ORIGINS[0]);
                        // 点击评论时，上报。
                        ClickReportManager.onReport(SubscribeFragment.class.getSimpleName(), article, "cBottom");
                    }
                }
            };

            String userName = (comment.user != null && !TextUtils.isEmpty(comment.user.userName)) ? comment.user.userName : "匿名用户";
            // The placeholder replaces the text only when the image has a non-empty URL and the
            // text is empty; a comment with both shows its text.
            boolean onlyImage = comment.image != null && !TextUtils.isEmpty(comment.image.getImageUrl()) && TextUtils.isEmpty(comment.content);
            String commentContent = onlyImage ? "[图片]" : comment.content;
            // For example, with no label and user Tom writing hi, the line is "Tom: hi", so the
            // name spans below run from 0 to 4 and cover Tom plus the colon.
            StringBuilder commentText = new StringBuilder(lineStart).append(userName).append(": ").append(commentContent);
            SpannableStringBuilder word = new SpannableStringBuilder(commentText.toString());
            // Mentions are spanned first and the name spans are laid over the prefix afterwards;
            // both use offsets into this same string.
            word = supportAt(comment, commentText.toString(), word);
            // The color is applied even to the anonymous fallback name, but only a real user name
            // gets the click span that opens a profile.
            word.setSpan(span, lineStart.length(), lineStart.length() + userName.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (comment.user != null && !TextUtils.isEmpty(comment.user.userName))
                word.setSpan(userClickSpan, lineStart.length(), lineStart.length() + userName.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            CommonCodeUtils.setQiushiLink(word, this.commentContent.getContext());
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
                    // Pattern.quote makes the name match literally, so a name such as a.b matches
                    // only "a.b"; if compiling still fails, the entry is skipped.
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
                            // The link keeps the mention color set above but draws no underline.
                            ds.setUnderlineText(false);//去掉下划线
                        }
                    }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

        }
        return word;
    }
}
