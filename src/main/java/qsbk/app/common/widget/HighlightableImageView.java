/*
 * Animates an image view between a normal and a highlighted look, swapping its drawable state
 * while the icon is invisible. setHighlighted(true) shrinks and fades the icon out, switches the
 * drawable state, then rotates it back in while it grows. showLoading() spins the view, plus an
 * optional combine view, in endless 400 ms turns. setHighlighted(false) only raises
 * needStopLoading; the spin reads that flag on its next repeat, clears the highlight and runs out,
 * and then animateRefreshToNormal hides the icon, swaps the drawable and shows it again. Shared
 * flags track the current phase and gate requests, and the listener hears each phase change.
 */
package qsbk.app.common.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import qsbk.app.R;

/**
 * An {@link AppCompatImageView} that animates between a normal and a highlighted
 * (refreshing) state.
 *
 * The highlighted state is exposed to drawables through the "state_highlighted" attribute.
 */
public class HighlightableImageView extends AppCompatImageView {
    /**
     * Extra drawable state merged into the view's state whenever isHighLight is true.
     */
    private static final int[] HIGHLIGHTABLE_ATTR = {
            R.attr.state_highlighted
    };

    /**
     * Drives the extra drawable state. Both the transition path and showLoading set it to true; it
     * turns false only on a spin repeat after a stop request.
     */
    private boolean isHighLight = false;
    /**
     * True from the first spin frame of showLoading until the refresh-to-normal grow-in ends.
     */
    public boolean isLoading;
    /**
     * Optional second view that showLoading spins alongside this one. It is made non-focusable
     * while spinning, and the reference is set to null when the spin ends, so it must be set again
     * before each showLoading.
     */
    private View combineVew;
    private ObjectAnimator refreshAnimator;
    private ObjectAnimator combineAnimator;
    /**
     * True while the normal-to-refresh transition runs; while it is set, setHighlighted(false)
     * calls are dropped rather than recorded.
     */
    public boolean isNormalToRefresh;
    /**
     * Stop request set by setHighlighted(false). It is read on each spin repeat and cleared once
     * the icon has been hidden in animateRefreshToNormal.
     */
    private boolean needStopLoading;
    private OnStateChangeListener listener;

    public HighlightableImageView(Context context) {
        super(context);
    }

