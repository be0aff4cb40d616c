/*
 * Builds in code a centred column with a 64 dp avatar above a white 18 sp level line, hidden until
 * showLevelUp is called. Each call sets the image and text, plays a 400 ms scale-in from 30 %, and
 * restarts a 3 s timer that hides the view again.
 */
package qsbk.app.live.widget.level;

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

/**
 * Level-up toast in the room: the user's avatar and the new level, shown 3 s.
 */
public class LevelUpView extends FrameLayout {
    private final LinearLayout mContent;
    private final SimpleDraweeView mAvatar;
    private final TextView mLevel;

    /**
     * Posted on this view. showLevelUp removes it before posting again, so the latest call decides
     * when the toast disappears.
     */
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };

    public LevelUpView(Context context) {
        this(context, null);
    }

    public LevelUpView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LevelUpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
        mContent.setGravity(Gravity.CENTER_HORIZONTAL);
        int size = WindowUtils.dp2Px(64);
        mAvatar = new SimpleDraweeView(context);
        mContent.addView(mAvatar, new LinearLayout.LayoutParams(size, size));
        mLevel = new TextView(context);
        mLevel.setTextColor(Color.WHITE);
        mLevel.setTextSize(18);
        mContent.addView(mLevel);
        // The column is centred in the frame, so the scale animation grows it from the middle.
        addView(mContent, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Starts hidden. Only showLevelUp makes it visible.
        setVisibility(View.GONE);
    }

    public void showLevelUp(String avatar, int level) {
        mAvatar.setImageURI(avatar);
        // The level number is formatted into the live_level_up_text resource string.
        mLevel.setText(getContext().getString(R.string.live_level_up_text, level));
        setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        // Only the inner column is scaled, so the frame keeps its size and position while the
        // content grows.
        set.playTogether(ObjectAnimator.ofFloat(mContent, "scaleX", 0.3f, 1f), ObjectAnimator.ofFloat(mContent, "scaleY", 0.3f, 1f));
        set.setDuration(400);
        set.start();
        // Cancels any pending hide, so a second level-up within 3 s still gets its full 3 s.
        removeCallbacks(mHideRunnable);
        postDelayed(mHideRunnable, 3000);
    }
}
