/*
 * Plays a full-layout gift animation in which a figure enters from the lower left, bobs in place,
 * and then drifts toward the upper right together with a moon image and the sender's info panel,
 * over a dimmed black backdrop. attach sizes the two images from the layout width. onLoadAnim adds
 * three new ImageViews and positions each one, along with the parent's user-info layout, off
 * screen. It then builds and starts four animator sets that each last 7500 ms and share the same
 * offsets, so the views move in step. When the figure's set ends, the next queued animation is
 * posted.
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

import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveGiftMessage;
import qsbk.app.live.widget.gift.LargeGiftLayout;

/**
 * 【嫦娥动画】
 */
public class ChangEAnimation extends BaseLargeAnimation {

    /**
     * Figure size: 80% of the layout width, with the height from a 1.33 width-to-height ratio;
     * with mWidth 1000 this gives 800 by 601.
     */
    private int moonGoddessWidth;
    private int moonGoddessHeight;

    /**
     * Moon size: both sides come from mWidth, so the moon is square and its side is half the
     * layout width.
     */
    private int moonWidth;
    private int moonHeight;

    @Override
    public void attach(Context context, LargeGiftLayout parent) {
        super.attach(context, parent);

        moonGoddessWidth = (int) (mWidth * 0.8);
        moonGoddessHeight = (int) (moonGoddessWidth / 1.33);

        moonWidth = (int) (mWidth * 0.5);
        // The height is taken from mWidth, not mHeight, so the size stays square; later offsets
        // use moonWidth and moonHeight interchangeably on that basis.
        moonHeight = (int) (mWidth * 0.5);
    }

    @Override
    public long getGiftId() {
        return 31;
    }

    @Override
    protected void setUserInfoPosition(View mUserInfoLayout) {
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                mUserInfoLayout.getWidth(),
                mUserInfoLayout.getHeight());
        // The panel starts a quarter of the figure's height below the figure's top and just off
        // the left edge. With mHeight 1600 and a figure height of 601 the top is 1350. The panel
        // keeps its current measured size, so it must already be laid out.
        lp1.topMargin = (int) (mHeight* 0.75 + moonGoddessHeight* 0.25);
        lp1.leftMargin = -moonGoddessWidth;

        mUserInfoLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(mUserInfoLayout, View.VISIBLE);
        mUserInfoLayout.setLayoutParams(lp1);
    }

    @Override
    public void onLoadAnim(LiveGiftMessage giftMessage) {
        Bitmap moonGoddessBitmap = getGiftBitmap(R.drawable.live_moongoddess);
        Bitmap moonBitmap = getGiftBitmap(R.drawable.live_moon);
        // When the bitmap check reports a problem, no view is added and no animator starts.
        if (termAnimIfBitmapInvalid(giftMessage, moonGoddessBitmap, moonBitmap)) {
            return;
        }
        final ImageView iv_bg = new ImageView(context);
        iv_bg.setBackgroundColor(context.getResources().getColor(R.color.black));
        final ImageView iv_moonGoddess = new ImageView(context);
        iv_moonGoddess.setImageBitmap(moonGoddessBitmap);
        final ImageView iv_moon = new ImageView(context);
        iv_moon.setImageBitmap(moonBitmap);

        // Add order sets the drawing order: the backdrop is at the bottom, the moon above it and
        // the figure on top.
        setBg(iv_bg);
        setMoonPosition(iv_moon);
        setMoonGoddessPosition(iv_moonGoddess);

        AnimatorSet mBgAnimatorSet = getBgAnimator(iv_bg);
        AnimatorSet moonGoddessAnimatorSet = getMoonGoddessAnimator(iv_moonGoddess);
        AnimatorSet moonAnimatorSet = getMoonAnimator(iv_moon);
        // All four sets run for 7500 ms and start together, so their phase boundaries line up at
        // 2500 ms and 5500 ms, or 1000 ms, 2500 ms and 5500 ms for the moon.
        AnimatorSet mUserInfoAnimatorSet = getChangEUserInfoAnimator(parent.mUserInfoLayout);

        mBgAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                removeAnimView(iv_bg);
            }
        });
        // Only this listener advances the queue; the backdrop and moon sets finish at the same
        // moment, and the user-info layout is not removed because it belongs to the parent.
        moonGoddessAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                removeAnimView(iv_moonGoddess);
                postNextAnim();
            }
        });
        moonAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                removeAnimView(iv_moon);
            }
        });

        mBgAnimatorSet.start();
        moonGoddessAnimatorSet.start();
        moonAnimatorSet.start();
        mUserInfoAnimatorSet.start();
    }

    private void setBg(ImageView iv) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        iv.setVisibility(View.VISIBLE);
        iv.setLayoutParams(lp);
        addView(iv);
    }

    /**
     * 设置嫦娥位置
     */
    private void setMoonGoddessPosition(ImageView iv) {

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                moonGoddessWidth,
                moonGoddessHeight);
        // The view sits a quarter of the height above the bottom and fully left of the layout;
        // animator1 then moves it right by translateX so that it ends horizontally centred.
        lp.topMargin = (int) (mHeight * 0.75);
        lp.leftMargin = -moonGoddessWidth;

        iv.setVisibility(View.VISIBLE);
        iv.setLayoutParams(lp);
        addView(iv);
    }

    private void setMoonPosition(ImageView iv) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                moonWidth,
                moonHeight
        );
        lp.topMargin = 0;
        // A negative right margin with ALIGN_PARENT_RIGHT puts the moon just past the right edge
        // at the top; with mWidth 1000 its left edge is at 1000.
        lp.rightMargin = -moonWidth;
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        iv.setVisibility(View.VISIBLE);
        iv.setLayoutParams(lp);
        addView(iv);
    }

    /**
     * 获取嫦娥的动画
     */
    private AnimatorSet getMoonGoddessAnimator(final ImageView moonGoddess) {

        AnimatorSet animator1 = new AnimatorSet();
        AnimatorSet animator2 = new AnimatorSet();
        AnimatorSet animator3 = new AnimatorSet();
        AnimatorSet mAnimatorSet = new AnimatorSet();

        // For mWidth 1000 and a figure width of 800, translateX is 900, which takes the left edge
        // from -800 to 100, centring the 800-wide image. For mHeight 1600 and a figure height of
        // 601, translateY is (int) 550.25, or 550, lifting the top from 1200 to 650.
        int translateX = (int) ((mWidth + moonGoddessWidth) * 0.5);
        int translateY = (int) (mHeight * 0.25 + moonGoddessHeight * 0.25);

        // The exit adds the same offset the moon travels to reach the centre, (1000+500)/2 = 750
        // by (1600-500)/2 = 550. Because the moon returns along that offset, the figure drifts up
        // and right by the same amount.
        int moonTranslateX = (int) (translateX + (mWidth + moonWidth) * 0.5);
        int moonTranslateY = (int) (translateY + (mHeight - moonWidth) * 0.5);

        ObjectAnimator innerAnimator1 = ObjectAnimator.ofFloat(moonGoddess, View.TRANSLATION_X, 0, translateX);
        ObjectAnimator innerAnimator2 = ObjectAnimator.ofFloat(moonGoddess, View.TRANSLATION_Y, 0, -translateY);
        // The constant alpha animator only pins the alpha at 1 while the set plays; it does not
        // change anything visible.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(moonGoddess, View.ALPHA, 1f, 1f);
        ObjectAnimator scaleAnimatorX = ObjectAnimator.ofFloat(moonGoddess, View.SCALE_X, 1.2f, 1f);
        ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(moonGoddess, View.SCALE_Y, 1.2f, 1f);
        animator1.playTogether(innerAnimator1, innerAnimator2, alphaAnimator, scaleAnimatorX, scaleAnimatorY);
        animator1.setDuration(2500);

        //增加移动动画
        int mT = WindowUtils.dp2Px(10);
        // The five steps chain without gaps, each starting where the previous one ends. Negative Y
        // is upward, so the figure rises 10 dp, swings 10 dp below its rest point and back twice,
        // and then settles at -translateY.
        ObjectAnimator innerAnimator3 = ObjectAnimator.ofFloat(moonGoddess, View.TRANSLATION_Y, -translateY, -(translateY + mT));
        ObjectAnimator innerAnimator4 = ObjectAnimator.ofFloat(moonGoddess, View.TRANSLATION_Y, -(translateY + mT), -(translateY - mT));
        ObjectAnimator innerAnimator5 = ObjectAnimator.ofFloat(moonGoddess, View.TRANSLATION_Y, -(translateY - mT), -(translateY + mT));
        ObjectAnimator innerAnimator6 = ObjectAnimator.ofFloat(moonGoddess, View.TRANSLATION_Y, -(translateY + mT), -(translateY - mT));
        ObjectAnimator innerAnimator7 = ObjectAnimator.ofFloat(moonGoddess, View.TRANSLATION_Y, -(translateY - mT), -translateY);
        animator2.playSequentially(innerAnimator3, innerAnimator4, innerAnimator5, innerAnimator6, innerAnimator7);
        // AnimatorSet.setDuration gives each child this duration, so the five sequential steps
        // take 5 × 600 = 3000 ms. That makes the bobbing phase match the 3000 ms hold in the other
        // sets.
        animator2.setDuration(600);

        ObjectAnimator animatorOut1 = ObjectAnimator.ofFloat(moonGoddess, View.TRANSLATION_X, translateX, moonTranslateX);
        ObjectAnimator animatorOut2 = ObjectAnimator.ofFloat(moonGoddess, View.TRANSLATION_Y, -translateY, -moonTranslateY);
        ObjectAnimator alphaAnimator1 = ObjectAnimator.ofFloat(moonGoddess, View.ALPHA, 1f, 0.5f);
        ObjectAnimator scaleAnimator1 = ObjectAnimator.ofFloat(moonGoddess, View.SCALE_X, 1f, 0.8f);
        ObjectAnimator scaleAnimator2 = ObjectAnimator.ofFloat(moonGoddess, View.SCALE_Y, 1f, 0.8f);
        animator3.playTogether(animatorOut1, animatorOut2, alphaAnimator1, scaleAnimator1, scaleAnimator2);
        animator3.setDuration(2000);

        // Phases: 2500 ms entry, 3000 ms bobbing and 2000 ms exit, for a total of 7500 ms.
        mAnimatorSet.playSequentially(animator1, animator2, animator3);
        return mAnimatorSet;
    }

    /**
     * 获取月亮的动画
     */
    private AnimatorSet getMoonAnimator(final ImageView moon) {

        AnimatorSet animatorSet1 = new AnimatorSet();
        AnimatorSet animatorSet2 = new AnimatorSet();
        AnimatorSet animatorSet3 = new AnimatorSet();
        AnimatorSet animatorSet4 = new AnimatorSet();
        AnimatorSet mAnimatorSet = new AnimatorSet();
        //到达中点所用的偏移量
        int translateLittleX = (int) ((mWidth + moonWidth) * 0.5);
        // With mHeight 1600 and a moon side of 500, the moon moves down 550, so its top lands at
        // 550 and its centre at 800, the layout's vertical middle. Horizontally it shifts left by
        // 750, from 1000 to 250, which centres it.
        int translateLittleY = (int) ((mHeight - moonWidth) * 0.5);

        // A 0-to-0 animator only occupies time, holding the moon off screen for the first 1000 ms
        // so that it arrives in the 1500 ms that follow.
        ObjectAnimator innerAnimator = ObjectAnimator.ofFloat(moon, View.TRANSLATION_X, 0, 0);
        animatorSet1.playTogether(innerAnimator);
        animatorSet1.setDuration(1000);

        ObjectAnimator innerAnimator1 = ObjectAnimator.ofFloat(moon, View.TRANSLATION_X, 0, -translateLittleX);
        ObjectAnimator innerAnimator2 = ObjectAnimator.ofFloat(moon, View.TRANSLATION_Y, 0, translateLittleY);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(moon, View.ALPHA, 0.2f, 1f);
        ObjectAnimator scaleAnimatorX = ObjectAnimator.ofFloat(moon, View.SCALE_X, 0.8f, 1f);
        ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(moon, View.SCALE_Y, 0.8f, 1f);
        animatorSet2.playTogether(innerAnimator1, innerAnimator2, alphaAnimator, scaleAnimatorX, scaleAnimatorY);
        animatorSet2.setDuration(1500);

        // This 3000 ms hold keeps the moon centred while the figure bobs.
        ObjectAnimator innerAnimator3 = ObjectAnimator.ofFloat(moon, View.TRANSLATION_X, -translateLittleX, -translateLittleX);
        animatorSet3.playTogether(innerAnimator3);
        animatorSet3.setDuration(3000);

        // Returning the translation to 0 sends the moon back past the top-right corner; that path
        // is the offset the figure and the info panel share during their exits.
        ObjectAnimator innerAnimator5 = ObjectAnimator.ofFloat(moon, View.TRANSLATION_X, -translateLittleX, 0);
        ObjectAnimator innerAnimator6 = ObjectAnimator.ofFloat(moon, View.TRANSLATION_Y, translateLittleY, 0);
        ObjectAnimator alphaAnimator2 = ObjectAnimator.ofFloat(moon, View.ALPHA, 1f, 0.5f);
        ObjectAnimator scaleAnimatorX1 = ObjectAnimator.ofFloat(moon, View.SCALE_X, 1f, 0.8f);
        ObjectAnimator scaleAnimatorY1 = ObjectAnimator.ofFloat(moon, View.SCALE_Y, 1f, 0.8f);
        animatorSet4.playTogether(innerAnimator5, innerAnimator6, alphaAnimator2, scaleAnimatorX1, scaleAnimatorY1);
        animatorSet4.setDuration(2000);

        mAnimatorSet.playSequentially(animatorSet1, animatorSet2, animatorSet3, animatorSet4);
        return mAnimatorSet;
    }

    /**
     * 获取用户信息动画
     */
    private AnimatorSet getChangEUserInfoAnimator(final View userInfo) {
        AnimatorSet animatorSet1 = new AnimatorSet();
        AnimatorSet animatorSet2 = new AnimatorSet();
        AnimatorSet animatorSet3 = new AnimatorSet();
        AnimatorSet mAnimatorSet = new AnimatorSet();

        int itemWidth = parent.mUserInfoLayout.getWidth();
        int itemHeight = parent.mUserInfoLayout.getHeight();

        // Horizontal: 800 + 500 - itemWidth/2 places the panel's centre at the layout's centre,
        // starting from a left margin of -800.
        int mTranslationX = (int) (moonGoddessWidth + mWidth * 0.5 - itemWidth * 0.5);
        // Vertical: 1200 - 550 + 150 = 800 for the sample sizes. From a top of 1350 this moves the
        // panel's top to 550, which is the top edge of the centred moon.
        int mTranslationY = (int) (mHeight * 0.75 - (mHeight - moonHeight) * 0.5 + moonGoddessHeight * 0.25);
        // The extra item height plus 10 dp lifts the panel so that it rests fully above the moon,
        // with a 10 dp gap.
        mTranslationY += itemHeight + WindowUtils.dp2Px(10);
        // The same 750 and 550 offsets as the moon and the figure, so the panel leaves in step
        // with them.
        int backTranslationX = (int) (mTranslationX + (mWidth + moonWidth) * 0.5);
        int backTranslationY = (int) (mTranslationY + (mHeight - moonWidth) * 0.5);

        ObjectAnimator animatorIn1 = ObjectAnimator.ofFloat(userInfo, View.TRANSLATION_X, 0, mTranslationX);
        ObjectAnimator animatorIn2 = ObjectAnimator.ofFloat(userInfo, View.TRANSLATION_Y, 0, -mTranslationY);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(userInfo, View.ALPHA, 1f, 1f);
        ObjectAnimator scaleAnimatorX = ObjectAnimator.ofFloat(userInfo, View.SCALE_X, 1f, 1f);
        ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(userInfo, View.SCALE_Y, 1f, 1f);
        animatorSet1.playTogether(animatorIn1, animatorIn2, alphaAnimator, scaleAnimatorX, scaleAnimatorY);
        animatorSet1.setDuration(2500);

        // A hold with no change in value, which keeps the panel still for the 3000 ms middle
        // phase.
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(userInfo, View.TRANSLATION_X, mTranslationX, mTranslationX);
        animatorSet2.playTogether(animator2);
        animatorSet2.setDuration(3000);

        ObjectAnimator animatorOut1 = ObjectAnimator.ofFloat(userInfo, View.TRANSLATION_X, mTranslationX, backTranslationX);
        ObjectAnimator animatorOut2 = ObjectAnimator.ofFloat(userInfo, View.TRANSLATION_Y, -mTranslationY, -backTranslationY);
        ObjectAnimator alphaAnimator1 = ObjectAnimator.ofFloat(userInfo, View.ALPHA, 1f, 0.5f);
        ObjectAnimator scaleAnimator1 = ObjectAnimator.ofFloat(userInfo, View.SCALE_X, 1f, 1f);
        ObjectAnimator scaleAnimator2 = ObjectAnimator.ofFloat(userInfo, View.SCALE_Y, 1f, 1f);
        animatorSet3.playTogether(animatorOut1, animatorOut2, alphaAnimator1, scaleAnimator1, scaleAnimator2);
        animatorSet3.setDuration(2000);

        mAnimatorSet.playSequentially(animatorSet1, animatorSet2, animatorSet3);
        return mAnimatorSet;
    }

    /**
     * Dims the screen: the black backdrop fades in to 30% opacity over 2500 ms, holds for 3000 ms
     * and fades out over 2000 ms. Those timings match the phases of the other three sets.
     */
    private AnimatorSet getBgAnimator(View v) {
        AnimatorSet animatorSet1 = new AnimatorSet();
        AnimatorSet animatorSet2 = new AnimatorSet();
        AnimatorSet animatorSet3 = new AnimatorSet();
        AnimatorSet mAnimatorSet = new AnimatorSet();

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(v, View.ALPHA, 0.0f, 0.3f);
        animatorSet1.setDuration(2500);
        animatorSet1.play(alphaAnimator);

        ObjectAnimator alphaAnimator1 = ObjectAnimator.ofFloat(v, View.ALPHA, 0.3f, 0.3f);
        animatorSet2.setDuration(3000);
        animatorSet2.play(alphaAnimator1);

        ObjectAnimator alphaAnimator2 = ObjectAnimator.ofFloat(v, View.ALPHA, 0.3f, 0.0f);
        animatorSet3.setDuration(2000);
        animatorSet3.play(alphaAnimator2);

        mAnimatorSet.playSequentially(animatorSet1, animatorSet2, animatorSet3);
        return mAnimatorSet;
    }

}