    public HighlightableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighlightableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        if (isHighLight) {
            final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
            // Reserve one extra slot and add the custom highlighted state to it.
            mergeDrawableStates(drawableState, HIGHLIGHTABLE_ATTR);
            return drawableState;
        }
        return super.onCreateDrawableState(extraSpace);
    }

    public boolean isHighlighted() {
        return isHighLight;
    }

    /**
     * Turning the highlight on starts the transition at once. Turning it off is deferred, because
     * only the showLoading spin reads needStopLoading; without a running spin, isHighLight stays
     * true. For example, if the view is highlighted and mid-transition, setHighlighted(false)
     * returns at the second check and records nothing.
     */
    public void setHighlighted(boolean highlight) {
        if (isHighLight == highlight) {
            return;
        }
        if (isHighLight && isNormalToRefresh) {
            return;
        }
        if (highlight) {
            isHighLight = true;
            isNormalToRefresh = true;
            animateNormalToRefresh();
        } else {
            needStopLoading = true;
        }
    }

    public void setCombineView(View view) {
        this.combineVew = view;
    }

    /**
     * Spins this view and any combine view together, 0 to 360 degrees every 400 ms at linear
     * speed, with no end until a stop request arrives. Unlike setHighlighted, it sets the
     * highlight without checking the current state.
     */
    public void showLoading() {
        isHighLight = true;
        refreshDrawableState();
        if (listener != null) {
            listener.onStateChange(true, false);
        }
        refreshAnimator = ObjectAnimator
                .ofFloat(this, View.ROTATION, 0, 360);
        refreshAnimator.setRepeatMode(ObjectAnimator.RESTART);
        refreshAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        AnimatorSet animatorSet = new AnimatorSet();
        if (combineVew != null) {
            combineVew.setFocusable(false);
            combineAnimator = ObjectAnimator.ofFloat(combineVew, View.ROTATION, 0, 360);
            combineAnimator.setRepeatMode(ObjectAnimator.RESTART);
            combineAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            animatorSet.playTogether(refreshAnimator, combineAnimator);
        } else {
            animatorSet.playTogether(refreshAnimator);
        }
        // A duration and interpolator set on the AnimatorSet apply to every child, so both views
        // turn in step.
        animatorSet.setDuration(400);
        animatorSet.setInterpolator(new LinearInterpolator());
        // Only this view's animator carries the listener, so its repeat and end events drive the
        // stop for both views.
        refreshAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isLoading = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                // Finite repeat counts let the spins run out instead of looping; the combine view
                // gets a higher count than this view.
                if (needStopLoading) {
                    isHighLight = false;
                    refreshAnimator.setRepeatCount(1);
                    if (combineAnimator != null) {
                        combineAnimator.setRepeatCount(2);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Starts the return to normal and drops the combine view reference, so the next
                // showLoading spins only this view unless setCombineView is called again.
                super.onAnimationEnd(animation);
                animateRefreshToNormal();
                combineVew = null;
            }
        });
        animatorSet.start();
    }

    /**
     * Fades the icon out over 120 ms while shrinking it to zero over 160 ms. With isHighLight
     * already cleared, it then refreshes the drawable state so the normal drawable is swapped in
     * while the icon is invisible, and grows and fades it back over 260 ms. The end of the grow-in
     * cancels the spin animator and clears isLoading.
     */
    private void animateRefreshToNormal() {
        final ObjectAnimator hideAlpha = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0f);
        hideAlpha.setDuration(120);

        final ObjectAnimator hideScaleX = ObjectAnimator.ofFloat(this, View.SCALE_X, 1, 0);
        hideScaleX.setDuration(160);
        final ObjectAnimator hideScaleY = ObjectAnimator.ofFloat(this, View.SCALE_Y, 1, 0);
        hideScaleY.setDuration(160);

        final AnimatorSet hideIcon = new AnimatorSet();
        hideIcon.playTogether(hideAlpha, hideScaleX, hideScaleY);

        final ObjectAnimator showAlpha = ObjectAnimator.ofFloat(this, View.ALPHA, 0.0f, 1.0f);
        final ObjectAnimator showScaleX = ObjectAnimator.ofFloat(this, View.SCALE_X, 0, 1);
        final ObjectAnimator showScaleY = ObjectAnimator.ofFloat(this, View.SCALE_Y, 0, 1);
        final AnimatorSet showIcon = new AnimatorSet();
        showIcon.setDuration(260);
        showIcon.playTogether(showAlpha, showScaleX, showScaleY);
        showIcon.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // This runs only if setCombineView was called after the spin ended, since the
                // spin's end clears the reference.
                if (combineVew != null) {
                    combineVew.setFocusable(true);
                }
                if (refreshAnimator != null) {
                    refreshAnimator.cancel();
                    refreshAnimator = null;
                }
                isLoading = false;
            }
        });
        hideIcon.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Reported as not highlighted, with animation, once the icon is hidden and before
                // the normal drawable shows.
                if (listener != null) {
                    listener.onStateChange(false, true);
                }
                needStopLoading = false;
                refreshDrawableState();
                showIcon.start();
            }
        });
        hideIcon.start();
    }

    /**
     * Hides the icon as in animateRefreshToNormal, swaps in the highlighted drawable while it is
     * invisible, then rotates it from -360 to 0 over 400 ms. The grow-in starts 40 ms into that
     * rotation, so the icon reappears while turning. The listener hears (true, false) when hiding
     * starts and (true, true) when the rotation ends.
     */
    private void animateNormalToRefresh() {
        final ObjectAnimator hideAlpha = ObjectAnimator
                .ofFloat(this, View.ALPHA, 1.0f, 0.0f);
        hideAlpha.setDuration(120);

        final ObjectAnimator hideScaleX = ObjectAnimator
                .ofFloat(this, View.SCALE_X, 1, 0);
        hideScaleX.setDuration(160);
        final ObjectAnimator hideScaleY = ObjectAnimator
                .ofFloat(this, View.SCALE_Y, 1, 0);
        hideScaleY.setDuration(160);

        final AnimatorSet hideIcon = new AnimatorSet();
        hideIcon.playTogether(hideAlpha, hideScaleX, hideScaleY);

        final ObjectAnimator showAlpha = ObjectAnimator
                .ofFloat(this, View.ALPHA, 0.0f, 1.0f);
        final ObjectAnimator showScaleX = ObjectAnimator.ofFloat(this, View.SCALE_X, 0, 1);
        final ObjectAnimator showScaleY = ObjectAnimator.ofFloat(this, View.SCALE_Y, 0, 1);
        final AnimatorSet showIcon = new AnimatorSet();
        showIcon.setDuration(260);
        showIcon.playTogether(showAlpha, showScaleX, showScaleY);

        final ObjectAnimator rotationAnimator = ObjectAnimator
                .ofFloat(this, View.ROTATION, -360f, 0f);
        rotationAnimator.setDuration(400);
        rotationAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Clearing this lets setHighlighted(false) record stop requests again.
                isNormalToRefresh = false;
                if (listener != null) {
                    listener.onStateChange(true, true);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showIcon.start();
                    }
                }, 40);
            }
        });
        hideIcon.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // isHighLight was set to true before this transition, so the refresh picks up the
                // highlighted state while the icon is invisible.
                refreshDrawableState();
                rotationAnimator.start();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isNormalToRefresh = true;
                if (listener != null) {
                    listener.onStateChange(true, false);
                }
            }
        });
        hideIcon.start();
    }

    /**
     * isHilight gives the state being entered; animation is false when a transition begins and
     * true once its visible change has happened.
     */
    public interface OnStateChangeListener {
        void onStateChange(boolean isHilight, boolean animation);
    }
}
