/*
 * Queues top-rank notices and shows them one at a time in a single label. addProMessage enqueues a
 * message and starts showing only when nothing is showing. showNext then reposts itself every 3 s
 * until the queue is empty, then hides the label and clears mShowing. releaseResource cancels the
 * pending step and drops queued messages.
 */
package qsbk.app.live.widget.live;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedList;

import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.model.LiveProTopMessage;
import qsbk.app.live.ui.helper.LiveMessageListener;

/**
 * Shows the notices of viewers reaching the room's top ranks, each for 3 s.
 */
public class ProTopRankView extends LinearLayout {
    private static final long SHOW_DURATION = 3000;

    /**
     * Handled first in, first out: add appends and poll takes the oldest.
     */
    private final LinkedList<LiveProTopMessage> mQueue = new LinkedList<>();
    private final TextView mTextView;
    private LiveMessageListener mListener;
    /**
     * True from the first message shown until showNext finds the queue empty. This prevents a
     * second posting chain from starting.
     */
    private boolean mShowing;

    private final Runnable mNextRunnable = new Runnable() {
        @Override
        public void run() {
            showNext();
        }
    };

    public ProTopRankView(Context context) {
        this(context, null);
    }

    public ProTopRankView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProTopRankView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextView = new TextView(context);
        mTextView.setTextColor(Color.WHITE);
        // Half-transparent black behind the white text.
        mTextView.setBackgroundColor(0x80000000);
        mTextView.setPadding(WindowUtils.dp2Px(8), WindowUtils.dp2Px(2), WindowUtils.dp2Px(8), WindowUtils.dp2Px(2));
        mTextView.setVisibility(View.GONE);
        addView(mTextView);
    }

    public void setLiveMessageListener(LiveMessageListener listener) {
        mListener = listener;
    }

    public void addProMessage(LiveProTopMessage message) {
        // Null messages and those with an empty description are dropped and never queued.
        if (message == null || TextUtils.isEmpty(message.getDescription())) {
            return;
        }
        mQueue.add(message);
        if (!mShowing) {
            showNext();
        }
    }

    private void showNext() {
        LiveProTopMessage message = mQueue.poll();
        // An empty queue ends the chain, so the next addProMessage starts it again.
        if (message == null) {
            mShowing = false;
            mTextView.setVisibility(View.GONE);
            return;
        }
        mShowing = true;
        mTextView.setText(message.getDescription());
        mTextView.setVisibility(View.VISIBLE);
        // Each message stays for SHOW_DURATION before the next one is polled.
        postDelayed(mNextRunnable, SHOW_DURATION);
    }

    public void releaseResource() {
        // Cancels the pending step so no further message shows, and discards the rest of the
        // queue.
        removeCallbacks(mNextRunnable);
        mQueue.clear();
        mListener = null;
    }
}
