/*
 * Turns raw touches on the live room into one of three drags. A swipe starting at the left edge
 * slides the whole window away to close the room, a horizontal drag pans a scroll view by up to
 * one screen either way, and a vertical drag previews and then switches to the neighbouring live
 * room. onTouch picks the gesture once per touch, on the first move past 10 px, and stores it in
 * direction. It then moves views on each move, and on release calls scrollTo to animate them to a
 * settled position. The animator callbacks finish the gesture by closing the activity, switching
 * the room or restoring overlays, and then put direction back to NONE.
 */
package qsbk.app.live.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.ui.LivePushActivity;
import qsbk.app.live.ui.helper.LiveHelper;
import qsbk.app.live.widget.gift.LargeGiftLayout;

public class LiveTouchPresenter extends LivePresenter implements View.OnTouchListener {

    private static final String TAG = LiveTouchPresenter.class.getSimpleName();

    /**
     * Values of direction. NONE means the touch is not yet classified, UNKNOWN means it moves
     * nothing, and the other three pick which view follows the finger.
     */
    public static final int NONE = -1;
    public static final int UNKNOWN = 0;
    public static final int EDGE_SLIDE = 1;
    public static final int HORIZONTAL = 2;
    public static final int VERTICAL = 3;

    /**
     * Where the current touch went down, in raw screen coordinates; the gesture is classified and
     * released by its distance from this point.
     */
    private int downX;
    private int downY;
    /**
     * Position of the previous event; each move scrolls by the difference from it. Both are set to
     * 0 on release, and ACTION_MOVE treats 0,0 as no down seen and restarts from the current
     * point.
     */
    private int lastY;
    private int lastX;
    /**
     * Per-move deltas, moveX - lastX and moveY - lastY; the locals of the same names in onTouch
     * hold the distance from the down point instead.
     */
    private int offsetX, offsetY;
    private int direction = -1;
    /**
     * Null until a vertical drag picks a side. A change of side reloads the preview, and the field
     * is cleared after each vertical release animation.
     */
    private Boolean verticalUp = null;
    public int mScreenWidth = WindowUtils.getScreenWidth();
    public int mScreenHeight = WindowUtils.getScreenExactHeight();
    private CommonVideo mSwitchLive;
    /**
     * Width of the left-edge zone where a down starts an edge slide.
     */
    private int triggerDistance = WindowUtils.dp2Px(20);
    private boolean isEdgeSlideClosed = false;
    private ViewGroup mRootView = findViewById(android.R.id.content);
    private View mContainer = findViewById(R.id.container);
    private FrameLayout mScrollView = mActivity.mScrollView;
    /**
     * Preview of the neighbouring room, inflated on the first vertical drag and added at index 0
     * of the content root so it sits behind the other children.
     */
    private View mNextView;

    public LiveTouchPresenter(Activity context) {
        super(context);
    }

    /**
     * True when the touch went down within triggerDistance of the left edge, outside the push
     * screen and not on the recycler view.
     */
    public boolean isEdgeSlideClosing(View view) {
        return !(mActivity instanceof LivePushActivity)
                && downX < triggerDistance
                && view != mActivity.mRecyclerView;
    }

    public boolean isEdgeSlideClosed() {
        return isEdgeSlideClosed;
    }

    public boolean isScrolling() {
        return direction != NONE;
    }

