/*
 * Queues barrage messages and flies each one across the view, right to left, on one of three
 * stacked lines. addBarrage enqueues a message and calls showNext, which gives queued messages to
 * lines that are neither busy nor removed, lowest line first. A line is busy from the start of its
 * item until half the flight time has passed; it then frees itself and pulls the next message.
 * Each item removes its own view when its animation ends. releaseResource drops the queue, the
 * views and the listener.
 */
package qsbk.app.live.widget.barrage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.LinkedList;

import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.model.LiveBarrageMessage;
import qsbk.app.live.ui.helper.LiveMessageListener;

/**
 * Barrages flying from right to left over the room, on up to three lines; a line takes the next
 * barrage once the previous one has fully entered the screen.
 */
public class BarrageLayout extends RelativeLayout {
    private static final int LINES = 3;
    /**
     * Full flight time in ms; a line reopens after half of it, 3500 ms.
     */
    private static final long DURATION = 7000;

    private final LinkedList<LiveBarrageMessage> mQueue = new LinkedList<>();
    /**
     * Flags per line, indexed 0 to LINES-1. Busy is cleared by a delayed runnable. Removed is only
     * ever set here.
     */
    private final boolean[] mLineBusy = new boolean[LINES];
    private final boolean[] mLineRemoved = new boolean[LINES];
    private LiveMessageListener mListener;

    public BarrageLayout(Context context) {
        this(context, null);
    }

    public BarrageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarrageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLiveMessageListener(LiveMessageListener listener) {
        mListener = listener;
    }

    public void addBarrage(LiveBarrageMessage message) {
        if (message == null) {
            return;
        }
        mQueue.add(message);
        showNext();
    }

    /**
     * Keeps a line free of barrages, e.g. the top line while a game panel covers it.
     */
    public void removeBarrageLine(int line) {
        if (line >= 0 && line < LINES) {
            mLineRemoved[line] = true;
        }
    }

    private void showNext() {
        // Stops when every line has been tried or the queue runs out, so one call can start up to
        // three barrages. Messages that find no free line stay queued.
        for (int line = 0; line < LINES && !mQueue.isEmpty(); line++) {
            if (!mLineBusy[line] && !mLineRemoved[line]) {
                show(line, mQueue.poll());
            }
        }
    }

    private void show(final int line, final LiveBarrageMessage message) {
        mLineBusy[line] = true;
        final LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(LinearLayout.HORIZONTAL);
        int size = WindowUtils.dp2Px(30);
        SimpleDraweeView avatar = new SimpleDraweeView(getContext());
        avatar.setImageURI(message.getUserAvatar());
        item.addView(avatar, new LinearLayout.LayoutParams(size, size));
        TextView text = new TextView(getContext());
        text.setTextColor(Color.WHITE);
        text.setPadding(WindowUtils.dp2Px(6), 0, WindowUtils.dp2Px(10), 0);
        text.setText(message.getUserName() + ": " + message.getContent());
        item.addView(text);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAnimAvatarClick(message.getConvertedUser());
                }
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, size);
        params.topMargin = line * (size + WindowUtils.dp2Px(8));
        addView(item, params);
        // Before the first layout the view width is 0, so the screen width is used instead.
        float width = getWidth() > 0 ? getWidth() : WindowUtils.getScreenWidth();
        item.setTranslationX(width);
        // The item starts at the right edge and ends shifted left by the full width, past the left
        // edge for items no wider than the view.
        ObjectAnimator animator = ObjectAnimator.ofFloat(item, "translationX", width, -width);
        animator.setDuration(DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(item);
            }
        });
        animator.start();
        // When the line frees at 3500 ms, this item has moved from x = width to x = 0. The next
        // item on the line therefore starts one view width behind it, without overlapping.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mLineBusy[line] = false;
                showNext();
            }
        }, DURATION / 2);
    }

    public void releaseResource() {
        mQueue.clear();
        removeAllViews();
        mListener = null;
    }
}
