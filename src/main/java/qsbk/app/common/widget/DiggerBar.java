/*
 * Fills a vertical list with one TextView per friend comment on a post, the commenter's name
 * colored and followed by the comment text. belongTo must first be given the post's id.
 * setDiggersComment hides the bar unless the article's id matches that id.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import qsbk.app.model.qarticle.Comment;
import qsbk.app.model.qarticle.RssArticle;

/**
 * What friends said about a post: one "name: comment" line each, under the post.
 */
public class DiggerBar extends LinearLayout {

    private String mArticleId;

    public DiggerBar(Context context) {
        this(context, null);
    }

    public DiggerBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** The post this bar shows; comments of another post are not shown. */
    public void belongTo(String articleId) {
        mArticleId = articleId;
    }

    public void setDiggersComment(RssArticle article, boolean animate) {
        removeAllViews();
        // A null article or comment list, or an id that differs from the one given to belongTo,
        // leaves the bar empty and hidden. TextUtils.equals makes the comparison null-safe.
        if (article == null || article.friend_comment == null || !TextUtils.equals(mArticleId, article.id)) {
            setVisibility(View.GONE);
            return;
        }
        for (Comment comment : article.friend_comment) {
            // A comment without a user gets an empty name, so the color span below covers nothing.
            String name = comment.user != null ? comment.user.userName : "";
            SpannableStringBuilder line = new SpannableStringBuilder(name).append("：")
                    .append(comment.content == null ? "" : comment.content);
            line.setSpan(new ForegroundColorSpan(0xFF5B8BD9), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextView view = new TextView(getContext());
            view.setText(line);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            addView(view);
        }
        // An empty comment list also leaves the bar hidden.
        setVisibility(getChildCount() > 0 ? View.VISIBLE : View.GONE);
        if (animate && getChildCount() > 0) {
            // Fades in from transparent over 300 ms, only when asked and when there are lines to
            // show.
            setAlpha(0f);
            animate().alpha(1f).setDuration(300).start();
        }
    }
}
