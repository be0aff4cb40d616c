/*
 * Two coloured labels share the width through layout weights that sum to 1. setPoint writes both
 * scores and animates the owner's weight over 300 ms. The animation runs from the current split to
 * the owner's share of the total, clamped to between 0.15 and 0.85. reset returns to 0:0 and an
 * even split without animation, and stop cancels a running animation.
 */
package qsbk.app.live.widget.pk;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import qsbk.app.core.utils.WindowUtils;

/**
 * PK score bar: the two sides' points, with the bar split in proportion to them.
 */
public class PkValueView extends LinearLayout {
    private final TextView mOwnerView;
    private final TextView mOtherView;
    private long mOwnerPoint;
    private long mOtherPoint;
    /**
     * At most one animation runs, because setPoint and reset call stop first.
     */
    private ValueAnimator mAnimator;

    public PkValueView(Context context) {
        this(context, null);
    }

    public PkValueView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PkValueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        mOwnerView = createSide(0xFFFF5A7A, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mOtherView = createSide(0xFF5A7AFF, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        reset();
    }

    private TextView createSide(int color, int gravity) {
        TextView view = new TextView(getContext());
        view.setBackgroundColor(color);
        view.setTextColor(Color.WHITE);
        view.setGravity(gravity);
        view.setPadding(WindowUtils.dp2Px(6), 0, WindowUtils.dp2Px(6), 0);
        // Zero width with a weight gives each side exactly its weight's share of the row.
        addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return view;
    }

    public long getOwnerPoint() {
        return mOwnerPoint;
    }

    public long getOtherPoint() {
        return mOtherPoint;
    }

    public void setPoint(long ownerPoint, long otherPoint) {
        // Read before anything changes, so a new animation starts from the bar's current split,
        // even in the middle of an earlier animation.
        final float fromWeight = ((LayoutParams) mOwnerView.getLayoutParams()).weight;
        mOwnerPoint = ownerPoint;
        mOtherPoint = otherPoint;
        mOwnerView.setText(String.valueOf(ownerPoint));
        mOtherView.setText(String.valueOf(otherPoint));
        long total = ownerPoint + otherPoint;
        // 30 against 10 gives 0.75. 100 against 0 gives 1.0, clamped to 0.85. 0 against 0 gives an
        // even 0.5. Each side keeps at least 15 %.
        final float toWeight = total > 0 ? Math.max(0.15f, Math.min(0.85f, ownerPoint / (float) total)) : 0.5f;
        // Cancels the previous animation so two animators never write the weights at once.
        stop();
        mAnimator = ValueAnimator.ofFloat(fromWeight, toWeight);
        mAnimator.setDuration(300);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setWeights((float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    /**
     * The other side always gets 1 minus the owner weight, so the total stays 1 and requestLayout
     * applies the new split.
     */
    private void setWeights(float ownerWeight) {
        ((LayoutParams) mOwnerView.getLayoutParams()).weight = ownerWeight;
        ((LayoutParams) mOtherView.getLayoutParams()).weight = 1f - ownerWeight;
        requestLayout();
    }

    /**
     * Applied immediately, with no animation.
     */
    public void reset() {
        stop();
        mOwnerPoint = 0;
        mOtherPoint = 0;
        mOwnerView.setText("0");
        mOtherView.setText("0");
        setWeights(0.5f);
    }

    public void stop() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    public void releaseResource() {
        stop();
    }
}
