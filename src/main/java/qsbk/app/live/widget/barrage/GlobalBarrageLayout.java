/*
 * Shows global barrage messages one at a time, each as a single-line text that crosses the view
 * from right to left in eight seconds. addBarrage enqueues a message and starts showNext only when
 * nothing is on screen. The end of each animation removes its text and calls showNext again. The
 * queue therefore drains strictly in order until it is empty, and mShowing returns to false.
 */
package qsbk.app.live.widget.barrage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.LinkedList;

import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.helper.LiveMessageListener;

/**
 * Barrages sent to every room, one at a time across the top; tapping one reports it to the room.
 */
public class GlobalBarrageLayout extends RelativeLayout {
    private static final long DURATION = 8000;

    private final LinkedList<LiveMessage> mQueue = new LinkedList<>();
    /**
     * True from the start of a text until showNext finds the queue empty. It stops addBarrage from
     * starting a second flight alongside the first.
     */
    private boolean mShowing;
    private LiveMessageListener mListener;

    public GlobalBarrageLayout(Context context) {
        this(context, null);
    }

    public GlobalBarrageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GlobalBarrageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLiveMessageListener(LiveMessageListener listener) {
        mListener = listener;
    }

    public void addBarrage(LiveMessage message) {
        if (message == null) {
            return;
        }
        mQueue.add(message);
        if (!mShowing) {
            showNext();
        }
    }

    private void showNext() {
        final LiveMessage message = mQueue.poll();
        if (message == null) {
            mShowing = false;
            return;
        }
        mShowing = true;
        final TextView text = new TextView(getContext());
        text.setSingleLine();
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(0x99FF5A7A);
        text.setPadding(WindowUtils.dp2Px(10), WindowUtils.dp2Px(4), WindowUtils.dp2Px(10), WindowUtils.dp2Px(4));
        String name = message.getUserName();
        // A message without a user name shows only its content, with no leading colon.
        text.setText(name != null ? name + ": " + message.getContent() : message.getContent());
        text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onGlobalBarrageClicked(message);
                }
            }
        });
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Before the first layout the view width is 0, so the screen width is used.
        float width = getWidth() > 0 ? getWidth() : WindowUtils.getScreenWidth();
        // Unlike the three-line layout, the next message waits for the whole flight to end, so
        // texts never share the screen.
        ObjectAnimator animator = ObjectAnimator.ofFloat(text, "translationX", width, -width);
        animator.setDuration(DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removed before showNext so at most one text child exists at a time.
                removeView(text);
                showNext();
            }
        });
        animator.start();
    }

    public void releaseResource() {
        mQueue.clear();
        removeAllViews();
        // Reset so the next addBarrage starts the chain again.
        mShowing = false;
        mListener = null;
    }
}
