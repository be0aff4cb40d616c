/*
 * Shows a one-off entry banner in which a user's avatar and formatted name slide in from the right
 * edge, hold, then fade out. Each call to setViewContentAndStartAnim first cancels the running
 * AnimatorSet through releaseResource, so only one banner plays at a time. The end listener
 * returns the row to hidden and fully opaque, so the next banner starts from a clean state.
 */
package qsbk.app.live.widget.family;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveEnterMessage;

/**
 * The family entry effect's content: the member's avatar and name slide in, stay, then fade.
 */
public class FamilyCreatorEnterView extends FrameLayout {
    /**
     * A horizontal row holding the avatar and the name; it is the only view that moves, while this
     * frame stays in place.
     */
    private final LinearLayout mContent;
    private final SimpleDraweeView mAvatar;
    private final TextView mName;
    /**
     * The banner currently playing, or null when none has started or the last one was released.
     */
    private AnimatorSet mAnimator;

    public FamilyCreatorEnterView(Context context) {
        this(context, null);
    }

    public FamilyCreatorEnterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FamilyCreatorEnterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContent = new LinearLayout(context);
        mContent.setGravity(Gravity.CENTER_VERTICAL);
        // The avatar is a 40 dp square; the name follows it with 8 dp of left padding.
        int size = WindowUtils.dp2Px(40);
        mAvatar = new SimpleDraweeView(context);
        mContent.addView(mAvatar, new LinearLayout.LayoutParams(size, size));
        mName = new TextView(context);
        mName.setTextColor(Color.WHITE);
        mName.setPadding(WindowUtils.dp2Px(8), 0, 0, 0);
        mContent.addView(mName);
        // INVISIBLE rather than GONE, so the row is still measured and this frame keeps its height
        // between banners.
        mContent.setVisibility(View.INVISIBLE);
        addView(mContent, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
    }

    public void setViewContentAndStartAnim(LiveEnterMessage message) {
        if (message == null) {
            return;
        }
        // Cancelling the previous set also fires its onAnimationEnd, which hides the row and
        // resets alpha; this has to happen before the row is made visible below, or the old
        // listener could hide the new banner.
        releaseResource();
        mAvatar.setImageURI(message.getUserAvatar());
        mName.setText(getContext().getString(R.string.live_family_enter_text, message.getUserName()));
        mContent.setVisibility(View.VISIBLE);
        // Before the first layout getWidth() is 0, so the slide starts from the screen width
        // instead; in both cases the row begins fully off the right edge.
        float width = getWidth() > 0 ? getWidth() : WindowUtils.getScreenWidth();
        ObjectAnimator in = ObjectAnimator.ofFloat(mContent, "translationX", width, 0);
        in.setDuration(500);
        ObjectAnimator out = ObjectAnimator.ofFloat(mContent, "alpha", 1f, 0f);
        out.setDuration(500);
        // The fade waits 2500 ms after the 500 ms slide ends, so a banner lasts 0.5 + 2.5 + 0.5 =
        // 3.5 s in all.
        out.setStartDelay(2500);
        mAnimator = new AnimatorSet();
        mAnimator.playSequentially(in, out);
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mContent.setVisibility(View.INVISIBLE);
                // The fade leaves alpha at 0; restoring it to 1 keeps the next banner from sliding
                // in transparent.
                mContent.setAlpha(1f);
            }
        });
        mAnimator.start();
    }

    /**
     * Stops any banner and hides the row; safe to call repeatedly, since the animator is nulled
     * after the first cancel.
     */
    public void releaseResource() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        mContent.setVisibility(View.INVISIBLE);
    }
}
