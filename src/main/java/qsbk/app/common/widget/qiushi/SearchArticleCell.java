/*
 * Changes the standard article cell for search results. It hides the unlike button, shows a type
 * label for subscription articles and opens single-article media viewers. Content is drawn with an
 * optional topic prefix: an icon plus a highlighted, clickable topic name in front of the text.
 * When the text is ellipsized or longer than the view, it is rebuilt and cut after a fixed line
 * with a tail marker appended. The initContent listeners call withSuffixSpan once the view has a
 * layout, and withSuffixSpan reuses withPrefixSpan to rebuild the same prefix.
 */
package qsbk.app.common.widget.qiushi;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.NewImageViewer;
import qsbk.app.activity.VideoImmersionActivity2;
import qsbk.app.common.widget.BetterLinkMovementMethod;
import qsbk.app.common.widget.ObservableTextView;
import qsbk.app.common.widget.QiushiTopicImageSpan;
import qsbk.app.common.widget.RadiusBackgroundSpan;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.RssArticle;
import qsbk.app.qarticle.subscribe.SubscribeAdapter;
import qsbk.app.qarticle.topic.QiushiTopicActivity;
import qsbk.app.utils.CommonCodeUtils;
import qsbk.app.utils.UIHelper;

public class SearchArticleCell extends ArticleCell {
    private TextView type;
    private FrameLayout typeContainer;

    public SearchArticleCell(Activity activity, String refer, final ListView listView, ArrayList<String> likeArticleIds, String source) {
        super(activity, refer, listView, likeArticleIds, source);
    }

    @Override public void onCreate() {
        super.onCreate();
        type = findViewById(R.id.type);
        typeContainer = findViewById(R.id.type_container);
    }

    @Override protected void initArticleContent(Article article) {
        super.initArticleContent(article);
        // The unlike control is hidden for every search result that has one.
        if (unlikeView != null) {
            unlikeView.setVisibility(View.GONE);
        }
        // Only RssArticle items carry a type, and every other article hides the type label.
        if (article instanceof RssArticle) {
            RssArticle rssArticle = (RssArticle) article;
            initType(rssArticle);
        } else {
            type.setVisibility(View.GONE);
        }
    }

    private void initType(RssArticle rssArticle) {
        if (!TextUtils.isEmpty(rssArticle.type)) {
            // A non-empty type makes the event view INVISIBLE, not GONE, so it keeps its space in
            // the layout.
            eventView.setVisibility(View.INVISIBLE);
        }
        SubscribeAdapter.initType(rssArticle, type, typeContainer);
    }

