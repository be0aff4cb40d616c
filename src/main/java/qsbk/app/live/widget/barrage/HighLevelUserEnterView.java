/*
 * Plays queued enter messages one by one in a single reused banner that slides in from the right,
 * rests, and slides out to the left. addEnterMessage starts showNext only when idle. Each
 * AnimatorSet end calls showNext, so messages play in order until the queue is empty; then
 * mShowing returns to false and the banner goes invisible. Before each banner, the listener gets
 * onFamilyEnterEffect if the entering user has the family effect.
 */
package qsbk.app.live.widget.barrage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.LinkedList;

import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveEnterMessage;
import qsbk.app.live.model.LiveUser;
import qsbk.app.live.ui.helper.LiveMessageListener;

/**
 * Banner sliding in from the right when a high level user enters; a user with a family entry
 * effect also triggers the family effect.
 */
public class HighLevelUserEnterView extends FrameLayout {
    private final LinkedList<LiveEnterMessage> mQueue = new LinkedList<>();
    private final TextView mTextView;
    /**
     * True from the first banner until showNext finds the queue empty; it stops addEnterMessage
     * from starting a second chain.
     */
    private boolean mShowing;
    private LiveMessageListener mListener;

    public HighLevelUserEnterView(Context context) {
        this(context, null);
    }

    public HighLevelUserEnterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HighLevelUserEnterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextView = new TextView(context);
        mTextView.setSingleLine();
        mTextView.setTextColor(Color.WHITE);
        mTextView.setBackgroundColor(0x99FF8A3D);
        mTextView.setPadding(WindowUtils.dp2Px(10), WindowUtils.dp2Px(4), WindowUtils.dp2Px(10), WindowUtils.dp2Px(4));
        // Invisible rather than gone, so the banner keeps its layout size while idle.
        mTextView.setVisibility(View.INVISIBLE);
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLiveMessageListener(LiveMessageListener listener) {
        mListener = listener;
    }

    public void addEnterMessage(LiveEnterMessage message) {
        if (message == null) {
            return;
        }
        mQueue.add(message);
        if (!mShowing) {
            showNext();
        }
    }

    private void showNext() {
        final LiveEnterMessage message = mQueue.poll();
        if (message == null) {
            mShowing = false;
            mTextView.setVisibility(View.INVISIBLE);
            return;
        }
        mShowing = true;
        LiveUser user = message.getUser();
        // The family effect plays in addition to the banner, not instead of it. It needs a user,
        // the effect flag and a listener.
        if (user != null && user.showFamilyEnterEffect() && mListener != null) {
            mListener.onFamilyEnterEffect(message);
        }
        mTextView.setText(getContext().getString(R.string.live_user_enter_text, message.getUserLevel(), message.getUserName()));
        mTextView.setVisibility(View.VISIBLE);
        // Before the first layout the view width is 0, so the screen width is used.
        float width = getWidth() > 0 ? getWidth() : WindowUtils.getScreenWidth();
        // Timeline per message: 500 ms in, a 2000 ms hold from the out animator's start delay
        // (counted after the in animator ends, because playSequentially runs them in turn), then
        // 500 ms out. That is about 3 s before the next message.
        ObjectAnimator in = ObjectAnimator.ofFloat(mTextView, "translationX", width, 0);
        in.setDuration(500);
        ObjectAnimator out = ObjectAnimator.ofFloat(mTextView, "translationX", 0, -width);
        out.setDuration(500);
        out.setStartDelay(2000);
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(in, out);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showNext();
            }
        });
        set.start();
    }

    /**
     * Clears the queue and the listener. A banner already moving runs to its end; showNext then
     * finds the queue empty and goes idle.
     */
    public void releaseResource() {
        mQueue.clear();
        mListener = null;
    }
}