    /**
     * Vertical switching is only offered on the pull screen, while no mic connection is in
     * progress and not on the recycler view.
     */
    public boolean isAllowVerticalScrollSwitchLive(View view) {
        return mActivity instanceof LivePullActivity && !mActivity.isMicConnecting() && view != mActivity.mRecyclerView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int moveY = (int) motionEvent.getRawY();
        int moveX = (int) motionEvent.getRawX();
        int currentAction = motionEvent.getAction();
        switch (currentAction) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = moveX;
                downY = lastY = moveY;
                // When the activity's onSingleTap returns true the touch is marked UNKNOWN, so
                // moves scroll nothing and release only resets the views.
                if (mActivity.onSingleTap()) {
                    direction = UNKNOWN;
                } else {
                    direction = NONE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastX == 0 && lastY == 0) {
                    downX = lastX = moveX;
                    downY = lastY = moveY;
                }

                // Classification happens once per touch. For example, a move 30 px right and 12 px
                // down gives offsetX 30 >= offsetY 12, so HORIZONTAL, and ties also go horizontal.
                // Moves within 10 px on both axes leave direction at NONE.
                if (direction == NONE) {
                    if (isEdgeSlideClosing(view)) {
                        direction = EDGE_SLIDE;
                    } else {
                        int offsetX = Math.abs(downX - moveX);
                        int offsetY = Math.abs(downY - moveY);
                        if (offsetX > 10 || offsetY > 10) {
                            if (offsetX >= offsetY) {
                                direction = HORIZONTAL;
                            } else if (isAllowVerticalScrollSwitchLive(view)) {
                                if (mNextView == null) {
                                    mNextView = LayoutInflater.from(mActivity).inflate(R.layout.live_next_view, mRootView, false);
                                    mRootView.addView(mNextView, 0);
                                }
                                if (mNextView != null) {
                                    direction = VERTICAL;
                                } else {
                                    direction = UNKNOWN;
                                }
                            } else
                                direction = UNKNOWN;
                        }

                    }
                    // The preview is shown only for a vertical drag, which also hides any preview
                    // left from an earlier touch.
                    if (mNextView != null) {
                        int nextVisibility = direction == VERTICAL ? View.VISIBLE : View.GONE;
                        mNextView.setVisibility(nextVisibility);
                        VdsAgent.onSetViewVisibility(mNextView, nextVisibility);
                    }
                }

                offsetX = moveX - lastX;
                offsetY = moveY - lastY;
                if (direction == EDGE_SLIDE) {
                    // Scrolling the decor view by -offsetX moves the whole window with the finger,
                    // so its scrollX goes negative as the finger moves right.
                    getDecorView().scrollBy(-offsetX, 0);
                    // getAlpha fades the window background as the finger moves right. On a 1080 px
                    // screen, x 540 gives (1080-540)*200/1080 = 100, and x 0 gives 200.
                    getDecorView().getBackground().setAlpha(getAlpha(moveX));
                } else if (direction == HORIZONTAL) {
                    mScrollView.scrollBy(-offsetX, 0);
                    // Clamps the horizontal scroll to one screen width either way. The clamp
                    // stops at the nearer bound, for example scrollX 1100 on a 1080 screen is
                    // set to 1080.
                    if (mScrollView.getScrollX() > mScreenWidth) {
                        mScrollView.scrollTo(mScreenWidth, 0);
                    } else if (mScrollView.getScrollX() < -mScreenWidth) {
                        mScrollView.scrollTo(-mScreenWidth, 0);
                    }
                } else if (direction == VERTICAL) {
                    // Up means the finger is now above where it went down; a change of side
                    // between moves reloads the preview in the block below.
                    boolean verticalUp = downY - moveY > 0;
                    if (this.verticalUp == null || this.verticalUp != verticalUp) {
                        this.verticalUp = verticalUp;
                        mSwitchLive = this.verticalUp ? LiveHelper.getNextLive(false) : LiveHelper.getPrevLive(false);
                        SimpleDraweeView vNext = mNextView.findViewById(R.id.iv_next);
                        if (mSwitchLive != null) {
                            AppUtils.getInstance().getImageProvider().loadBlurImage(vNext, this.verticalUp ? mSwitchLive.getLiveBgUrl() : mSwitchLive.getLiveBgUrl(), 5, 10);
                        } else {
                            vNext.setImageURI((String) null);
                        }
                        View vContainerNext = mNextView.findViewById(R.id.container_next);
                        FrameLayout.LayoutParams flpContainerNext = (FrameLayout.LayoutParams) vContainerNext.getLayoutParams();
                        flpContainerNext.gravity = this.verticalUp ? Gravity.TOP : Gravity.BOTTOM;
                        vContainerNext.setLayoutParams(flpContainerNext);
                        vContainerNext.setAlpha(1f);
                        ((TextView) mNextView.findViewById(R.id.tv_next)).setText(this.verticalUp ? "上滑进入下一个直播间" : "下滑进入上一个直播间");
                        View vArrowUp = mNextView.findViewById(R.id.iv_arrow_up);
                        int arrowUpVisibility = this.verticalUp ? View.VISIBLE : View.GONE;
                        vArrowUp.setVisibility(arrowUpVisibility);
                        VdsAgent.onSetViewVisibility(vArrowUp, arrowUpVisibility);
                        View vArrowDown = mNextView.findViewById(R.id.iv_arrow_down);
                        int arrowDownVisibility = this.verticalUp ? View.GONE : View.VISIBLE;
                        vArrowDown.setVisibility(arrowDownVisibility);
                        VdsAgent.onSetViewVisibility(vArrowDown, arrowDownVisibility);

                        // Places the preview one screen height away, below the screen for an up
                        // drag and above it for a down drag. Scrolling both views by the same
                        // delta then brings it in as the container leaves.
                        mNextView.scrollTo(0, this.verticalUp ? -mScreenHeight : mScreenHeight);
                    }
                    mContainer.scrollBy(0, -offsetY);
                    mNextView.scrollBy(0, -offsetY);
                }
                LogUtils.d(TAG, "onTouch direction " + direction + " verticalUp " + verticalUp + " offsetY " + offsetY + " nextView " + (mNextView == null ? "" : mNextView.getScrollY()));
                lastX = moveX;
                lastY = moveY;
                break;
            case MotionEvent.ACTION_UP:
                if (direction == EDGE_SLIDE) {
                    // Closes when the window was dragged past a quarter of the width; on a 1080 px
                    // screen that means scrollX < -270, otherwise it slides back to 0.
                    if (getDecorView().getScrollX() < -mScreenWidth / 4) {
                        scrollTo(getDecorView(), -mScreenWidth);
                    } else {
                        scrollTo(getDecorView(), 0);
                    }
                } else if (direction == HORIZONTAL) {

                    // Distance from the down point, positive for a leftward swipe. A swipe of more
                    // than a quarter width (270 px on 1080) in the same direction as the current
                    // scroll snaps to a full screen. Anything else returns to 0.
                    int offsetX = downX - moveX;
                    if (mScrollView.getScrollX() > 0 && offsetX > mScreenWidth / 4) {
                        scrollTo(mScrollView, mScreenWidth);
                    } else {
                        if (mScrollView.getScrollX() < 0) {
                            if (offsetX < -mScreenWidth / 4) {
                                scrollTo(mScrollView, -mScreenWidth);
                            } else
                                scrollTo(mScrollView, 0);
                        } else {
                            scrollTo(mScrollView, 0);
                        }
                    }
                } else if (direction == VERTICAL) {
                    int offsetY = downY - moveY;

                    // A switch needs a neighbouring room and a drag of more than a fifth of the
                    // height, for example 384 px on a 1920 px screen, in the direction the
                    // container has moved.
                    if (mSwitchLive != null && mContainer.getScrollY() > 0 && offsetY > mScreenHeight / 5) {
                        scrollTo(mContainer, mScreenHeight);
                    } else if (mSwitchLive != null && mContainer.getScrollY() < 0 && offsetY < -mScreenHeight / 5) {
                        scrollTo(mContainer, -mScreenHeight);
                    } else {
                        scrollTo(mContainer, 0);
                    }
                } else if (direction == UNKNOWN) {
                    resetViewScroll();
                } else if (direction == NONE) {
                    // a touch that never started a drag sends a like
                    mActivity.doSendLove();
                    resetViewScroll();
                }
                // Zeroing marks the gesture finished for the 0,0 check on the next move.
                lastX = lastY = 0;
                break;
        }
        // Returning the view's own onTouchEvent result keeps its normal click and press handling.
        return view.onTouchEvent(motionEvent);
    }

    /**
     * Puts the window, the horizontal scroll view and the container back at rest without
     * animation.
     */
    private void resetViewScroll() {
        getDecorView().scrollTo(0, 0);
        mScrollView.scrollTo(0, 0);
        mContainer.scrollTo(0, 0);
    }

    private int getAlpha(int x) {
        return (int) (((float) mScreenWidth - x) * 200f / mScreenWidth);
    }

    private View getDecorView() {
        return mActivity.getWindow().getDecorView();
    }

    /**
     * Animates view over 250 ms from its current scroll to end, along Y for VERTICAL and along X
     * otherwise. The callbacks read the direction field when they run, and onAnimationEnd resets
     * it to NONE, so isScrolling stays true until the animation ends.
     */
    private void scrollTo(View view, int end) {
        if (end != 0)
            mActivity.mDecorPresenter.stopAnimation(true);
        int start = direction != VERTICAL ? view.getScrollX() : view.getScrollY();
        ValueAnimator va = ValueAnimator.ofInt(start, end);
        final int finalStart = start;
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                if (direction == HORIZONTAL) {
                    view.scrollTo(value, 0);
                } else if (direction == VERTICAL) {
                    view.scrollTo(0, value);
                    // Keeps the preview one screen height behind the container. For example, a
                    // container moving from 0 toward +H carries the preview from -H toward 0, and
                    // the preview's label fades out over the run.
                    if (finalStart >= 0) {
                        mNextView.scrollTo(0, value - mScreenHeight);
                    } else {
                        mNextView.scrollTo(0, value + mScreenHeight);
                    }
                    mNextView.findViewById(R.id.container_next).setAlpha(1f - valueAnimator.getAnimatedFraction());
                } else if (direction == EDGE_SLIDE) {
                    view.scrollTo(value, 0);
                    // Only a closing slide fades the background further; a return to 0 leaves the
                    // alpha the drag set.
                    if (end != 0 && view.getBackground() != null)
                        view.getBackground().setAlpha(getAlpha(-value));
                }
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view ignores input while it animates and is re-enabled in onAnimationEnd.
                view.setEnabled(false);
                // Returning to 0 hides the close-scroll button at the start, while moving a full
                // screen clears and hides the large gift layout. onAnimationEnd does the reverse
                // of each.
                if (direction == HORIZONTAL) {
                    if (end == 0) {
                        if (mActivity.btnCloseScroll != null)
                            mActivity.btnCloseScroll.setVisibility(View.GONE);
                    } else {
                        mActivity.mLargeGiftAnimLayout.clearAnim();
                        LargeGiftLayout largeGiftLayout = mActivity.mLargeGiftAnimLayout;
                        largeGiftLayout.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(largeGiftLayout, View.GONE);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (direction == HORIZONTAL) {
                    if (end == 0) {
                        LargeGiftLayout largeGiftLayout = mActivity.mLargeGiftAnimLayout;
                        largeGiftLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(largeGiftLayout, View.VISIBLE);
                    } else {
                        if (mActivity.btnCloseScroll != null)
                            mActivity.btnCloseScroll.setVisibility(View.VISIBLE);
                    }
                } else if (direction == VERTICAL) {
                    if (end != 0) {
                        // After a switch, the container's alpha stays at 0 for most of the 1500 ms
                        // and then rises to 1. At the start of this fade the container is scrolled
                        // back, and the neighbouring room, now fetched with true, is loaded into
                        // the activity.
                        ObjectAnimator oa = ObjectAnimator.ofFloat(view, View.ALPHA, 0, 0, 0, 0, .5f, 1f).setDuration(1500);
                        oa.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                                view.scrollTo(0, 0);
                                CommonVideo nextLive = verticalUp ? LiveHelper.getNextLive(true) : LiveHelper.getPrevLive(true);
                                if (nextLive != null) {
                                    ((LivePullActivity) mActivity).switchLive(nextLive);
                                }
                            }
                        });
                        oa.start();
                    }
                    // Clearing the side makes the next vertical drag reload its preview.
                    verticalUp = null;
                } else if (direction == EDGE_SLIDE && end != 0) {
                    // Set before doClose, so isEdgeSlideClosed reports the close from then on.
                    isEdgeSlideClosed = true;
                    mActivity.doClose(null);
                }
                direction = NONE;
                view.setEnabled(true);
            }
        });
        va.setDuration(250);
        va.start();

    }

}
