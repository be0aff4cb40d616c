/*
 * Renders a circle article's text in a TextView. The text starts cut to cutMaxLine lines with a
 * gray "...双击展开" suffix, and each double tap switches between that and the full text, capped at
 * maxLineToScroll lines. CircleContentHelper builds the Spannable: it shortens the text to fit the
 * view's measured width, then colors the first occurrence of the topic and every literal "@name"
 * and makes them tappable to open the topic or the user's home. Span taps and the view's own click
 * share state through the view tag, so a tap a span handled is not also forwarded to the parent
 * card. Touch handling keeps the parent from intercepting gestures while the full text is shown.
 */
package qsbk.app.common.widget.qiuyoucircle;

import android.content.Context;
import android.support.v4.util.Pair;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import qsbk.app.R;
import qsbk.app.common.widget.ObservableTextView;
import qsbk.app.im.GroupConversationActivity;
import qsbk.app.im.IMChatMsgSource;
import qsbk.app.me.userhome.UserHomeActivity;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.qarticle.detail.SingleArticleAdapter;
import qsbk.app.qycircle.detail.CircleTopicActivity;
import qsbk.app.utils.UIHelper;
import qsbk.app.utils.Util;

public class CircleContentView extends ObservableTextView implements ObservableTextView.OnClickEvent, ObservableTextView.OnTextMoreListener {

    /**
     * The article being shown; setCircle compares by reference, so binding the same instance again
     * does not re-render.
     */
    CircleArticle circle;
    /**
     * When true, the topic is still colored but genNormalContent gives it no click span.
     */
    boolean isInCircleTopic;
    /**
     * True while the cut text is shown; it drives the double-tap toggle, the re-cut callbacks and
     * touch interception.
     */
    private boolean isContentCut;

    /**
     * Line cap used when the full text is shown; it stays unlimited unless setToScrollMaxLine is
     * called.
     */
    int maxLineToScroll = Integer.MAX_VALUE;

    /**
     * Line cap for the cut text, 0 until setCutMaxLine is called; onClick forwards taps to the
     * parent only when this is not Integer.MAX_VALUE.
     */
    int cutMaxLine;

