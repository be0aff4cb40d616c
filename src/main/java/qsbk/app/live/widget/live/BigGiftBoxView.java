/*
 * Floating big-gift-box widget for a live room. showBigGiftBox takes the latest message, shows how
 * many boxes there are, and counts down until the first box can be opened. From then on it loops a
 * shake animation, and a click sends an open-box message through the activity. A self-rescheduling
 * runnable drops expired boxes every second and re-renders. openBigGiftBox plays a card animation
 * that flies toward the activity's gift button. Four volatile flags coordinate this: enabled gates
 * the shake loop, running and waiting allow only one shake cycle or pending restart, and opening
 * blocks overlapping open animations.
 */
package qsbk.app.live.widget.live;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.Iterator;
import java.util.List;

import qsbk.app.core.utils.DateUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveBigGiftBox;
import qsbk.app.live.model.LiveBigGiftBoxGotMessage;
import qsbk.app.live.model.LiveBigGiftBoxMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.LiveBaseActivity;

public class BigGiftBoxView extends FrameLayout {

    private View mContainer;
    private TextView tvDuration;
    private TextView tvNum;
    private FrameAnimationView mCardBgAnimView;
    private TextView tvCardName;
    private TextView tvCardDesc;
    private SimpleDraweeView ivCardGift;
    private View mCardView;

    private LiveBaseActivity mActivity;

    /**
     * Latest message. The expiry runnable and openBigGiftBox remove boxes from its list, and the
     * click listener reads it when clicked, not when bound.
     */
    private LiveBigGiftBoxMessage mMessage;

    private ValueAnimator mCountDownAnimator;

    private volatile boolean isBoxAnimEnabled = false;
    private volatile boolean isBoxAnimRunning = false;
    private volatile boolean isBoxAnimWaiting = false;
    private volatile boolean isBoxAnimOpening = false;

    public BigGiftBoxView(Context context) {
        super(context);
        init(context);
    }

