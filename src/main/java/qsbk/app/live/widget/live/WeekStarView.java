/*
 * Provides two independent effects. animateGiftCount bounces this view, more strongly for the
 * anchor. showGiftWeekStarRank creates a hint label once inside the given RelativeLayout, aligned
 * to its bottom, then sets its text and hides it after showTime seconds. Later calls reuse the
 * same label and restart its timer.
 */
package qsbk.app.live.widget.live;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.model.LiveMessage;

/**
 * The week star corner: a bounce when the anchor's week gift count changes, and a hint bubble
 * under the gift count bar for the given seconds.
 */
public class WeekStarView extends FrameLayout {
    /**
     * Created and added on the first hint call. Later calls reuse it inside that first anchorView,
     * even if a different anchorView is passed.
     */
    private TextView mHintView;

    public WeekStarView(Context context) {
        this(context, null);
    }

    public WeekStarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeekStarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void animateGiftCount(boolean isAnchor, LiveMessage message) {
        // Does nothing while this view is not visible. The message is only null-checked, and its
        // contents are not read.
        if (message == null || getVisibility() != View.VISIBLE) {
            return;
        }
        // Scales 1 to 1.3 and back for the anchor, otherwise 1 to 1.15 and back, over 400 ms on
        // both axes.
        float scale = isAnchor ? 1.3f : 1.15f;
        ObjectAnimator.ofFloat(this, "scaleX", 1f, scale, 1f).setDuration(400).start();
        ObjectAnimator.ofFloat(this, "scaleY", 1f, scale, 1f).setDuration(400).start();
    }

    public void showGiftWeekStarRank(RelativeLayout anchorView, String hint, int showTime) {
        if (anchorView == null || TextUtils.isEmpty(hint)) {
            return;
        }
        // The label is built only once. Later calls skip straight to updating its text.
        if (mHintView == null) {
            mHintView = new TextView(getContext());
            mHintView.setTextColor(0xFFFFFFFF);
            mHintView.setBackgroundColor(0xCCFF5A7A);
            mHintView.setPadding(WindowUtils.dp2Px(8), WindowUtils.dp2Px(3), WindowUtils.dp2Px(8), WindowUtils.dp2Px(3));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            anchorView.addView(mHintView, params);
        }
        mHintView.setText(hint);
        mHintView.setVisibility(View.VISIBLE);
        mHintView.removeCallbacks(mHideHint);
        // Shows for at least 1 s: a showTime of 0 or less gives 1000 ms, and 5 gives 5000 ms.
        // Removing the old callback first makes each call restart the timer.
        mHintView.postDelayed(mHideHint, Math.max(1, showTime) * 1000L);
    }

    /**
     * Only hides the label, which stays in the anchor layout for reuse.
     */
    private final Runnable mHideHint = new Runnable() {
        @Override
        public void run() {
            if (mHintView != null) {
                mHintView.setVisibility(View.GONE);
            }
        }
    };
}
