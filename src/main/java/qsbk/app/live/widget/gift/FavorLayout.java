/*
 * Spawns heart glyphs at the bottom centre that float up, drift sideways, grow and fade, then
 * remove themselves. addFavor decides how many hearts and which colour, and addHeart builds and
 * animates each one. The child count serves as the number of hearts in flight, capped at
 * MAX_HEARTS.
 */
package qsbk.app.live.widget.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Random;

import qsbk.app.live.ui.helper.LiveMessageListener;

/**
 * Hearts rising from the like button. The colour index picks the heart colour; an effect value
 * above 0 makes bigger hearts.
 */
public class FavorLayout extends RelativeLayout {
    private static final int[] COLORS = {0xFFFF5A7A, 0xFFFF8A3D, 0xFFFFC83D, 0xFF8FD16A, 0xFF3DC8FF,
            0xFF5A7AFF, 0xFFB05AFF, 0xFFFF5AD7, 0xFF5AFFC8, 0xFFFF3D3D};
    private static final int MAX_HEARTS = 30;

    private final Random mRandom = new Random();
    private LiveMessageListener mListener;

    public FavorLayout(Context context) {
        this(context, null);
    }

    public FavorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLiveMessageListener(LiveMessageListener listener) {
        mListener = listener;
    }

    public void addFavor(int color, int count, int effect) {
        // When the listener reports overload or a low-end device, only one heart is shown.
        // Otherwise count is clamped to 1..5, so a count of 0 still gives one heart and 8 gives
        // five.
        int hearts = mListener != null && mListener.isMessageOverloadOrLowDevice() ? 1 : Math.max(1, Math.min(count, 5));
        for (int i = 0; i < hearts && getChildCount() < MAX_HEARTS; i++) {
            // Colour 1 maps to index 0 and the mapping wraps every ten. The second modulo keeps
            // negatives valid: colour 0 gives ((-1 % 10) + 10) % 10 = 9. Hearts start 150 ms
            // apart, but each is added as a child at once, so delayed hearts already count toward
            // the cap.
            addHeart(COLORS[((color - 1) % COLORS.length + COLORS.length) % COLORS.length], effect > 0, i * 150L);
        }
    }

    private void addHeart(int color, boolean big, long delay) {
        final TextView heart = new TextView(getContext());
        heart.setText("\u2665");
        heart.setTextColor(color);
        heart.setTextSize(big ? 36 : 24);
        heart.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        addView(heart, params);
        // Before the first layout the size is 0, so fixed fallbacks of 600 and 200 px keep the
        // motion visible.
        float height = getHeight() > 0 ? getHeight() : 600;
        // The drift is a random amount of up to half the width to either side.
        float drift = (mRandom.nextFloat() - 0.5f) * (getWidth() > 0 ? getWidth() : 200);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(heart, "translationY", 0, -height * 0.9f),
                ObjectAnimator.ofFloat(heart, "translationX", 0, drift),
                ObjectAnimator.ofFloat(heart, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(heart, "scaleX", 0.4f, 1.2f),
                ObjectAnimator.ofFloat(heart, "scaleY", 0.4f, 1.2f));
        // Durations vary between 2500 and 3499 ms so hearts sent together spread out.
        set.setDuration(2500 + mRandom.nextInt(1000));
        set.setStartDelay(delay);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Each heart removes itself when its animation ends, which frees a slot under
                // MAX_HEARTS.
                removeView(heart);
            }
        });
        set.start();
    }

    public void releaseResource() {
        removeAllViews();
        mListener = null;
    }
}
