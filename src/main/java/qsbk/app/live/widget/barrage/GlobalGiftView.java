/*
 * Plays queued global gift announcements one at a time in a single reused TextView, and hides the
 * whole view when the queue is empty. addGlobalGift enqueues an announcement and starts showNext
 * only when there is no animator. When an animation ends on its own, the next entry plays, and a
 * null mAnimator marks the idle state. clearAnim empties the queue and cancels the current
 * animation without moving on to the next.
 */
package qsbk.app.live.widget.barrage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.LinkedList;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveGlobalGiftMessage;

/**
 * Marquee announcing a big gift sent in any room: "A 送给 B 礼物 x N", one after another.
 */
public class GlobalGiftView extends FrameLayout {
    private static final long DURATION = 6000;

    private final LinkedList<LiveGlobalGiftMessage> mQueue = new LinkedList<>();
    /**
     * Non-null exactly while an announcement is playing, so it doubles as the busy flag.
     */
    private ObjectAnimator mAnimator;
    private TextView mTextView;

    public GlobalGiftView(Context context) {
        this(context, null);
    }

    public GlobalGiftView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GlobalGiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextView = new TextView(context);
        mTextView.setSingleLine();
        mTextView.setTextColor(0xFFFFE08A);
        mTextView.setPadding(WindowUtils.dp2Px(10), WindowUtils.dp2Px(3), WindowUtils.dp2Px(10), WindowUtils.dp2Px(3));
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Hidden until the first announcement, so an idle marquee takes no space.
        setVisibility(View.GONE);
    }

    public void addGlobalGift(LiveGlobalGiftMessage message) {
        if (message == null) {
            return;
        }
        mQueue.add(message);
        if (mAnimator == null) {
            showNext();
        }
    }

    private void showNext() {
        LiveGlobalGiftMessage message = mQueue.poll();
        if (message == null) {
            mAnimator = null;
            setVisibility(View.GONE);
            return;
        }
        GiftData gift = ConfigInfoUtil.instance().getGiftDataById(message.getGiftId());
        // A gift id missing from the config still gets announced, with an empty gift name.
        String giftName = gift != null ? gift.getName() : "";
        // The format arguments are the sender's nick, the receiver's nick, the gift name and the
        // count, in that order.
        mTextView.setText(getContext().getString(R.string.live_global_gift_text, message.getFromNick(), message.getToNick(), giftName, message.getGiftCount()));
        setVisibility(View.VISIBLE);
        float width = getWidth() > 0 ? getWidth() : WindowUtils.getScreenWidth();
        mAnimator = ObjectAnimator.ofFloat(mTextView, "translationX", width, -width);
        mAnimator.setDuration(DURATION);
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // Set on cancel because Android also calls onAnimationEnd after onAnimationCancel.
            // Without this flag, clearAnim would still chain to showNext.
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCanceled) {
                    showNext();
                }
            }
        });
        mAnimator.start();
    }

    public void clearAnim() {
        mQueue.clear();
        if (mAnimator != null) {
            mAnimator.cancel();
            // Cleared so a later addGlobalGift sees the idle state and starts showing again.
            mAnimator = null;
        }
        setVisibility(View.GONE);
    }

    public void releaseResource() {
        clearAnim();
    }
}
