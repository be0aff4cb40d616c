/*
 * Plays a large-gift scene in which a box drops in, bounces, and bursts into four particle
 * showers. Starting at 1250 ms, a cartoon figure (man or deer, picked from the timestamp's parity)
 * pops in and hops while snow falls from a thin strip above the parent. `attach` must run before
 * `onLoadAnim`, because it computes the sizes that the position and animator helpers read. The
 * user info layout is hidden when it is positioned, shown at 1250 ms and hidden again at 4200 ms.
 * The cartoon animator's end listener is the single teardown point: it removes both views, stops
 * the snow and calls `postNextAnim`.
 */
package qsbk.app.live.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;
import qsbk.app.live.animation.leonids.ParticleSystem;
import qsbk.app.live.model.LiveGiftMessage;
import qsbk.app.live.widget.gift.LargeGiftLayout;

public class ChristmasAnimation extends BaseLargeAnimation {

    /**
     * Created fresh on each `onLoadAnim` with the same settings and fired together at the box when
     * its animator ends, so the four drawables mix into one burst.
     */
    private ParticleSystem explodePs1, explodePs2, explodePs3, explodePs4;
    /**
     * Used both as each explosion system's capacity and as the count emitted by each `oneShot`, so
     * 200 particles burst in all.
     */
    private final int NUM_EXPLODE = 50;
    /**
     * All sizes except `cartoonWidth` are derived from `mWidth` in `attach`; `cartoonWidth` is set
     * in `setCartoonPosition` because it depends on which cartoon is shown.
     */
    private int boxWidth;
    private int boxHeight;
    private int cartoonWidth;
    private int cartoonHeight;
    private int textWidth;
    private int textHeight;

    /**
     * A one-pixel-high emitter strip; the snow system reads its position when emitting.
     */
    private View snowView;
    private ParticleSystem snowParticleSystem;

    @Override
    public long getGiftId() {
        return 43;
    }

    @Override
    public void attach(Context context, LargeGiftLayout parent) {
        super.attach(context, parent);
        // For example, with `mWidth` 1080 the box is 540×540, the cartoon is 702 high, and the
        // text area is 864×123.
        boxWidth = boxHeight = (int) (mWidth * 0.5d);
        cartoonHeight = (int) (mWidth * 0.65d);
        textWidth = (int) (mWidth * 0.8d);
        textHeight = textWidth / 7;

        snowView = new View(context);
        // Full width and 1 px high; the negative top margin lifts it 10 dp above the parent's top
        // edge, so flakes emitted from its bottom start just off-screen.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth, 1);
        params.topMargin = -WindowUtils.dp2Px(10);
        params.leftMargin = WindowUtils.dp2Px(30);
        params.rightMargin = WindowUtils.dp2Px(30);
        // Index -1 appends the strip after the existing children.
        parent.addView(snowView, -1, params);
    }

