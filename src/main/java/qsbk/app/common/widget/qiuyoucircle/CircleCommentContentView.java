/*
 * Renders a comment's text in a text view that folds long content behind a tinted "...双击展开" suffix
 * and toggles it open or closed on a double tap. initContent builds the text from the comment,
 * links it, colours it and hides the view when it is empty. It also registers this view as the
 * text-more listener, so an ellipsize or more-text event triggers withSuffixSpan. withSuffixSpan
 * replaces the text with a version cut to the line limit plus the suffix. The fold flag lives on
 * the CircleComment, so it stays with the comment when the view is reused.
 */
package qsbk.app.common.widget.qiuyoucircle;

import android.content.Context;
import android.support.v4.util.Pair;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;
import qsbk.app.activity.base.BaseArticleListViewFragment;
import qsbk.app.common.widget.BetterLinkMovementMethod;
import qsbk.app.common.widget.ObservableTextView;
import qsbk.app.model.qycircle.CircleComment;
import qsbk.app.utils.CommonCodeUtils;
import qsbk.app.utils.UIHelper;
import qsbk.app.utils.Util;

/**
 * 评论的文本内容View
 */
public class CircleCommentContentView extends ObservableTextView implements ObservableTextView.OnTextMoreListener, ObservableTextView.OnClickEvent {
    CircleComment mCircleComment;
    View.OnClickListener mOnExtraClickListener;
    private boolean mIsDetail;
    private boolean mIsAudio;

    public CircleCommentContentView(Context context) {
        this(context, null);
    }

    public CircleCommentContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleCommentContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Double taps toggle folding; single taps are forwarded to the extra click listener.
        setOnDoubleClick(this);
    }

    @Override
    public void onHasEllipsize() {
        // Clearing the listener before re-setting the text stops the suffix text from firing the
        // callback again.
        setOnTextMoreListener(null);
        withSuffixSpan(mCircleComment);
    }

    @Override
    public void onTextMore() {
        setOnTextMoreListener(null);
        withSuffixSpan(mCircleComment);
    }

    public void setCircleComment(CircleComment circleComment) {
        this.mCircleComment = circleComment;
        // A null comment leaves the previous text in place.
        if (mCircleComment != null) {
            initContent();
        }
    }

    @Override
    public void onDoubleClick() {
        // Requires a bound comment. Unfolding removes the line limit, and folding restores it. The
        // call to initContent re-registers the text-more listener, so the folded text can be
        // ellipsized again.
        if (mCircleComment.isLocalComtentFold) {
            mCircleComment.isLocalComtentFold = false;
            setMaxLines(Integer.MAX_VALUE);
            BaseArticleListViewFragment.isFristDoubleClick();
        } else {
            setMaxLines(getContentMaxLine());
            mCircleComment.isLocalComtentFold = true;
        }
        initContent();
    }

    @Override
    public void onClick() {
        if (mOnExtraClickListener != null) {
            mOnExtraClickListener.onClick(this);
        }

    }

    public void setIsDetail(boolean detail) {
        mIsDetail = detail;
    }

    public void setIsAudio(boolean isAudio) {
        mIsAudio = isAudio;
    }

    private void initContent() {
        // Registered on every render, so each fresh text can report that it overflows.
        setOnTextMoreListener(this);
        SpannableStringBuilder spannable;
        if (mIsDetail) { //评论详情
            // Detail screens use the comment-detail builder with the audio flag; lists use the
            // plain builder.
            spannable = mCircleComment.createContentInCommentDetail(getContext(), "-1",mIsAudio);
        } else {
            spannable = mCircleComment.createContent(getContext());
        }
        // The length is taken before linking, and an empty result hides the whole view.
        int len = spannable.length();
        setText(CommonCodeUtils.setQiushiLink(spannable, getContext()));
        setMovementMethod(BetterLinkMovementMethod.getInstance());
        setTextColor(getContext().getResources().getColor(UIHelper.isNightTheme() ? R.color.primaryText_night : R.color.primaryText));
        if (mCircleComment.isDeleted()) {
            // Deleted comments always use the faded colour, overriding the theme colour above.
            setTextColor(getContext().getResources().getColor(R.color.black_20_percent_transparent));
        }
        int visibility = len == 0 ? View.GONE : View.VISIBLE;
        setVisibility(visibility);
        VdsAgent.onSetViewVisibility(this, visibility);
    }

    protected void withSuffixSpan(CircleComment comment) {
        // Marks the comment folded so a later double tap unfolds it.
        comment.isLocalComtentFold = true;
        CharSequence text = comment.content;
        // Uses the measured width minus padding, so it only gives a real width once the view has
        // been measured.
        int avaiableWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        Pair<Boolean, CharSequence> pair = Util.ellipseText(text.toString(), getPaint(), avaiableWidth, getContentMaxLine(), "...双击展开");
        text = pair.first ? pair.second : text;

        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (pair.first) {
            //"..."+ "双击展开"
            int start = builder.length() - 7;
            start = start < 0 ? 0 : start;
            int end = builder.length();

            int color = UIHelper.isNightTheme()
                    ? getContext().getResources().getColor(R.color.tertiaryText_night)
                    : getContext().getResources().getColor(R.color.tertiaryText);
            builder.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(CommonCodeUtils.setQiushiLink(builder, getContext()));
        setMovementMethod(BetterLinkMovementMethod.getInstance());
    }

    private int getContentMaxLine() {
        // Plain text comments get 9 lines. Audio comments, or comments with an image, get 4 lines,
        // leaving room for the media.
        return (!mIsAudio && (mCircleComment == null || !mCircleComment.hasImage())) ? 9 : 4;
    }

    public void setOnExtraClickListener(View.OnClickListener listener) {
        mOnExtraClickListener = listener;
    }
}
