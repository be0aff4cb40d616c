/*
 * Flies a plane bitmap across the view from off-screen left to off-screen right while rising
 * slightly, and moves the user info layout along with it. Both views get an identical animator, so
 * they stay aligned for the whole 7 seconds. The plane's end listener removes the plane and calls
 * `postNextAnim`.
 */
package qsbk.app.live.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.live.R;
import qsbk.app.live.model.LiveGiftMessage;
import qsbk.app.live.widget.gift.LargeGiftLayout;

/**
 * 飞机
 */
public class PlaneAnimation extends BaseLargeAnimation {
    /**
     * Set in `attach`: the plane is `mWidth` wide and 0.6·`mWidth` high.
     */
    private int planeWidth;
    private int planeHeight;

    @Override
    public void attach(Context context, LargeGiftLayout parent) {
        super.attach(context, parent);
        planeWidth = mWidth;
        planeHeight = (int) (mWidth * 0.6d);
    }

    @Override
    protected void setUserInfoPosition(View userInfoLayout) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                userInfoLayout.getWidth(), userInfoLayout.getHeight());
        params.topMargin = mHeight / 4;
        // Places the info's centre at `-planeWidth / 2`, which is also the centre of the
        // off-screen plane.
        params.leftMargin = -(planeWidth + userInfoLayout.getWidth()) / 2;
        userInfoLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(userInfoLayout, View.VISIBLE);
        userInfoLayout.setLayoutParams(params);
    }

    @Override
    public void onLoadAnim(LiveGiftMessage message) {
        final Bitmap bitmap = getGiftBitmap(R.drawable.live_plane_full);
        if (termAnimIfBitmapInvalid(message, bitmap)) return;

        final ImageView plane_full = new ImageView(context);
        plane_full.setImageBitmap(bitmap);
        setPlanePosition(plane_full);
        final AnimatorSet planeFullAnimator = getPlaneFullAnimator(plane_full);
        // The same path is built for the user info layout; only the plane's animator carries the
        // cleanup listener, and both end together because their durations are identical.
        AnimatorSet userInfoAnimator = getPlaneFullAnimator(parent.mUserInfoLayout);

        planeFullAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                removeAnimView(plane_full);
                postNextAnim();
            }
        });
        planeFullAnimator.start();
        userInfoAnimator.start();
    }

    private void setPlanePosition(ImageView plane_full) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(planeWidth, planeHeight);
        params.topMargin = mHeight / 4;
        // Starts entirely left of the visible area.
        params.leftMargin = -planeWidth;
        plane_full.setLayoutParams(params);
        addView(plane_full);
    }

    private AnimatorSet getPlaneFullAnimator(View plane_full) {

        AnimatorSet set = new AnimatorSet();

        AnimatorSet animatorSet01 = new AnimatorSet();
        // With `planeWidth` equal to `mWidth`, moving by `(mWidth + planeWidth) / 2` brings the
        // plane's left edge to 0, so it is centred after 1 s.
        animatorSet01.playTogether(
                ObjectAnimator.ofFloat(plane_full, "translationX", 0f, (mWidth + planeWidth) * 1 / 2),
                ObjectAnimator.ofFloat(plane_full, "translationY", 0f, -mHeight / 8 * 1 / 2)
        );
        // For example, with `mWidth` 1080 and `mHeight` 1920, X moves to 1080, then 1350, then
        // 2160, and Y moves to -120, then -150, then -240.
        animatorSet01.setDuration(1 * 1000);

        AnimatorSet animatorSet02 = new AnimatorSet();
        animatorSet02.playTogether(
                ObjectAnimator.ofFloat(plane_full, "translationX", (mWidth + planeWidth) * 1 / 2, (mWidth + planeWidth) * 5 / 8),
                ObjectAnimator.ofFloat(plane_full, "translationY", -mHeight / 8 * 1 / 2, -mHeight / 8 * 5 / 8)
        );
        animatorSet02.setDuration(5 * 1000);

        AnimatorSet animatorSet03 = new AnimatorSet();
        animatorSet03.playTogether(
                ObjectAnimator.ofFloat(plane_full, "translationX", (mWidth + planeWidth) * 5 / 8, mWidth + planeWidth),
                ObjectAnimator.ofFloat(plane_full, "translationY", -mHeight / 8 * 5 / 8, -mHeight / 8)
        );
        animatorSet03.setDuration(1 * 1000);
        // Fast entry (1 s), slow drift (5 s) and fast exit (1 s); the final X of `mWidth +
        // planeWidth` leaves the plane fully off the right edge.
        set.playSequentially(animatorSet01,animatorSet02,animatorSet03);
        set.setTarget(plane_full);

        return set;
    }

    @Override
    public long getGiftId() {
        return 15;
    }
}