    public CircleContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOnTextMoreListener(this);
        this.setOnDoubleClick(this);
        // LinkMovementMethod is what delivers taps to the ClickableSpans built by
        // CircleContentHelper.
        setMovementMethod(new LinkMovementMethod());
    }

    public CircleContentView(Context context) {
        this(context, null);
    }

    public CircleContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only in full-text mode does a down event stop the parent from intercepting, so
                // the expanded text can take the gesture; the up event always hands control back.
                if(!isContentCut){
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setCutMaxLine(int cutMaxLine){
        this.cutMaxLine = cutMaxLine;
    }
    public void setToScrollMaxLine(int maxLine){
        maxLineToScroll = maxLine;
    }

    /**
     * In a list (text cut to a few lines) a tap on the text counts as one on the card around it;
     * a tap that a topic or @ link took (it tags the view) does not.
     */
    @Override
    public void onClick() {
        // Clearing the tag here means only the one tap that a span handled is held back, and the
        // next plain tap is forwarded again.
        if (getTag() != null) {
            setTag(null);
        } else if (cutMaxLine != Integer.MAX_VALUE && getParent() instanceof View) {
            ((View) getParent()).performClick();
        }
    }

    private void showCutContent(){
        if (circle != null){
            setMaxLines(cutMaxLine);
            // Cutting depends on the measured width, which is 0 before measuring; onHasEllipsize
            // and onTextMore re-run this while the cut state holds.
            setText(CircleContentHelper.genCutContent(circle, this, cutMaxLine, isInCircleTopic));
        }

    }

    private void showFullText(){
        // The text-more listener is detached while the full text is set and restored afterwards,
        // so a callback raised by this setText never reaches onTextMore.
        setOnTextMoreListener(null);
        setText(CircleContentHelper.genNormalContent(circle, isInCircleTopic));
        setOnTextMoreListener(this);
    }

    public void setCircle(CircleArticle circle){
        // Only a different instance resets the view to its cut form; rebinding the same article
        // keeps the state the user chose.
        if (this.circle != circle){
            this.circle = circle;
            showCutContent();
            isContentCut = true;
        }
    }

    @Override
    public void onDoubleClick() {
        // Going to full text raises the line cap before setting the text; going back,
        // showCutContent reapplies both the cap and the cut text.
        if (isContentCut){
            isContentCut = false;
            setMaxLines(maxLineToScroll);
            showFullText();
        }else {
            isContentCut = true;
            showCutContent();
        }
    }

    @Override
    public void onHasEllipsize() {
        // Re-cut only in cut mode, so these callbacks never collapse text the user expanded.
        if (isContentCut){
            showCutContent();
        }
    }

    @Override
    public void onTextMore() {
        if(isContentCut) {
            showCutContent();
        }
    }

    public static class CircleContentHelper{

        public static CharSequence genCutContent(CircleArticle circle, TextView tv, int maxLine, boolean isInCircleTopic){
            String text = circle.content;
            // Width left for text: for example, a measured width of 720 with 24 left and 24 right
            // padding gives 672.
            int paddingWidth = tv.getMeasuredWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
            Pair<Boolean, String> ellipseResult = Util.ellipseText(text, tv.getPaint(), paddingWidth, maxLine, "...双击展开");
            // When first is true the code shows second instead of the full content; otherwise the
            // content is used unchanged.
            if (ellipseResult.first){
                text = ellipseResult.second;
            }
            // Topic and @ spans are matched in the shortened text, so a name cut off by the
            // ellipsis gets no span.
            Spannable spannable = genNormalContent(circle, text, isInCircleTopic);
            if (ellipseResult.first){
                // "...双击展开" is 7 characters (3 dots and 4 more), so the range from text.length() -
                // 7 to text.length() covers exactly the suffix, which gets the secondaryText
                // color.
                spannable.setSpan(new ForegroundColorSpan(tv.getResources().getColor(R.color.secondaryText)), text.length() - 7, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannable;
        }

        public static Spannable genNormalContent(final CircleArticle article, boolean isInCircleTopic){
            return genNormalContent(article, article.content, isInCircleTopic);
        }

        public static Spannable genNormalContent(final CircleArticle article, String content, boolean isInCircleTopic){
            String text = content;
            SpannableString spannableString = new SpannableString(text);
            // With no topic and no @ entries, the text is returned without spans.
            if (article.topic != null || (article.atInfoTexts != null && article.atInfoTexts.size() > 0)) {
                int topicStart = -1, topicEnd = -1;

                // Only the first occurrence of the topic text is styled, and a topic that does not
                // appear in content gets no span.
                if (article.topic != null && (topicStart = content.indexOf(article.topic.content)) != -1) {
                    topicEnd = topicStart + article.topic.content.length();
                    if(topicEnd > spannableString.length()){
                        topicEnd = spannableString.length();
                    }
                    //set the color of topic content
                    spannableString.setSpan(new ForegroundColorSpan(UIHelper.getTopicLinkColor()),
                            topicStart, topicEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    if (!isInCircleTopic) {
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                VdsAgent.onClick(this, widget);

                                // A tag equal to "Test" swallows one span tap and is cleared; the
                                // cast requires any tag on this view to be a String.
                                if(widget.getTag() != null && ((String) widget.getTag()).equals("Test")){
                                    widget.setTag(null);
                                    return;
                                }

                                // A tag set here makes the view's onClick clear it instead of
                                // forwarding the tap to the parent card.
                                if (SingleArticleAdapter.shouldSetTagWhenSetClickSpanForTextView()) {
                                    widget.setTag("tag");
                                }

                                CircleTopicActivity.launch(Util.getActivityOrContext(widget), article.topic
                                        , -1);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setUnderlineText(false);
                            }
                        };
                        spannableString.setSpan(clickableSpan, topicStart, topicEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                //@功能
                if(article.atInfoTexts != null && article.atInfoTexts.size() > 0) {
                    for(int i = 0 ; i < article.atInfoTexts.size() ; i++) {
                        final GroupConversationActivity.AtInfo atInfo = article.atInfoTexts.get(i);
                        // Quoting makes the name literal, so a name such as a.b matches only
                        // "@a.b" and not "@axb"; every occurrence gets its own color and click
                        // span.
                        String regex = "@"+atInfo.name;
                        Pattern pattern;
                        Matcher matcher;
                        // If compiling fails, only this name is skipped and the loop goes on with
                        // the next entry.
                        try {
                            // match the user name literally
                            pattern = Pattern.compile(Pattern.quote(regex));
                            matcher = pattern.matcher(content);

                            while (matcher.find()) {
                                int start = matcher.start(0);
                                int end = matcher.end(0);
                                spannableString.setSpan(new ForegroundColorSpan(UIHelper.getTopicLinkColor()),
                                        start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                ClickableSpan clickableSpan = new ClickableSpan() {
                                    @Override
                                    public void onClick(View widget) {
                                        VdsAgent.onClick(this, widget);

                                        if(widget.getTag() != null && ((String) widget.getTag()).equals("Test")){
                                            widget.setTag(null);
                                            return;
                                        }

                                        if (SingleArticleAdapter.shouldSetTagWhenSetClickSpanForTextView()) {
                                            widget.setTag("tag");
                                        }
                                        // Unlike the topic span, an @ tap always leaves a tag, so
                                        // the view's onClick never forwards that tap to the parent
                                        // card.
                                        if (widget.getTag() == null) {
                                            widget.setTag("click");
                                        }

                                        // The source passed to the user's home records the tapped
                                        // uid together with the article id.
                                        IMChatMsgSource source = new IMChatMsgSource(8, atInfo.uid, article.id);
                                        UserHomeActivity.launch(widget.getContext(), atInfo.uid, UserHomeActivity.FANS_ORIGINS[0], source);
                                    }

                                    @Override
                                    public void updateDrawState(TextPaint ds) {
                                        ds.setUnderlineText(false);
                                    }
                                };
                                spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }

                        } catch (PatternSyntaxException e){

                        }

                    }
                }
            }
            return spannableString;
        }

    }
}
