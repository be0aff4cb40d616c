/*
 * Queues gift messages whose gift id has a registered BaseLargeAnimation and plays them one at a
 * time. For each, it sets the sender avatar and name in mUserInfoLayout for the animation to
 * position. addGift calls playNext when idle, the animation calls onAnimEnd when done, and
 * onAnimEnd posts playNext for the next message; mPlaying marks whether a sequence is running. The
 * other show methods add short overlay views that remove themselves and ignore the queue.
 * clearAnim removes those too, along with the queue, but keeps mUserInfoLayout.
 */
package qsbk.app.live.widget.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.LinkedList;

import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.animation.BaseLargeAnimation;
import qsbk.app.live.animation.ChangEAnimation;
import qsbk.app.live.animation.ChristmasAnimation;
import qsbk.app.live.animation.EvilAnimation;
import qsbk.app.live.animation.PlaneAnimation;
import qsbk.app.live.animation.RocketAnimation;
import qsbk.app.live.animation.UnknownLiquidAnimation;
import qsbk.app.live.model.LiveGiftMessage;
import qsbk.app.live.ui.helper.LiveMessageListener;

/**
 * Plays the full-screen gift animations one after another, with the sender's avatar and name in
 * mUserInfoLayout, plus the short effects for a gift count milestone and a lucky reward.
 */
public class LargeGiftLayout extends RelativeLayout {
    /**
     * Keyed by gift id cast to int; a later animation with the same id replaces an earlier one.
     */
    private final SparseArray<BaseLargeAnimation> mAnimations = new SparseArray<>();
    private final LinkedList<LiveGiftMessage> mQueue = new LinkedList<>();
    private BaseLargeAnimation mPlaying;
    private LiveMessageListener mListener;
    private String mGiftPath;

    /**
     * Created once in the constructor and reused for every sender. It is kept invisible between
     * animations.
     */
    public RelativeLayout mUserInfoLayout;
    private SimpleDraweeView mUserAvatar;
    private TextView mUserName;

    public LargeGiftLayout(Context context) {
        this(context, null);
    }