    public BigGiftBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BigGiftBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public BigGiftBoxView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context c) {
        // The view can only be created with a LiveBaseActivity context; any other context throws
        // ClassCastException here.
        mActivity = (LiveBaseActivity) c;
        View root = LayoutInflater.from(getContext()).inflate(R.layout.live_big_gift_box_view, this);
        mContainer = findViewById(R.id.container_big_gift_box_content);
        tvDuration = root.findViewById(R.id.tv_gift_box_duration);
        tvNum = root.findViewById(R.id.tv_gift_box_num);
        mCardBgAnimView = findViewById(R.id.iv_big_gift_box_frame_anim);
        mCardBgAnimView.setFramesInAssets("live_big_gift_box");
        // The frame animation from the assets folder plays once per open and stays hidden until
        // openBigGiftBox shows it.
        mCardBgAnimView.loop(false);
        mCardBgAnimView.setVisibility(View.GONE);
        mCardView = findViewById(R.id.container_big_gift_box_card);
        // INVISIBLE rather than GONE keeps the card laid out, so openBigGiftBox can read its size
        // and window position.
        mCardView.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(mCardView, View.INVISIBLE);
        tvCardName = findViewById(R.id.tv_gift_box_card_name);
        tvCardDesc = findViewById(R.id.tv_gift_box_card_desc);
        ivCardGift = findViewById(R.id.iv_gift_box_card);
    }

    public void showBigGiftBox(final LiveBigGiftBoxMessage message) {
        // The expiry runnable is started only when the state goes from no first box to having one.
        // It reschedules itself while boxes remain, so posting it again would start a second
        // chain.
        if ((mMessage == null || mMessage.getFirstBigGiftBox() == null) && message.getFirstBigGiftBox() != null) {
            postDelayed(mClearTimeoutBigGiftBoxRunnable, 1000);
        }
        mMessage = message;
        // Cancelling fires the old listener's onAnimationCancel, which sets its isCanceled flag so
        // its end callback does not enable the box.
        if (mCountDownAnimator != null) {
            mCountDownAnimator.cancel();
        }
        final int num = message.getNum();
        if (num > 0) {
            tvNum.setText(String.valueOf(num));
            // A count of 1 hides the badge, while 3 shows "3".
            int numVisibility = num > 1 ? VISIBLE : GONE;
            tvNum.setVisibility(numVisibility);
            VdsAgent.onSetViewVisibility(tvNum, numVisibility);
            mContainer.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(mContainer, VISIBLE);

            // No null check here, so a num above 0 requires the message to have a first box.
            LiveBigGiftBox giftBox = message.getFirstBigGiftBox();
            // Remaining milliseconds. Example: leftSeconds 60 with showTime 15 s ago gives 60000 -
            // 15000 = 45000. showTime must be in milliseconds on the same clock as
            // currentTimeMillis.
            final long duration = giftBox.leftSeconds * 1000L - (System.currentTimeMillis() - giftBox.showTime);
            if (duration > 0) {
                isBoxAnimEnabled = false;
                mContainer.setEnabled(false);

                tvDuration.setText(DateUtil.formatDuration(duration / 1000));

                // Animates from the remaining milliseconds to 0, linearly over the same span, so
                // each animated value is the time still left.
                mCountDownAnimator = ValueAnimator.ofInt((int) duration, 0);
                mCountDownAnimator.setDuration(duration);
                mCountDownAnimator.setInterpolator(new LinearInterpolator());
                mCountDownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (Integer) animation.getAnimatedValue();
                        // Integer division truncates, so 45999 ms shows as 45 s.
                        tvDuration.setText(DateUtil.formatDuration(value / 1000));
                    }
                });
                mCountDownAnimator.addListener(new AnimatorListenerAdapter() {
                    // Each countdown has its own flag, because Android calls onAnimationEnd after
                    // onAnimationCancel as well.
                    boolean isCanceled = false;

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        isCanceled = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!isCanceled) {
                            isBoxAnimEnabled = true;
                            mContainer.setEnabled(true);

                            tvDuration.setText(R.string.live_red_envelopes_single_fold);

                            showBigGiftBoxAnim();
                        }
                    }
                });
                mCountDownAnimator.start();
            } else {
                // The countdown has already run out, so the box becomes openable at once and the
                // shake loop starts.
                isBoxAnimEnabled = true;
                mContainer.setEnabled(true);

                tvDuration.setText(R.string.live_red_envelopes_single_fold);

                showBigGiftBoxAnim();
            }

            // A disabled container does not fire clicks, so taps during the countdown do nothing.
            // The listener is replaced on every call and reads mMessage at click time.
            mContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    LiveBigGiftBox giftBox = mMessage.getFirstBigGiftBox();
                    if (giftBox != null) {
                        // The open request carries the user's origin id and the id of the first
                        // box.
                        mActivity.sendLiveMessageAndRefreshUI(LiveMessage.createOpenBigGiftBoxMessage(mActivity.mUser.getOriginId(), giftBox.id));
                    }
                }
            });
        } else {
            // A count of 0 hides the box and clears the enabled flag, so a pending shake restart
            // sees the flag and does nothing.
            isBoxAnimEnabled = false;
            mContainer.setEnabled(false);

            mContainer.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(mContainer, GONE);
        }
    }

    private void showBigGiftBoxAnim() {
        // Only one cycle runs at a time, none starts during the 1 s pause between cycles, and none
        // starts while the box is not openable.
        if (isBoxAnimRunning || isBoxAnimWaiting || !isBoxAnimEnabled) {
            return;
        }
        isBoxAnimRunning = true;

        final int translationY = WindowUtils.dp2Px(32);

        // The pivot sits at the centre so squash and tilt happen around the middle; before layout,
        // width and height are 0.
        mContainer.setPivotX(mContainer.getWidth() / 2);
        mContainer.setPivotY(mContainer.getHeight() / 2);

        // Each cycle is played in order: squash 100 ms, jump 32 dp with a 6° tilt over 180 ms,
        // untilt 20 ms, drop with a -6° tilt and 0.8 squash over 180 ms, untilt 20 ms, and
        // unsquash 100 ms, 600 ms in all.
        ObjectAnimator upScaleAnimY = ObjectAnimator.ofFloat(mContainer, View.SCALE_Y, 1f, 0.75f);
        upScaleAnimY.setDuration(100);

        ObjectAnimator upRotateAnim = ObjectAnimator.ofFloat(mContainer, View.ROTATION, 0f, 6f);
        ObjectAnimator upTransAnim = ObjectAnimator.ofFloat(mContainer, View.TRANSLATION_Y, 0, -translationY);
        ObjectAnimator upScaleAnimY0 = ObjectAnimator.ofFloat(mContainer, View.SCALE_Y, 0.75f, 1f);

        AnimatorSet upAnimSet = new AnimatorSet();
        upAnimSet.playTogether(upRotateAnim, upTransAnim, upScaleAnimY0);
        upAnimSet.setDuration(180);

        ObjectAnimator upRotateAnim2 = ObjectAnimator.ofFloat(mContainer, View.ROTATION, 6f, 0f);
        upRotateAnim2.setDuration(20);

        ObjectAnimator downRotateAnim = ObjectAnimator.ofFloat(mContainer, View.ROTATION, 0f, -6f);
        ObjectAnimator downTransAnim = ObjectAnimator.ofFloat(mContainer, View.TRANSLATION_Y, -translationY, 0);
        ObjectAnimator downScaleAnimY0 = ObjectAnimator.ofFloat(mContainer, View.SCALE_Y, 1f, 0.8f);

        float downScale = 0.8f;

        AnimatorSet downAnimSet = new AnimatorSet();
        downAnimSet.playTogether(downRotateAnim, downTransAnim, downScaleAnimY0);
        downAnimSet.setDuration(180);

        ObjectAnimator downRotateAnim2 = ObjectAnimator.ofFloat(mContainer, View.ROTATION, -6f, 0f);
        downRotateAnim2.setDuration(20);
        ObjectAnimator downScaleAnim2 = ObjectAnimator.ofFloat(mContainer, View.SCALE_Y, downScale, 1f);
        downScaleAnim2.setDuration(100);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playSequentially(upScaleAnimY, upAnimSet, upRotateAnim2, downAnimSet, downRotateAnim2, downScaleAnim2);
        animSet.start();
        // The listener is added after start, but end callbacks arrive later on the main thread, so
        // it still runs.
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                isBoxAnimRunning = false;
                // The loop continues only while the box is openable. The waiting flag stops
                // showBigGiftBox from starting an extra cycle during the 1 s pause.
                if (isBoxAnimEnabled) {
                    isBoxAnimWaiting = true;
                    postDelayed(mShowBigGiftBoxAnimRunnable, 1000);
                }
            }
        });
    }

    private Runnable mShowBigGiftBoxAnimRunnable = new Runnable() {
        @Override
        public void run() {
            isBoxAnimWaiting = false;
            if (isBoxAnimEnabled) {
                showBigGiftBoxAnim();
            }
        }
    };

    private Runnable mClearTimeoutBigGiftBoxRunnable = new Runnable() {
        @Override
        public void run() {
            // mMessage is assigned right after this runnable is first posted, and the runnable
            // runs 1 s later, so it is set by then.
            List<LiveBigGiftBox> giftBoxList = mMessage.getBigGiftBoxes();
            if (giftBoxList != null) {
                long now = System.currentTimeMillis();
                Iterator<LiveBigGiftBox> iterator = giftBoxList.iterator();
                while (iterator.hasNext()) {
                    LiveBigGiftBox giftBag = iterator.next();
                    long validTime = now - giftBag.showTime;
                    // Example: with validSeconds 300, a box shown 301 s ago gives 301000 >= 300000
                    // and is removed.
                    if (validTime >= giftBag.validSeconds * 1000L) {
                        iterator.remove();
                    }
                }

                if (giftBoxList.size() > 0) {
                    // The chain stops once the list is empty; the next showBigGiftBox that brings
                    // a first box starts it again.
                    postDelayed(this, 1000);
                }
            }
            // Re-renders every tick. This cancels the countdown and restarts it from a freshly
            // computed remaining time, and hides the box when the message's count is 0.
            showBigGiftBox(mMessage);
        }
    };

    public void openBigGiftBox(LiveBigGiftBoxGotMessage gotMessage) {
        // Ignores open replies while a card animation is still playing.
        if (isBoxAnimOpening) {
            return;
        }
        isBoxAnimOpening = true;

        // Disabling stops the shake loop after its current cycle and ignores clicks until a later
        // showBigGiftBox enables the box again.
        isBoxAnimEnabled = false;
        mContainer.setEnabled(false);

        tvDuration.setText(R.string.live_red_envelopes_single_unfold);

        if (mMessage != null) {
            List<LiveBigGiftBox> giftBoxList = mMessage.getBigGiftBoxes();
            if (giftBoxList != null && !giftBoxList.isEmpty()) {
                // Assumes the opened box is the first in the list; an empty list is left as is.
                giftBoxList.remove(0);
            }
        }

        mCardBgAnimView.setVisibility(View.VISIBLE);
        mCardBgAnimView.play();

        mCardView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(mCardView, View.VISIBLE);
        // Alpha starts at 0 so the card does not flash at full size before the appear animation
        // begins.
        mCardView.setAlpha(0f);

        if (gotMessage != null) {
            tvCardDesc.setText(gotMessage.getDesc());
            tvCardName.setText(gotMessage.getName());
            if (!TextUtils.isEmpty(gotMessage.getImage())) {
                ivCardGift.setImageURI(gotMessage.getImage());
            }
        }

        // The card pops to 1.2 while fading in (216 ms), settles to 1 (134 ms), holds (1150 ms),
        // then shrinks and fades while moving toward the gift button (200 ms), 1700 ms in all.
        ObjectAnimator appearScaleAnimX = ObjectAnimator.ofFloat(mCardView, View.SCALE_X, 0, 1.2f);
        ObjectAnimator appearScaleAnimY = ObjectAnimator.ofFloat(mCardView, View.SCALE_Y, 0, 1.2f);
        ObjectAnimator appearAnim = ObjectAnimator.ofFloat(mCardView, View.ALPHA, 0, 1f);

        AnimatorSet appearAnimSet = new AnimatorSet();
        appearAnimSet.playTogether(appearScaleAnimX, appearScaleAnimY, appearAnim);
        appearAnimSet.setDuration(216);

        ObjectAnimator expandScaleAnimX = ObjectAnimator.ofFloat(mCardView, View.SCALE_X, 1.2f, 1f);
        ObjectAnimator expandScaleAnimY = ObjectAnimator.ofFloat(mCardView, View.SCALE_Y, 1.2f, 1f);
        AnimatorSet expandAnimSet = new AnimatorSet();
        expandAnimSet.playTogether(expandScaleAnimX, expandScaleAnimY);
        expandAnimSet.setDuration(134);

        ObjectAnimator showAnim = ObjectAnimator.ofFloat(mCardView, View.ALPHA, 1);
        showAnim.setDuration(1150);

        // The fly-out offset runs from the card's window position to the centre point that the
        // activity reports for its gift button.
        int[] location = new int[2];
        mCardView.getLocationInWindow(location);
        Point targetPoint = mActivity.getGiftBtnCenterPoint();
        int dx = targetPoint.x - location[0];
        int dy = targetPoint.y - location[1];
        if (mCardView.getTag() == null) {
            dx -= mCardView.getWidth() / 2;
            dy -= mCardView.getHeight() / 2;
            mCardView.setTag("init");
        }

        ObjectAnimator disappearTranslationAnimX = ObjectAnimator.ofFloat(mCardView, View.TRANSLATION_X, 0, dx);
        ObjectAnimator disappearTranslationAnimY = ObjectAnimator.ofFloat(mCardView, View.TRANSLATION_Y, 0, dy);
        ObjectAnimator disappearScaleAnimX = ObjectAnimator.ofFloat(mCardView, View.SCALE_X, 1f, 0f);
        ObjectAnimator disappearScaleAnimY = ObjectAnimator.ofFloat(mCardView, View.SCALE_Y, 1f, 0f);
        ObjectAnimator disappearAnim = ObjectAnimator.ofFloat(mCardView, View.ALPHA, 1f, 0f);

        AnimatorSet disappearAnimSet = new AnimatorSet();
        disappearAnimSet.playTogether(disappearTranslationAnimX, disappearTranslationAnimY,
                disappearScaleAnimX, disappearScaleAnimY, disappearAnim);
        disappearAnimSet.setDuration(200);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playSequentially(appearAnimSet, expandAnimSet, showAnim, disappearAnimSet);
        animSet.start();
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Resetting the translation makes the next open start from the card's laid-out
                // position, and clearing the flag allows the next open.
                mCardView.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(mCardView, View.INVISIBLE);
                mCardView.setTranslationX(0);
                mCardView.setTranslationY(0);
                mCardBgAnimView.setVisibility(View.GONE);
                isBoxAnimOpening = false;
            }
        });
    }

    /**
     * Stops pending shake restarts and expiry ticks, disables clicks and removes the child views.
     */
    public void release() {
        mContainer.setEnabled(false);
        removeCallbacks(mShowBigGiftBoxAnimRunnable);
        removeCallbacks(mClearTimeoutBigGiftBoxRunnable);
        removeAllViews();
    }
}
