/*
 * Two-choice vote bar: two equally wide text buttons separated by a gap, with a small vs icon
 * centered over the whole view. The constructor builds the three children itself from styled
 * attributes, onMeasure and onLayout place them, and taps go through onClick to an OnVoteListener.
 * A vote counts only when the listener accepts it. leftVoted or rightVoted then select the chosen
 * side, swap in the voted vs icon and block further taps until reset clears the state.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;

/**
 * 圈子投票
 */
public class CircleVoteLayout extends ViewGroup implements View.OnClickListener {
    Drawable mVsOkDrawable;
    int mVoteDivideSize;
    ImageView mVsView;
    TextView mVote1;
    TextView mVote2;
    private final Drawable mVsDrawable;
    /**
     * True after a side has been voted; while set, onClick ignores taps.
     */
    private boolean mIsVoted;
    private boolean mVoteEnable=true;

    public CircleVoteLayout(Context context) {
        this(context, null);
    }

    public CircleVoteLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleVoteLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleVoteLayout, defStyle, 0);
        // Attributes are read by index in the CircleVoteLayout styleable; missing ones fall back
        // to defaults in raw pixels (4px gap, 20px vs icon).
        mVoteDivideSize = array.getDimensionPixelSize(0, 4);
        int vsSize = array.getDimensionPixelSize(5, 20);
        int voteTxtSize = array.getDimensionPixelSize(2, 14);
        // getDimensionPixelSize already converts a set value to pixels, so it is applied as PX;
        // when the attribute is absent the default 14 is applied as SP, giving 14sp.
        int voteTxtUnit = array.hasValue(2) ? TypedValue.COMPLEX_UNIT_PX : TypedValue.COMPLEX_UNIT_SP;
        int voteTxtColor = array.getColor(1, getResources().getColor(R.color.primaryText));
        Drawable vote1Drawable = array.getDrawable(3);
        Drawable vote2Drawable = array.getDrawable(4);
        mVsDrawable = array.getDrawable(6);
        mVsOkDrawable = getContext().getResources().getDrawable(R.drawable.ic_circle_vote_vs_ok);
        array.recycle();

        mVote1 = new QiushiEmotionTextView(context);
        mVote1.setGravity(Gravity.CENTER);
        mVote1.setBackgroundDrawable(vote1Drawable);
        mVote2 = new QiushiEmotionTextView(context);
        mVote2.setGravity(Gravity.CENTER);
        mVote2.setBackgroundDrawable(vote2Drawable);
        mVote1.setTextSize(voteTxtUnit, voteTxtSize);
        mVote2.setTextSize(voteTxtUnit, voteTxtSize);
        mVote1.setTextColor(voteTxtColor);
        mVote2.setTextColor(voteTxtColor);

        mVote1.setOnClickListener(this);
        mVote2.setOnClickListener(this);

        mVsView = new ImageView(context);
        // mIsVoted is still false here, so the icon always starts as the plain vs drawable.
        mVsView.setImageDrawable(mIsVoted ? mVsOkDrawable : mVsDrawable);

        addView(mVote1);
        addView(mVote2);
        addView(mVsView, new LayoutParams(vsSize, vsSize));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each button gets half the width left after the gap, e.g. 300px wide with a 4px gap gives
        // 148px each; with an odd remainder one pixel stays unused at the right.
        int leftV=(MeasureSpec.getSize(widthMeasureSpec) - mVoteDivideSize) / 2;

        // Buttons get an exact width but the parent's height spec unchanged.
        mVote1.measure(
                MeasureSpec.makeMeasureSpec(leftV,
                        MeasureSpec.EXACTLY), heightMeasureSpec);

        mVote2.measure(
                MeasureSpec.makeMeasureSpec(leftV,
                        MeasureSpec.EXACTLY), heightMeasureSpec);

        measureChild(mVsView, widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mVote1.layout(0, 0,
                mVote1.getMeasuredWidth(), mVote1.getMeasuredHeight());

        // The second button starts after the first plus the gap, e.g. 148 + 4 = 152.
        l = mVote1.getMeasuredWidth() + mVoteDivideSize;
        mVote2.layout(l, 0,
                l + mVote2.getMeasuredWidth(), mVote2.getMeasuredHeight());

        // The vs icon is centered on the whole view, so with equal buttons it sits over the gap
        // between them.
        l = (getMeasuredWidth() - mVsView.getMeasuredWidth()) / 2;
        t = (getMeasuredHeight() - mVsView.getMeasuredHeight()) / 2;
        mVsView.layout(l, t, l + mVsView.getMeasuredWidth(), t + mVsView.getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setVoteDesc(String v1, String v2) {
        mVote1.setText(v1);
        mVote2.setText(v2);

        // Only clears the highlight; mIsVoted and the vs icon stay as they are, so reset is needed
        // before a new vote can be taken.
        mVote1.setSelected(false);
        mVote2.setSelected(false);
    }

    public void leftVoted() {
        mIsVoted = true;

        mVote1.setSelected(true);
        mVote2.setSelected(false);

        mVsView.setImageDrawable(mVsOkDrawable);
    }

    public void rightVoted() {
        mIsVoted = true;

        mVote1.setSelected(false);
        mVote2.setSelected(true);

        mVsView.setImageDrawable(mVsOkDrawable);
    }

    public void reset() {
        mIsVoted = false;

        mVote1.setSelected(false);
        mVote2.setSelected(false);

        mVsView.setImageDrawable(mVsDrawable);
    }

    @Override
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        if (mIsVoted || !mVoteEnable) {
            return;
        }

        // With no listener set, taps do nothing and no side is marked.
        if (mOnVoteListener == null) return;

        if (view == mVote1) {
            // A false return leaves the view unvoted, so the user can tap again.
            if (mOnVoteListener.onVote(true)) {
                leftVoted();
            }
        } else if (view == mVote2) {
            if (mOnVoteListener.onVote(false)) {
                rightVoted();
            }
        }
    }

    private OnVoteListener mOnVoteListener;

    public void setOnVoteListener(OnVoteListener lis) {
        mOnVoteListener = lis;
    }

    public void setVoteEnable(boolean enabled){
        mVoteEnable=enabled;
    }

    public static interface OnVoteListener {
        /**
         * @param isV1 是否是v1
         * @return 返回false表示投票未生效
         */
        public boolean onVote(boolean isV1);
    }

}