    @Override protected void initContent(Article article) {
        // Empty content, or content that trims to the literal word "null", hides the text view
        // completely.
        if (TextUtils.isEmpty(article.getContent()) || "null".equals(article.getContent().trim())) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
            content.setTextSize(QsbkApp.getInstance().getCurrentContentTextSize());
            content.setEllipsize(TextUtils.TruncateAt.END);
            // Resets the cut flag for this bind. withSuffixSpan sets it back to true if it
            // truncates.
            setHasCut(false);
            content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override public boolean onLongClick(View v) {
                    // Returning true consumes long presses on the content, so they go no further.
                    return true;
                }
            });

            if (article.qiushiTopic != null) {
                content.setOnTextMoreListener(new ObservableTextView.OnTextMoreListener() {
                    @Override public void onHasEllipsize() {
                        // The listener is cleared before rewriting the text, so truncation runs at
                        // most once per bind.
                        content.setOnTextMoreListener(null);
                        withSuffixSpan(article, true);
                    }

                    @Override public void onTextMore() {
                        content.setOnTextMoreListener(null);
                        withSuffixSpan(article, true);
                    }
                });
                // The string is laid out as a leading space, one character that withPrefixSpan
                // covers with the topic icon at index 1, the topic name from index 2, then two
                // spaces and the body. withPrefixSpan's span offsets depend on this layout.
                String showContent = " 搜" + article.qiushiTopic.content + "  " + article.content;
                withPrefixSpan(content, showContent, article, true);
            } else {
                content.setOnTextMoreListener(new ObservableTextView.OnTextMoreListener() {
                    @Override public void onHasEllipsize() {
                        content.setOnTextMoreListener(null);
                        withSuffixSpan(article, false);
                    }

                    @Override public void onTextMore() {
                        content.setOnTextMoreListener(null);
                        withSuffixSpan(article, false);
                    }
                });
                SpannableStringBuilder span = new SpannableStringBuilder(article.getContent());
                span = CommonCodeUtils.generateColoredTextBuilder(span, _mContext);
                span = CommonCodeUtils.setQiushiLink(span, _mContext);
                content.setText(span);
                content.setMovementMethod(BetterLinkMovementMethod.getInstance());
            }
        }
    }

    @Override protected SpannableStringBuilder withPrefixSpan(TextView textView, CharSequence prefix, final Article article, boolean apply) {
        // end is the index just past the topic name. For a topic "abc", the topic sits at indices
        // 2 to 4 and end is 5, so the styled prefix covers indices 0 to 4.
        final int end = article.qiushiTopic.content.length() + 2;
        // An empty prefix falls back to the view's current text.
        SpannableStringBuilder ssb = new SpannableStringBuilder(TextUtils.isEmpty(prefix) ? textView.getText() : prefix);
        Drawable drawable = _mContext.getResources().getDrawable(R.drawable.ic_topic_prefix);
        QiushiTopicImageSpan imageSpan = new QiushiTopicImageSpan(drawable);
        imageSpan.setSubSize(UIHelper.dip2px(_mContext, 5.0f));
        imageSpan.setmPaint(textView.getPaint(), textView, 0.9f, end);
        // The image span replaces only the character at index 1, which becomes the topic icon.
        ssb.setSpan(imageSpan, 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Styling is applied only when the text runs past the prefix. Otherwise the ranges up to
        // end could go past the text.
        if (ssb.length() > end) {
            // The topic link is skipped when the cell already sits inside the topic screen, so a
            // tap there does not launch the screen again.
            if (!(_mContext instanceof QiushiTopicActivity)) {
                ssb.setSpan(new ClickableSpan() {
                    @Override public void onClick(View widget) {
                        QiushiTopicActivity.Launch(widget.getContext(), article.qiushiTopic);
                    }

                    @Override public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                }, 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Shrinking, the rounded background and bold text cover the whole prefix from index 0.
            // The dark foreground colour starts at 2, so it covers only the topic name.
            ssb.setSpan(new RelativeSizeSpan(0.9f), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            RadiusBackgroundSpan backgroundColorSpan = new RadiusBackgroundSpan(_mContext.getResources().getColor(R.color.yellow_60), _mContext.getResources().getDimensionPixelSize(R.dimen.qb_px_5), 0, end, 0.9f, textView);
            ssb.setSpan(backgroundColorSpan, 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            CommonCodeUtils.setBaosheBold(ssb, 0, end, prefix.subSequence(0, end));

            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(_mContext.getResources().getColor(R.color.black_80_percent_transparent));
            ssb.setSpan(foregroundColorSpan, 2, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb = CommonCodeUtils.generateColoredTextBuilder(ssb, _mContext);
            ssb = CommonCodeUtils.setQiushiLink(ssb, _mContext);
        }
        // When apply is false, the caller gets the styled builder to edit further and the view is
        // left untouched.
        if (apply) {
            textView.setText(ssb);
            textView.setMovementMethod(BetterLinkMovementMethod.getInstance());
        }
        return ssb;
    }

    @Override protected void withSuffixSpan(Article article, boolean invitationTag) {
        // Marks the content as cut, undoing the false set in initContent.
        setHasCut(true);
        SpannableStringBuilder span;
        if (invitationTag) {
            String showContent = " 搜" + article.qiushiTopic.content + "  " + article.content;
            span = withPrefixSpan(content, showContent, article, false);
        } else {
            String showContent = article.content;
            span = new SpannableStringBuilder(showContent);
            span = CommonCodeUtils.generateColoredTextBuilder(span, _mContext);
            span = CommonCodeUtils.setQiushiLink(span, _mContext);
        }

        // Needs a measured view with a layout of at least endLine lines. This holds when it runs
        // from the ellipsize and text-more callbacks.
        int width = content.getMeasuredWidth() - content.getPaddingLeft() - content.getPaddingRight();
        // 第几行将的双击展开标记绘制在
        int endLine = 4;
        if (TextUtils.equals(article.format, "word")) {
            endLine = 9;
        }

        float[] dimingWidth = new float[1];
        TextPaint paint = content.getPaint();
        String dimingText = "..双击展开";
        // breakText fills dimingWidth with the pixel width of the marker text, measured with the
        // view's own paint.
        paint.breakText(dimingText, true, width, dimingWidth);

        float add = dimingWidth[0];
        // By default the cut falls one character before the end of the last kept line.
        int end = content.getLayout().getLineEnd(endLine - 1) - 1;

        // If the marker does not fit after the line, the cut moves left. With width 600, a line
        // width of 550 and a marker width of 120, 670 is more than 600, so the cut moves to the
        // character at x = 480, minus one.
        if (content.getLayout().getLineWidth(endLine - 1) + add > width) {
            int start = content.getLayout().getOffsetForHorizontal(endLine - 1, width - add) - 1;
            end = start;
        }
        span.delete(end, span.length());
        span.append(dimingText);
        int color = UIHelper.isNightTheme() ? _mContext.getResources().getColor(R.color.tertiaryText_night) : _mContext.getResources().getColor(R.color.tertiaryText);
        // The marker is six characters long, so only the appended marker gets the tertiary text
        // colour, picked for night or day theme.
        span.setSpan(new ForegroundColorSpan(color), span.length() - 6, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        content.setText(span);
        content.setMovementMethod(BetterLinkMovementMethod.getInstance());
    }

    @Override public void goToImmersionActivity(final View view, Article a) {
        final ArrayList<Article> articleArrayList = new ArrayList<>();
        articleArrayList.add(a);
        // Passes a one-item list, so the immersive video screen only opens this article.
        VideoImmersionActivity2.lanchFixedVideos(_mContext, articleArrayList, false);
    }

    @Override public void goToImageViewer(final View view, Article item, int index) {
        ArrayList<Article> videoArticles = new ArrayList<Article>();
        videoArticles.add(item);
        // Passes the image layout's visible rect as the starting bounds, and a list holding only
        // this item.
        NewImageViewer.launchLocalList(view.getContext(), qiushiImageLayout.getImageLocations(), new Rect[]{UIHelper.getViewVisibleRect(qiushiImageLayout)}, item, index, videoArticles);
    }
}
