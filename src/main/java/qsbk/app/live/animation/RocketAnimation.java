/*
 * Plays a rocket gift animation: a big rocket with a flame, two small rockets and a tinted
 * background rise through the gift layout, carrying the sender info panel up ahead of the big
 * rocket. attach derives every piece's size from the layout width. onLoadAnim then creates the
 * views just below the bottom edge and starts their animator sets, whose translations each last
 * 5000 ms. When the big rocket's set ends, it removes every view and calls postNextAnim. attach
 * must run before onLoadAnim, and positions and travel distances read the info panel's current
 * height, so that panel must already be measured.
 */
package qsbk.app.live.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Property;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.live.R;
import qsbk.app.live.model.LiveGiftMessage;
import qsbk.app.live.widget.gift.LargeGiftLayout;
import qsbk.app.live.widget.gift.LiveRocketBackground;

/**
 * Description: 火箭动画
 */

public class RocketAnimation extends BaseLargeAnimation {
    /**
     * Pixel sizes set in attach from mWidth and read by every position and animator method; they
     * stay 0 until attach has run.
     */
    private int rocketWidth;
    private int rocketHeight;
    private int rocketFireWidth;
    private int rocketFireHeight;
    private int rocketSmallWidth;
    private int rocketSmallHeight;

    public RocketAnimation() {
    }

    @Override
    public void attach(Context context, LargeGiftLayout giftLayout) {
        super.attach(context, giftLayout);

        // The big rocket takes half the width at a 4:7 aspect; e.g. mWidth 720 gives 360 x 630, a
        // flame of 144 x 374 (1872 / 5 truncated) and small rockets of 180 x 540.
        rocketWidth = mWidth / 2;
        rocketHeight = rocketWidth * 7 / 4;

        rocketFireWidth = mWidth / 5;
        rocketFireHeight = rocketFireWidth * 13 / 5;

        rocketSmallWidth = mWidth / 4;
        rocketSmallHeight = rocketSmallWidth * 3;

    }