    public LargeGiftLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LargeGiftLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        for (BaseLargeAnimation animation : new BaseLargeAnimation[]{new PlaneAnimation(), new RocketAnimation(), new EvilAnimation(),
                new ChristmasAnimation(), new UnknownLiquidAnimation(), new ChangEAnimation()}) {
            mAnimations.put((int) animation.getGiftId(), animation);
        }
        mUserInfoLayout = new RelativeLayout(context);
        mUserInfoLayout.setGravity(Gravity.CENTER_VERTICAL);
        mUserInfoLayout.setVisibility(View.INVISIBLE);
        int avatarSize = WindowUtils.dp2Px(32);
        mUserAvatar = new SimpleDraweeView(context);
        mUserAvatar.setId(View.generateViewId());
        mUserInfoLayout.addView(mUserAvatar, new LayoutParams(avatarSize, avatarSize));
        mUserName = new TextView(context);
        mUserName.setTextColor(Color.WHITE);
        mUserName.setPadding(WindowUtils.dp2Px(6), 0, 0, 0);
        LayoutParams nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameParams.addRule(RIGHT_OF, mUserAvatar.getId());
        nameParams.addRule(CENTER_VERTICAL);
        mUserInfoLayout.addView(mUserName, nameParams);
        addView(mUserInfoLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLiveMessageListener(LiveMessageListener listener) {
        mListener = listener;
    }

    public void setGiftPath(String giftPath) {
        mGiftPath = giftPath;
    }

    public String getGiftPath() {
        return mGiftPath;
    }

    public boolean isSupportLargeAnim(LiveGiftMessage message) {
        // Null messages and ids with no registered animation are rejected; addGift uses the same
        // filter.
        return message != null && mAnimations.get((int) message.getGiftId()) != null;
    }

    public void addGift(LiveGiftMessage message) {
        if (!isSupportLargeAnim(message)) {
            return;
        }
        mQueue.add(message);
        // Playback starts only when idle; otherwise the message is picked up in turn from
        // onAnimEnd.
        if (mPlaying == null) {
            playNext();
        }
    }

    private void playNext() {
        LiveGiftMessage message = mQueue.poll();
        // With no width yet, the polled message is discarded and playback stops until the next
        // addGift.
        if (message == null || getWidth() == 0) {
            mPlaying = null;
            return;
        }
        mPlaying = mAnimations.get((int) message.getGiftId());
        mUserAvatar.setImageURI(message.getUserAvatar());
        String name = message.getUserName();
        // A null name becomes empty, so the previous sender's name never stays on screen.
        mUserName.setText(TextUtils.isEmpty(name) ? "" : name);
        // The animations place the sender info by its laid-out size, so it is sized to this name first.
        mUserInfoLayout.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        mUserInfoLayout.layout(0, 0, mUserInfoLayout.getMeasuredWidth(), mUserInfoLayout.getMeasuredHeight());
        mPlaying.attach(getContext(), this);
        mPlaying.loadAnim(message);
    }

    /**
     * Called by an animation when it has finished, or could not start.
     */
    public void onAnimEnd(BaseLargeAnimation animation) {
        // Callbacks from an animation that is not the current one, including one already dropped
        // by clearAnim, are ignored so they cannot start a second chain.
        if (animation != mPlaying) {
            return;
        }
        // Clearing the translation returns the sender info to the top-left spot where playNext
        // lays it out for the next sender.
        mUserInfoLayout.setVisibility(View.INVISIBLE);
        mUserInfoLayout.setTranslationX(0);
        mUserInfoLayout.setTranslationY(0);
        // Posting defers the next animation until this callback has returned, so it does not start
        // inside the finishing animation's own call.
        post(new Runnable() {
            @Override
            public void run() {
                playNext();
            }
        });
    }

    public void showFullScreenAnimation() {
        final View flash = new View(getContext());
        flash.setBackgroundColor(0x66FFD700);
        addView(flash, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Alpha keyframes 0, 1, 0, 1, 0 over 2 s give two flashes of the translucent gold overlay
        // before it is removed.
        ObjectAnimator animator = ObjectAnimator.ofFloat(flash, "alpha", 0f, 1f, 0f, 1f, 0f);
        animator.setDuration(2000);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(flash);
            }
        });
        animator.start();
    }

    /**
     * The gift icon rises from the sender's gift row and fades out.
     */
    public void showSpecialAnimation(Point fromPoint, long giftId) {
        final SimpleDraweeView icon = new SimpleDraweeView(getContext());
        icon.setImageURI(ConfigInfoUtil.instance().getGiftUrlById(giftId));
        int size = WindowUtils.dp2Px(60);
        LayoutParams params = new LayoutParams(size, size);
        // The icon's bottom edge starts at fromPoint.y. It then rises two icon heights while
        // growing to 1.6 times its size and fading over 1.5 s.
        params.leftMargin = fromPoint.x;
        params.topMargin = fromPoint.y - size;
        addView(icon, params);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(icon, "translationY", 0, -size * 2),
                ObjectAnimator.ofFloat(icon, "scaleX", 1f, 1.6f),
                ObjectAnimator.ofFloat(icon, "scaleY", 1f, 1.6f),
                ObjectAnimator.ofFloat(icon, "alpha", 1f, 0f));
        set.setDuration(1500);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(icon);
            }
        });
        set.start();
    }

    /**
     * The reward amount moves from the gift row to the target point.
     */
    public void showLuckyReward(Point fromPoint, Point toPoint, long giftId, long reward) {
        // A zero or negative reward shows nothing.
        if (reward <= 0) {
            return;
        }
        final TextView text = new TextView(getContext());
        text.setText("+" + reward);
        text.setTextColor(0xFFFFD700);
        text.setTextSize(18);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = fromPoint.x;
        params.topMargin = fromPoint.y;
        addView(text, params);
        AnimatorSet set = new AnimatorSet();
        // Moves by the difference between the two points: going from (100, 800) to (300, 200) is
        // +200 in x and -600 in y. The alpha stays opaque for the first half, then fades.
        set.playTogether(ObjectAnimator.ofFloat(text, "translationX", 0, toPoint.x - fromPoint.x),
                ObjectAnimator.ofFloat(text, "translationY", 0, toPoint.y - fromPoint.y),
                ObjectAnimator.ofFloat(text, "alpha", 1f, 1f, 0f));
        set.setDuration(1200);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(text);
            }
        });
        set.start();
    }

    public void clearAnim() {
        mQueue.clear();
        if (mPlaying != null) {
            // The current animation releases its own resources. Any later onAnimEnd from it is
            // ignored because mPlaying is now null.
            mPlaying.releaseResource();
            mPlaying = null;
        }
        // Iterates backwards because removeViewAt shifts later indices. mUserInfoLayout is skipped
        // because it is created only in the constructor and would not be recreated.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) != mUserInfoLayout) {
                removeViewAt(i);
            }
        }
        mUserInfoLayout.setVisibility(View.INVISIBLE);
    }

    public void releaseResource() {
        clearAnim();
        mListener = null;
    }
}