    @Override
    protected void setUserInfoPosition(View userInfoLayout) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                userInfoLayout.getWidth(),
                userInfoLayout.getHeight());
        // Since `getY()` is `getTop()` plus `translationY`, the first two terms cancel any
        // existing vertical translation, leaving the view 80 dp below the parent's top. The left
        // margin does the same for X and then centres the view in `mWidth`.
        params.topMargin = -(int) userInfoLayout.getY() + userInfoLayout.getTop() + WindowUtils.dp2Px(80);
        params.leftMargin = -(int) userInfoLayout.getX() + userInfoLayout.getLeft() + (mWidth - userInfoLayout.getWidth()) / 2;
        userInfoLayout.setLayoutParams(params);
        // 设置为insisible，在动画快到的时候再显示
        userInfoLayout.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(userInfoLayout, View.INVISIBLE);
    }

    /**
     * Centres a `textWidth`×`textHeight` view 75 dp below the user info layout's height, so the
     * user info layout must already be measured.
     */
    private void setChristmasTextPosition(View text) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(textWidth, textHeight);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = parent.mUserInfoLayout.getHeight() + WindowUtils.dp2Px(75);
        text.setLayoutParams(params);
    }

    @Override
    protected void onLoadAnim(LiveGiftMessage message) {
        final Bitmap bitmap = getGiftBitmap(R.drawable.christmas_box);
        Bitmap deBitmap = getGiftBitmap(R.drawable.christmas_deer);
        Bitmap maBitmap = getGiftBitmap(R.drawable.christmas_man);
        // If `termAnimIfBitmapInvalid` reports true, nothing has been added to the layout yet, so
        // returning here leaves no views behind.
        if (termAnimIfBitmapInvalid(message, bitmap, deBitmap, maBitmap)) {
            return;
        }
        final ImageView cartoon = new ImageView(context);
        // Uses the same parity check as `setCartoonPosition`, so the bitmap and the width ratio
        // always match.
        cartoon.setImageBitmap(this.isCartoonMan() ? maBitmap : deBitmap);

        setCartoonPosition(cartoon);
        final ImageView box = new ImageView(context);
        box.setImageBitmap(bitmap);
        setBoxPosition(box);

        // The cast requires `context` to be an `Activity`, otherwise a `ClassCastException` is
        // thrown. The 4000 passed here matches the 4000 ms fade-out set below.
        snowParticleSystem = new ParticleSystem((Activity) context, 400, R.drawable.christmas_snow, 4000);
        snowParticleSystem.setSpeedModuleAndAngleRange(0f, 0.1f, 70, 110).setScaleRange(0.1f, 0.5f).setFadeOut(4000, new AccelerateDecelerateInterpolator());
        snowParticleSystem.setAcceleration(0.0002f, 90);

        explodePs1 = new ParticleSystem((Activity) context, NUM_EXPLODE, R.drawable.christmas_box_explode_1, 600);
        explodePs2 = new ParticleSystem((Activity) context, NUM_EXPLODE, R.drawable.christmas_box_explode_2, 600);
        explodePs3 = new ParticleSystem((Activity) context, NUM_EXPLODE, R.drawable.christmas_box_explode_3, 600);
        explodePs4 = new ParticleSystem((Activity) context, NUM_EXPLODE, R.drawable.christmas_box_explode_4, 600);

        initParticleSystem(explodePs1);
        initParticleSystem(explodePs2);
        initParticleSystem(explodePs3);
        initParticleSystem(explodePs4);

        // The box sequence lasts 600 ms (a 440 ms drop plus sixteen 10 ms shakes), well before the
        // cartoon starts at 1250 ms.
        AnimatorSet animatorSet = getBoxAnimator(box);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hidden rather than removed so that `oneShot` can still take its position; the
                // view is detached only in the cartoon end listener.
                box.setVisibility(View.INVISIBLE);

                explodePs1.oneShot(box, NUM_EXPLODE, new AccelerateInterpolator());
                explodePs2.oneShot(box, NUM_EXPLODE, new AccelerateInterpolator());
                explodePs3.oneShot(box, NUM_EXPLODE, new AccelerateInterpolator());
                explodePs4.oneShot(box, NUM_EXPLODE, new AccelerateInterpolator());

            }
        });
        animatorSet.start();

        // Built now but started only by the 1250 ms runnable below; its end listener tears down
        // the whole scene.
        final AnimatorSet cartoonAnimator = getCartoonAnimator(cartoon);
        cartoonAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                cartoon.setVisibility(View.GONE);
                removeAnimView(cartoon);
                removeAnimView(box);
                // Emission is stopped first, then `cancel` is called, after the cartoon has left.
                snowParticleSystem.stopEmitting();
                snowParticleSystem.cancel();
                postNextAnim();
            }
        });

        // The cartoon animator runs 3040 ms from 1250 ms, ending near 4290 ms, so the user info
        // disappears about 90 ms before the cartoon's exit finishes.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout mUserInfoLayout = parent.mUserInfoLayout;
                mUserInfoLayout.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(mUserInfoLayout, View.INVISIBLE);
            }
        }, 4200);

        // At 1250 ms the box burst is already over; snow, the user info and the cartoon all appear
        // together here.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                snowParticleSystem.emitWithGravity(snowView, Gravity.BOTTOM, 30);
                RelativeLayout mUserInfoLayout = parent.mUserInfoLayout;
                // 只有在动画快接近了才显示
                mUserInfoLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(mUserInfoLayout, View.VISIBLE);
                cartoon.setVisibility(View.VISIBLE);
                cartoonAnimator.start();
            }
        }, 1250);
    }

    /**
     * Shared settings for the four explosion systems, so they differ only in drawable.
     */
    private void initParticleSystem(ParticleSystem ps) {
        ps.setScaleRange(0.2f, 0.8f);
        ps.setSpeedRange(0.3f, 1.5f);
        ps.setRotationSpeedRange(0f, 180f);
        ps.setFadeOut(200, new AccelerateInterpolator());
    }

    private void setBoxPosition(ImageView box) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(boxWidth, boxHeight);
        // Margins centre the box in the `mWidth`×`mHeight` area; for example, with `mHeight` 1920
        // and box 540 the top margin is 690.
        params.topMargin = (mHeight - boxHeight) / 2;
        params.leftMargin = (mWidth - boxWidth) / 2;
        // -1 equals `RelativeLayout.TRUE`, which turns the top-alignment rule on.
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        box.setLayoutParams(params);
        addView(box);
    }


    private AnimatorSet getBoxAnimator(View box) {
        // The start offset is `-(mHeight + boxHeight) / 2` in integer math. Added to the centring
        // top margin `(mHeight - boxHeight) / 2`, it places the box's top at `-boxHeight`, just
        // above the visible area.
        ObjectAnimator dropAnimator = ObjectAnimator
                .ofFloat(
                        box,
                        "translationY",
                        -(mHeight + boxHeight) / 2, 0
                );
        dropAnimator.setDuration(440);

        AnimatorSet dropSet = new AnimatorSet();
        ObjectAnimator scaleXAnimator = ObjectAnimator
                .ofFloat(
                        box,
                        "scaleX",
                        0.5f, 1f
                );
        ObjectAnimator scaleYAnimator = ObjectAnimator
                .ofFloat(
                        box,
                        "scaleY",
                        0.5f, 1f
                );
        // A duration set on the `AnimatorSet` overrides its children's durations, so the scale-up
        // runs 440 ms alongside the drop.
        dropSet.setDuration(440);
        dropSet.playTogether(scaleXAnimator, scaleYAnimator);

        AnimatorSet initSet = new AnimatorSet();
        initSet.playTogether(dropAnimator, dropSet);


        // Each step lasts 10 ms; the sixteen steps add up to 160 ms of shaking.
        int bounceDur = 10;
        ObjectAnimator bounce1 = ObjectAnimator.ofFloat(box, "translationY", 0, -23);
        bounce1.setDuration(bounceDur);
        ObjectAnimator bounce2 = ObjectAnimator.ofFloat(box, "translationY", -23, 14);
        bounce2.setDuration(bounceDur);
        ObjectAnimator bounce3 = ObjectAnimator.ofFloat(box, "translationY", 14, -17);
        bounce3.setDuration(bounceDur);
        ObjectAnimator bounce4 = ObjectAnimator.ofFloat(box, "translationY", -17, 23);
        bounce4.setDuration(bounceDur);
        ObjectAnimator bounce5 = ObjectAnimator.ofFloat(box, "translationY", 23, -5);
        bounce5.setDuration(bounceDur);
        ObjectAnimator bounce6 = ObjectAnimator.ofFloat(box, "translationY", -5, 25);
        bounce6.setDuration(bounceDur);
        ObjectAnimator bounce7 = ObjectAnimator.ofFloat(box, "translationY", 25, 5);
        bounce7.setDuration(bounceDur);
        ObjectAnimator bounce8 = ObjectAnimator.ofFloat(box, "translationY", 5, 0);
        bounce8.setDuration(bounceDur);

        ObjectAnimator squash1 = ObjectAnimator.ofFloat(box, "translationX", 0, 23);
        squash1.setDuration(bounceDur);
        ObjectAnimator squash2 = ObjectAnimator.ofFloat(box, "translationX", 23, -15);
        squash2.setDuration(bounceDur);
        ObjectAnimator squash3 = ObjectAnimator.ofFloat(box, "translationX", -15, 0);
        squash3.setDuration(bounceDur);
        ObjectAnimator squash4 = ObjectAnimator.ofFloat(box, "translationX", 0, -11);
        squash4.setDuration(bounceDur);
        ObjectAnimator squash5 = ObjectAnimator.ofFloat(box, "translationX", -11, 20);
        squash5.setDuration(bounceDur);
        ObjectAnimator squash6 = ObjectAnimator.ofFloat(box, "translationX", 20, -10);
        squash6.setDuration(bounceDur);
        ObjectAnimator squash7 = ObjectAnimator.ofFloat(box, "translationX", -10, 5);
        squash7.setDuration(bounceDur);
        ObjectAnimator squash8 = ObjectAnimator.ofFloat(box, "translationX", 5, 0);
        squash8.setDuration(bounceDur);

        AnimatorSet bounceSet = new AnimatorSet();
        // Vertical and horizontal steps alternate strictly after the drop, and each axis ends at
        // 0, so the box comes to rest exactly at its laid-out spot.
        bounceSet.playSequentially(initSet, bounce1, squash1, bounce2, squash2
                , bounce3, squash3, bounce4, squash4,
                bounce5, squash5, bounce6, squash6,
                bounce7, squash7, bounce8, squash8);
        bounceSet.setTarget(box);

        return bounceSet;
    }

    private void setCartoonPosition(ImageView cartoon) {
        // Width is scaled from `cartoonHeight` in integer math; for example, a height of 702 gives
        // 566 for the man and 760 for the deer.
        cartoonWidth = isCartoonMan() ? cartoonHeight * 520 / 644 : cartoonHeight * 697 / 643;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cartoonWidth
                , cartoonHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        cartoon.setLayoutParams(params);
        addView(cartoon);
        // Starts GONE and is made visible by the 1250 ms runnable just before its animator starts.
        cartoon.setVisibility(View.GONE);
    }


    private AnimatorSet getCartoonAnimator(View cartoon) {

        AnimatorSet initSet = new AnimatorSet();
        ObjectAnimator scaleXAnimator = ObjectAnimator
                .ofFloat(
                        cartoon,
                        "scaleX",
                        0, 1f
                );
        ObjectAnimator scaleYAnimator = ObjectAnimator
                .ofFloat(
                        cartoon,
                        "scaleY",
                        0, 1f
                );
        // The 0-to-1 pop-in takes 120 ms and overlaps the first hop, because `initSet` plays
        // together with `bounceSet`.
        initSet.setDuration(120);
        initSet.playTogether(scaleXAnimator, scaleYAnimator);

        // The eight hop steps total 2720 ms, and each starts from the previous step's end value.
        ObjectAnimator bounce1 = ObjectAnimator.ofFloat(cartoon, "translationY", 0, -13);
        bounce1.setDuration(80);
        ObjectAnimator bounce2 = ObjectAnimator.ofFloat(cartoon, "translationY", -13, -64);
        bounce2.setDuration(200);
        ObjectAnimator bounce3 = ObjectAnimator.ofFloat(cartoon, "translationY", -64, -4);
        bounce3.setDuration(160);
        ObjectAnimator bounce4 = ObjectAnimator.ofFloat(cartoon, "translationY", -4, -13);
        bounce4.setDuration(240);
        ObjectAnimator bounce5 = ObjectAnimator.ofFloat(cartoon, "translationY", -13, -65);
        bounce5.setDuration(280);
        ObjectAnimator bounce6 = ObjectAnimator.ofFloat(cartoon, "translationY", -65, -35);
        bounce6.setDuration(640);
        ObjectAnimator bounce7 = ObjectAnimator.ofFloat(cartoon, "translationY", -35, -65);
        bounce7.setDuration(640);
        ObjectAnimator bounce8 = ObjectAnimator.ofFloat(cartoon, "translationY", -65, -35);
        bounce8.setDuration(480);

        ObjectAnimator dropXAnimator = ObjectAnimator.ofFloat(cartoon, "translationX", 0, -460);
        // Starts at -35 to continue from the last hop's end value, so there is no jump when the
        // exit begins.
        ObjectAnimator dropYAnimator = ObjectAnimator.ofFloat(cartoon, "translationY", -35, -1120);
        ObjectAnimator scaleXAnimator01 = ObjectAnimator
                .ofFloat(
                        cartoon,
                        "scaleX",
                        1f, 0
                );
        ObjectAnimator scaleYAnimator01 = ObjectAnimator
                .ofFloat(
                        cartoon,
                        "scaleY",
                        1f, 0
                );
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnimator01, scaleYAnimator01);
        AnimatorSet dropSet = new AnimatorSet();
        dropSet.playTogether(dropXAnimator, dropYAnimator, animatorSet);
        // Applies the 320 ms duration to the nested scale set too, so the figure flies up-left and
        // shrinks to nothing over the same span.
        dropSet.setDuration(320);


        AnimatorSet bounceSet = new AnimatorSet();
        bounceSet.playSequentially(bounce1, bounce2, bounce3, bounce4,
                bounce5, bounce6, bounce7, bounce8, dropSet);
        bounceSet.setTarget(cartoon);

        AnimatorSet set = new AnimatorSet();
        // Total length is 2720 + 320 = 3040 ms, since the 120 ms pop-in runs in parallel.
        set.playTogether(initSet, bounceSet);
        set.setTarget(cartoon);
        return set;
    }


    /**
     * An even timestamp picks the man and an odd one picks the deer.
     */
    private boolean isCartoonMan() {
        return mTimeStamp % 2 == 0;
    }
}