    @Override
    protected void setUserInfoPosition(View mUserInfoLayout) {
        // Reuses the panel's measured size, so the panel must already be laid out; a zero size
        // would place it on the bottom edge with no extent.
        RelativeLayout.LayoutParams userInfoLayoutParams = new RelativeLayout.LayoutParams(mUserInfoLayout.getWidth(), mUserInfoLayout.getHeight());
        // A negative bottom margin equal to its height puts the panel's top exactly on the
        // parent's bottom edge, hidden below the visible area, horizontally centred.
        userInfoLayoutParams.bottomMargin = -mUserInfoLayout.getHeight();
        userInfoLayoutParams.leftMargin = (mWidth - mUserInfoLayout.getWidth()) / 2;
        userInfoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        mUserInfoLayout.setVisibility(View.VISIBLE);
        // Reports the visibility change to the analytics agent alongside the real setVisibility
        // call.
        VdsAgent.onSetViewVisibility(mUserInfoLayout, View.VISIBLE);
        mUserInfoLayout.setLayoutParams(userInfoLayoutParams);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onLoadAnim(final LiveGiftMessage message) {
        // The same drawable is decoded twice so each small rocket gets its own bitmap instance.
        final Bitmap rocketBigBmp = getGiftBitmap(R.drawable.live_rocket_big);
        final Bitmap rocketFireBmp = getGiftBitmap(R.drawable.live_rocket_fire);
        final Bitmap rocketLeftBmp = getGiftBitmap(R.drawable.live_rocket_small);
        final Bitmap rocketRightBmp = getGiftBitmap(R.drawable.live_rocket_small);

        // Only the big rocket and flame bitmaps go to the validity check; if it returns true, the
        // method exits before any view is added or animation started.
        if (termAnimIfBitmapInvalid(message, rocketBigBmp, rocketFireBmp)) return;

        // Views are added in the order left rocket, right rocket, background, flame, big rocket,
        // so with default child drawing order the background covers the small rockets and the big
        // rocket is drawn over its flame.
        final ImageView iv_rocket_left = new ImageView(context);
        iv_rocket_left.setImageBitmap(rocketLeftBmp);
        setRocketLeftPosition(iv_rocket_left);

        final ImageView iv_rocket_right = new ImageView(context);
        iv_rocket_right.setImageBitmap(rocketRightBmp);
        setRocketRightPosition(iv_rocket_right);

        final LiveRocketBackground iv_rocket_bg = new LiveRocketBackground(context);
        // The background fills the whole gift area rather than following the rockets.
        RelativeLayout.LayoutParams rocketLayoutParams = new RelativeLayout.LayoutParams(mWidth, mHeight);
        iv_rocket_bg.setLayoutParams(rocketLayoutParams);
        iv_rocket_bg.show(0);
        addView(iv_rocket_bg);

        // The three alpha animators act on the same view and start at the same moment; the longest
        // of them runs 4040 ms, within the 5000 ms of the rocket sets.
        ObjectAnimator upAnimatorBg = ObjectAnimator.ofFloat(iv_rocket_bg, View.ALPHA, 0f, 0.3f);
        upAnimatorBg.setDuration(320);

        ObjectAnimator upAnimatorBg2 = ObjectAnimator.ofFloat(iv_rocket_bg, View.ALPHA, 0.3f, 0.3f);
        upAnimatorBg2.setDuration(4040);

        ObjectAnimator upAnimatorBg3 = ObjectAnimator.ofFloat(iv_rocket_bg, View.ALPHA, 0.3f, 0f);
        upAnimatorBg3.setDuration(320);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(upAnimatorBg, upAnimatorBg2, upAnimatorBg3);
        animatorSet.start();

        final ImageView iv_rocket_fire = new ImageView(context);
        iv_rocket_fire.setImageBitmap(rocketFireBmp);
        setRocketFirePosition(iv_rocket_fire);

        final ImageView iv_rocket_big = new ImageView(context);
        iv_rocket_big.setImageBitmap(rocketBigBmp);
        setRocketPosition(iv_rocket_big);

        // All five sets are built before any starts, and they are started back to back in one pass
        // so they stay in step.
        final AnimatorSet mUserInfoAnimator = getUserInfoAnimator(parent.mUserInfoLayout);
        final AnimatorSet rocketBigAnimatorSet = getRocketBigAnimator(iv_rocket_big);
        final AnimatorSet mListAnimator = getRocketFireAnimator(iv_rocket_fire);
        final AnimatorSet rocketLeftAnimator = getRocketLeftAnimator(iv_rocket_left);
        final AnimatorSet rocketRightAnimator = getRocketRightAnimator(iv_rocket_right);

        // Cleanup hangs on the big rocket's set alone; its translation and the flame, small rocket
        // and info panel translations all last 720 + 3460 + 820 or 1160 + 3220 + 620 = 5000 ms, so
        // its end marks the end of the whole show.
        rocketBigAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                removeAnimView(iv_rocket_big);
                removeAnimView(iv_rocket_fire);
                removeAnimView(iv_rocket_left);
                removeAnimView(iv_rocket_right);
                // The background is cleared before being detached, and postNextAnim is called only
                // after every view of this run is gone.
                iv_rocket_bg.clear();
                removeAnimView(iv_rocket_bg);
                postNextAnim();
            }
        });

        mUserInfoAnimator.start();
        rocketBigAnimatorSet.start();
        mListAnimator.start();
        rocketLeftAnimator.start();
        rocketRightAnimator.start();
    }

    private void setRocketLeftPosition(ImageView iv_rocket_left) {
        // A negative bottom margin of the full height hides the small rocket just under the bottom
        // edge, pinned to the left side.
        RelativeLayout.LayoutParams rocketLayoutParams = new RelativeLayout.LayoutParams(rocketSmallWidth, rocketSmallHeight);
        rocketLayoutParams.bottomMargin = -rocketSmallHeight;
        rocketLayoutParams.leftMargin = 0;
        rocketLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rocketLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        iv_rocket_left.setLayoutParams(rocketLayoutParams);
        addView(iv_rocket_left);
    }

    private void setRocketRightPosition(ImageView iv_rocket_right) {
        // Mirror of the left rocket: same size and hidden start, pinned to the right side.
        RelativeLayout.LayoutParams rocketLayoutParams = new RelativeLayout.LayoutParams(rocketSmallWidth, rocketSmallHeight);
        rocketLayoutParams.bottomMargin = -rocketSmallHeight;
        rocketLayoutParams.rightMargin = 0;
        rocketLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rocketLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        iv_rocket_right.setLayoutParams(rocketLayoutParams);
        addView(iv_rocket_right);
    }

    private void setRocketFirePosition(ImageView iv_rocket_fire) {
        RelativeLayout.LayoutParams rocketFireLayoutParams = new RelativeLayout.LayoutParams(rocketFireWidth, rocketFireHeight);
        // Stacks the flame under the big rocket: the rocket's bottom lies rocketHeight + panel
        // height below the edge, and this bottom lies half a flame lower, so the flame's top half
        // overlaps the rocket's base.
        rocketFireLayoutParams.bottomMargin = -(rocketHeight + rocketFireHeight / 2 + parent.mUserInfoLayout.getHeight());
        rocketFireLayoutParams.leftMargin = (mWidth - rocketFireWidth) / 2;
        rocketFireLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        iv_rocket_fire.setLayoutParams(rocketFireLayoutParams);
        addView(iv_rocket_fire);
    }

    private void setRocketPosition(ImageView iv_rocket_big) {
        RelativeLayout.LayoutParams rocketLayoutParams = new RelativeLayout.LayoutParams(rocketWidth, rocketHeight);
        // The rocket's top lands one panel height below the parent's bottom, which is exactly
        // where the info panel's bottom sits, so panel and rocket start stacked and touching.
        rocketLayoutParams.bottomMargin = -(rocketHeight + parent.mUserInfoLayout.getHeight());
        rocketLayoutParams.leftMargin = (mWidth - rocketWidth) / 2;
        rocketLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        iv_rocket_big.setLayoutParams(rocketLayoutParams);
        addView(iv_rocket_big);
    }

    /**
     * 大火箭动画
     */
    private AnimatorSet getRocketBigAnimator(View view) {
        // Shares its translation with the flame so the two move as one.
        AnimatorSet translateAnimatorSet = getRocketBigPosAnimator(view);

        // Scale runs 0 to 0.89 in 48 ms, grows slowly to 1.03 over 3392 ms, then to 1.17 over 1040
        // ms; 4480 ms in all, so the last scale holds until the 5000 ms translation ends.
        AnimatorSet mScaleFirstAnimatorSet = new AnimatorSet();
        ObjectAnimator mScaleXAnimator = ObjectAnimator.ofFloat(view, View.SCALE_X, 0f, 0.89f);
        ObjectAnimator mScaleYAnimator = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0f, 0.89f);
        mScaleFirstAnimatorSet.setDuration(48);
        mScaleFirstAnimatorSet.playTogether(mScaleXAnimator, mScaleYAnimator);

        AnimatorSet mScaleSecondAnimatorSet = new AnimatorSet();
        ObjectAnimator mScaleXAnimator2 = ObjectAnimator.ofFloat(view, View.SCALE_X, 0.89f, 1.03f);
        ObjectAnimator mScaleYAnimator2 = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.89f, 1.03f);
        mScaleSecondAnimatorSet.setDuration(3392);
        mScaleSecondAnimatorSet.playTogether(mScaleXAnimator2, mScaleYAnimator2);

        AnimatorSet mScaleThirdAnimatorSet = new AnimatorSet();
        ObjectAnimator mScaleXAnimator3 = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.03f, 1.17f);
        ObjectAnimator mScaleYAnimator3 = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.03f, 1.17f);
        mScaleThirdAnimatorSet.setDuration(1040);
        mScaleThirdAnimatorSet.playTogether(mScaleXAnimator3, mScaleYAnimator3);

        AnimatorSet mScaleAnimatorSet = new AnimatorSet();
        mScaleAnimatorSet.playSequentially(mScaleFirstAnimatorSet, mScaleSecondAnimatorSet, mScaleThirdAnimatorSet);

        AnimatorSet intervalAnimatorSet = new AnimatorSet();
        intervalAnimatorSet.playTogether(translateAnimatorSet, mScaleAnimatorSet);
        // setTarget reapplies the same view to every child animator.
        intervalAnimatorSet.setTarget(view);
        return intervalAnimatorSet;
    }

    /**
     * 火箭发射动画
     */
    private AnimatorSet getRocketFireAnimator(View view) {
        AnimatorSet translateAnimatorSet = getRocketBigPosAnimator(view);

        // With the default centre pivot the flame stretches both ways: out to 2.68 in 1120 ms,
        // back to 1 in 280 ms, held for 2000 ms, then out to 2.68 again in 200 ms, 3600 ms in
        // total.
        ObjectAnimator mScaleYAnimator = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0f, 2.68f);
        mScaleYAnimator.setDuration(1120);

        ObjectAnimator scaleYAnimator2 = ObjectAnimator.ofFloat(view, View.SCALE_Y, 2.68f, 1f);
        scaleYAnimator2.setDuration(280);

        ObjectAnimator scaleYAnimator3 = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 1f);
        scaleYAnimator3.setDuration(2000);

        ObjectAnimator scaleYAnimator4 = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 2.68f);
        scaleYAnimator4.setDuration(200);
        AnimatorSet mScaleAnimatorSet = new AnimatorSet();
        mScaleAnimatorSet.playSequentially(mScaleYAnimator, scaleYAnimator2, scaleYAnimator3, scaleYAnimator4);

        AnimatorSet intervalAnimatorSet = new AnimatorSet();
        intervalAnimatorSet.playTogether(translateAnimatorSet, mScaleAnimatorSet);
        intervalAnimatorSet.setTarget(view);
        return intervalAnimatorSet;
    }

    private AnimatorSet getRocketBigPosAnimator(View view) {
        // Distance that carries the stack from its hidden start until the flame's bottom reaches
        // the top edge; e.g. panel 100, mHeight 1280, rocket 630, flame 374 gives -(100 + 1280 +
        // 630 + 187) = -2197.
        int elapsed = - (parent.mUserInfoLayout.getHeight() + mHeight + rocketHeight + rocketFireHeight / 2);

        // Integer arithmetic truncates toward zero: -2197 * 4 / 9 is -976, and -2197 / 3 is -732,
        // so the rocket rises 976 px fast, sinks back to 732 over 3460 ms, then shoots the rest of
        // the way in 820 ms.
        ObjectAnimator mListTranslateAnimatorA = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0, elapsed * 4 / 9).setDuration(720);

        ObjectAnimator mListTranslateAnimatorB = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, elapsed * 4 / 9, elapsed / 3).setDuration(3460);

        ObjectAnimator mListTranslateAnimatorC = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, elapsed / 3, elapsed).setDuration(820);
        AnimatorSet mListAnimatorSet = new AnimatorSet();
        mListAnimatorSet.playSequentially(mListTranslateAnimatorA, mListTranslateAnimatorB, mListTranslateAnimatorC);
        return mListAnimatorSet;
    }

    private AnimatorSet getUserInfoAnimator(View view) {
        // Uses the same distance as the rocket so the panel ends as far above the top as the
        // rocket stack does.
        int elapsed = - (parent.mUserInfoLayout.getHeight() + mHeight + rocketHeight + rocketFireHeight / 2);

        ObjectAnimator mListTranslateAnimatorA = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0, elapsed * 4 / 9).setDuration(720);

        // The hover point differs from the rocket's: with the -2197 example, 11 / 30 gives -805
        // against the rocket's -732, so the panel sinks back less and the gap to the rocket widens
        // during the hover.
        ObjectAnimator mListTranslateAnimatorB = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, elapsed * 4 / 9, elapsed * 11 / 30).setDuration(3460);

        ObjectAnimator mListTranslateAnimatorC = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, elapsed * 11 / 30, elapsed).setDuration(820);
        AnimatorSet mListAnimatorSet = new AnimatorSet();
        mListAnimatorSet.playSequentially(mListTranslateAnimatorA, mListTranslateAnimatorB, mListTranslateAnimatorC);
        return mListAnimatorSet;
    }

    /**
     * 火箭发射，显示幅度向上移动动画
     * 1160 + 3220 + 620 = 5000
     */
    private AnimatorSet getRocketLeftAnimator(View view) {
        // Carries the small rocket from just below the bottom to just above the top; e.g. mHeight
        // 1280 and height 540 give -1820.
        int elapsed = -(mHeight + rocketSmallHeight);

        // With -1820, 3 / 9 gives -606 and 11 / 30 gives -667, so the left rocket keeps creeping
        // upward during its 3220 ms middle phase.
        ObjectAnimator mListTranslateAnimatorA = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0, elapsed * 3 / 9).setDuration(1160);
        ObjectAnimator mListTranslateAnimatorB = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, elapsed * 3 / 9, elapsed * 11 / 30).setDuration(3220);
        ObjectAnimator mListTranslateAnimatorC = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, elapsed * 11 / 30, elapsed).setDuration(620);
        AnimatorSet mListAnimatorSet = new AnimatorSet();
        mListAnimatorSet.playSequentially(mListTranslateAnimatorA, mListTranslateAnimatorB, mListTranslateAnimatorC);

        AnimatorSet mScaleFirstAnimatorSet = new AnimatorSet();
        // Holds 0.7 for 1440 ms, then grows to 0.88 over 1400 ms; after 2840 ms the last scale
        // holds while the translation continues.
        ObjectAnimator mScaleXAnimator = ObjectAnimator.ofFloat(view, View.SCALE_X, 0.7f, 0.7f);
        ObjectAnimator mScaleYAnimator = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.7f, 0.7f);
        mScaleFirstAnimatorSet.setDuration(1440);
        mScaleFirstAnimatorSet.playTogether(mScaleXAnimator, mScaleYAnimator);

        AnimatorSet mScaleSecondAnimatorSet = new AnimatorSet();
        ObjectAnimator mScaleXAnimator2 = ObjectAnimator.ofFloat(view, View.SCALE_X, 0.7f, 0.88f);
        ObjectAnimator mScaleYAnimator2 = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.7f, 0.88f);
        mScaleSecondAnimatorSet.setDuration(1400);
        mScaleSecondAnimatorSet.playTogether(mScaleXAnimator2, mScaleYAnimator2);

        AnimatorSet mScaleAnimatorSet = new AnimatorSet();
        mScaleAnimatorSet.playSequentially(mScaleFirstAnimatorSet, mScaleSecondAnimatorSet);

        AnimatorSet rocketAnimatorSet = new AnimatorSet();
        rocketAnimatorSet.playTogether(mListAnimatorSet, mScaleAnimatorSet);
        rocketAnimatorSet.setTarget(view);
        return rocketAnimatorSet;
    }

    private AnimatorSet getRocketRightAnimator(View view) {
        int elapsed = -(mHeight + rocketSmallHeight);

        ObjectAnimator mListTranslateAnimatorA = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0, elapsed * 3 / 9).setDuration(1160);
        // Unlike the left rocket, 9 / 30 gives -546 after -606 in the -1820 example, so this one
        // sinks back slightly during the middle phase.
        ObjectAnimator mListTranslateAnimatorB = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, elapsed * 3 / 9, elapsed * 9 / 30).setDuration(3220);
        ObjectAnimator mListTranslateAnimatorC = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, elapsed * 9 / 30, elapsed).setDuration(620);
        AnimatorSet mListAnimatorSet = new AnimatorSet();
        mListAnimatorSet.playSequentially(mListTranslateAnimatorA, mListTranslateAnimatorB, mListTranslateAnimatorC);


        AnimatorSet mScaleFirstAnimatorSet = new AnimatorSet();
        // Pops from 0 to 1.12 in 720 ms, then shrinks to 0.56 over 3080 ms, 3800 ms in total.
        ObjectAnimator mScaleXAnimator = ObjectAnimator.ofFloat(view, View.SCALE_X, 0f, 1.12f);
        ObjectAnimator mScaleYAnimator = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0f, 1.12f);
        mScaleFirstAnimatorSet.setDuration(720);
        mScaleFirstAnimatorSet.playTogether(mScaleXAnimator, mScaleYAnimator);

        AnimatorSet mScaleSecondAnimatorSet = new AnimatorSet();
        ObjectAnimator mScaleXAnimator2 = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.12f, 0.56f);
        ObjectAnimator mScaleYAnimator2 = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.12f, 0.56f);
        mScaleSecondAnimatorSet.setDuration(3080);
        mScaleSecondAnimatorSet.playTogether(mScaleXAnimator2, mScaleYAnimator2);

        AnimatorSet mScaleAnimatorSet = new AnimatorSet();
        mScaleAnimatorSet.playSequentially(mScaleFirstAnimatorSet, mScaleSecondAnimatorSet);

        AnimatorSet rocketAnimatorSet = new AnimatorSet();
        rocketAnimatorSet.playTogether(mListAnimatorSet, mScaleAnimatorSet);
        rocketAnimatorSet.setTarget(view);
        return rocketAnimatorSet;
    }

    /**
     * Returns the same constant for every instance, independent of any message.
     */
    @Override
    public long getGiftId() {
        return 16;
    }
}
