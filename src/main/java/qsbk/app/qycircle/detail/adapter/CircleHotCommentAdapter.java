/*
 * Builds the hot-comment line from the post's hotComment: the commenter's name and a colon in a
 * link color, an audio tag when there is audio, and then the comment's own content.
 */
package qsbk.app.qycircle.detail.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.model.qycircle.CircleComment;
import qsbk.app.utils.UIHelper;

/**
 * Text of a post's hot comment shown under its card: "name：content", with [语音] or [图片] for
 * what the text cannot show.
 */
public class CircleHotCommentAdapter {

    public static CharSequence getCommentDesc(Context context, CircleArticle article) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        CircleComment comment = article == null ? null : article.hotComment;
        // No post or no hot comment gives an empty builder, never null.
        if (comment == null) {
            return ssb;
        }
        String name = comment.user == null || comment.user.userName == null ? "" : comment.user.userName;
        if (name.length() > 0) {
            ssb.append(name).append("：");
            // The span is set before anything else is appended, so it covers only the name and
            // colon: "Tom" spans 0 to 4. Night theme picks the first color.
            ssb.setSpan(new ForegroundColorSpan(UIHelper.isNightTheme() ? 0xFF4A6A8E : 0xFF4F79A8), 0, ssb.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (comment.hasAudio()) {
            ssb.append("[语音]");
        }
        ssb.append(comment.createContentWithImageSuffix(context));
        return ssb;
    }
}
