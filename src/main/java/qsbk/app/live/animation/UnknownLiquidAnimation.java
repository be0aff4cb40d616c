/*
 * Plays a full-screen gift animation in two phases. An ejection image rises from below the bottom
 * edge to the vertical centre while shrinking. Its end starts the second phase: a centred main
 * image, three small accent images and the user info layout are shown, held and then faded
 * together. All pixel sizes are set in attach from mWidth, so attach must run before onLoadAnim.
 * The end of the main animator removes the views, resets the user info layout and posts the next
 * animation.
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

public class UnknownLiquidAnimation extends BaseLargeAnimation{
    /**
     * Pixel sizes filled in by attach. Each one is a fraction of mainWidth, which is itself 80% of
     * mWidth.
     */
    private int mainWidth, mainHeight, ejectionWidth, ejectionHeight,
            upWidth, upHeight, downWidth, downHeight, rightDownWidth, rightDownHeight;

    @Override
    public void attach(Context context, LargeGiftLayout parent) {
        super.attach(context, parent);
        // For example, mWidth = 1000 gives main 800x752, ejection 456x506 (456*1.11 truncated), up
        // 32x32, and down and right-down 48x48.
        mainWidth = (int)(mWidth * 0.8);
        mainHeight = (int)(mainWidth*0.94);
        ejectionWidth = (int)(mainWidth*0.57);
        ejectionHeight = (int)(ejectionWidth*1.11);
        upWidth = (int)(mainWidth*0.04);
        upHeight =(int)(mainWidth*0.04);
        downWidth = (int) (mainWidth*0.06);
        downHeight = (int) (mainWidth*0.06);
        rightDownWidth = (int) (mainWidth*0.06);
        rightDownHeight = (int) (mainWidth*0.06);
    }
    @Override
    protected void setUserInfoPosition(View userInfoLay) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(userInfoLay.getWidth(),userInfoLay.getHeight());
        // getY() is getTop() plus translationY, so the first two terms cancel any current
        // translation. The layout's top then lands 90dp from the parent's top, horizontally
        // centred.
        lp.topMargin = -(int)userInfoLay.getY() + userInfoLay.getTop()+ WindowUtils.dp2Px(90);
        lp.leftMargin = -(int)userInfoLay.getX() + userInfoLay.getLeft()+(mWidth - userInfoLay.getWidth())/2;
        userInfoLay.setLayoutParams(lp);

        // Kept hidden until the ejection phase ends; onLoadAnim makes it visible then.
        userInfoLay.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(userInfoLay, View.INVISIBLE);
    }
    @Override
    public void onLoadAnim(LiveGiftMessage msg) {
        Bitmap bitmapMain = getGiftBitmap(R.drawable.live_anim_unknow_liquid_main);
        Bitmap bitmapEjection = getGiftBitmap(R.drawable.live_anim_unknow_liquid_ejection);
        Bitmap bitmapUp = getGiftBitmap(R.drawable.live_anim_unknow_liquid_up);
        Bitmap bitmapDown = getGiftBitmap(R.drawable.live_anim_unknow_liquid_down);
        Bitmap bitmapRightDown = getGiftBitmap(R.drawable.live_anim_unknow_liquid_rightdown);
        // Returns before any view is added, so an invalid bitmap leaves nothing on screen.
        if(termAnimIfBitmapInvalid(msg,bitmapMain,bitmapEjection,bitmapUp,bitmapDown,bitmapRightDown)){
            return;
        }
        // The accents and main image are created invisible and are only shown when the ejection
        // ends. Views are added in this order, so later ones (main, then ejection) draw above
        // earlier ones.
        final ImageView ivUp= new ImageView(context);
        ivUp.setImageBitmap(bitmapUp);
        ivUp.setVisibility(View.INVISIBLE);
        setUpPosition(ivUp);

        final ImageView ivDown= new ImageView(context);
        ivDown.setImageBitmap(bitmapDown);
        ivDown.setVisibility(View.INVISIBLE);
        setDownPosition(ivDown);

        final ImageView ivRightDown= new ImageView(context);
        ivRightDown.setImageBitmap(bitmapRightDown);
        ivRightDown.setVisibility(View.INVISIBLE);
        setRightDownPosition(ivRightDown);

        final ImageView ivMain = new ImageView(context);
        ivMain.setImageBitmap(bitmapMain);
        ivMain.setVisibility(View.INVISIBLE);
        setMainPosition(ivMain);

        // Unlike the other images, the ejection is left visible because it animates first.
        final ImageView ivEjection = new ImageView(context);
        ivEjection.setImageBitmap(bitmapEjection);
        setEjectionPosition(ivEjection);
        AnimatorSet animatorEjection = getEjectionAnimator(ivEjection);
        animatorEjection.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The ejection view is removed here, before the main phase starts, since it is not
                // needed again.
                removeAnimView(ivEjection);
                ivMain.setVisibility(View.VISIBLE);
                AnimatorSet mainSet = getMainAnimator(ivMain);
                mainSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The main set lasts 2040 ms. The user info, up and right-down animators
                        // total the same, and the down animator is shorter, so this end callback
                        // is where all four views are removed.
                        removeAnimView(ivUp);
                        removeAnimView(ivRightDown);
                        removeAnimView(ivMain);
                        removeAnimView(ivDown);
                        parent.mUserInfoLayout.setVisibility(View.INVISIBLE);
                        VdsAgent.onSetViewVisibility(parent.mUserInfoLayout, View.INVISIBLE);
                        // Alpha is reset to 1 because the user info animator leaves it at 0.
                        parent.mUserInfoLayout.setAlpha(1);
                        postNextAnim();
                    }
                });
                mainSet.start();

                parent.mUserInfoLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(parent.mUserInfoLayout, View.VISIBLE);
                getUserInfoAnimator(parent.mUserInfoLayout).start();

                ivUp.setVisibility(View.VISIBLE);
                getUpAnimator(ivUp).start();

                ivDown.setVisibility(View.VISIBLE);
                getDownAnimator(ivDown).start();

                ivRightDown.setVisibility(View.VISIBLE);
                getRightDownAnimator(ivRightDown).start();
            }
        });
        animatorEjection.start();

    }

    private void setMainPosition(ImageView iv) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mainWidth,mainHeight);
        // This centres the image vertically and horizontally. With mWidth 1000 and mHeight 1600,
        // the bottom margin is (1600-752)/2 = 424 and the side margins are 100 each.
        params.bottomMargin = (mHeight- mainHeight)*1/2;
        params.leftMargin = (mWidth - mainWidth)/2;
        params.rightMargin = (mWidth - mainWidth)/2;
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,-1);
        iv.setLayoutParams(params);
        addView(iv);
    }

    private void setEjectionPosition(ImageView iv) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ejectionWidth,ejectionHeight);
        // A negative margin equal to its height puts the view's top exactly at the parent's bottom
        // edge, off screen. getEjectionAnimator's starting translation of -ejectionHeight lifts it
        // just into view.
        params.bottomMargin = -ejectionHeight;
        params.leftMargin = (mWidth - ejectionWidth)/2;

        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,-1);
        iv.setLayoutParams(params);
        addView(iv);
    }

    private void setUpPosition(ImageView iv) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(upWidth,upHeight);
        // Bottom margin = main's top edge less upHeight, so the dot's top lines up with the main
        // image's top. Horizontally it sits 47.3% across the main image, for example 100 + 378 =
        // 478.
        params.bottomMargin = (mHeight+ mainHeight)/2 - upHeight;
        params.leftMargin = (mWidth - mainWidth)/2 + (int)(mainWidth*0.473);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,-1);
        iv.setLayoutParams(params);
        addView(iv);
    }

    private void setDownPosition(ImageView iv) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(downWidth,downHeight);
        // Bottom aligned with the main image's bottom, 44.3% across it.
        params.bottomMargin = (mHeight- mainHeight)/2;
        params.leftMargin = (mWidth - mainWidth)/2 + (int)(mainWidth*0.443);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,-1);
        iv.setLayoutParams(params);
        addView(iv);
    }

    private void setRightDownPosition(ImageView iv) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rightDownWidth,rightDownHeight);
        // Raised by 16.4% of mainHeight above the main image's bottom and placed 92.1% across. For
        // example, this gives a bottom margin of 424 + 123 = 547 and a left margin of 836.
        params.bottomMargin = (mHeight- mainHeight)/2 + (int)(mainHeight*0.164);
        params.leftMargin = (mWidth - mainWidth)/2 + (int)(mainWidth*0.921);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,-1);
        iv.setLayoutParams(params);
        addView(iv);
    }

    /**
     * Holds for 39 frames of 40 ms (1560 ms), then fades out over 480 ms. The TRANSLATION_X 0→0
     * step only occupies the hold time.
     */
    private AnimatorSet getMainAnimator(View target){
        AnimatorSet whole = new AnimatorSet();
        AnimatorSet s0 = new AnimatorSet();
        s0.playTogether(
                ObjectAnimator.ofFloat(target, View.TRANSLATION_X, 0, 0)
        );
        s0.setDuration(39*40);
        AnimatorSet s1 = new AnimatorSet();
        s1.play(ObjectAnimator.ofFloat(target, View.ALPHA, 1f, 0));
        s1.setDuration(12*40);
        whole.playSequentially(s0,s1);
        whole.setTarget(target);
        return whole;
    }

    private AnimatorSet getUserInfoAnimator(View target){
        AnimatorSet whole = new AnimatorSet();
        AnimatorSet s0 = new AnimatorSet();
        // A constant-alpha step of 1560 ms makes the user info fade begin at the same moment as
        // the main image's fade.
        s0.playTogether(ObjectAnimator.ofFloat(target, View.ALPHA, 1f, 1f));
        s0.setDuration(39*40);
        AnimatorSet s1 = new AnimatorSet();
        s1.play(ObjectAnimator.ofFloat(target, View.ALPHA, 1f, 0));
        s1.setDuration(12*40);
        whole.playSequentially(s0,s1);
        whole.setTarget(target);
        return whole;
    }

    private AnimatorSet getEjectionAnimator(View target){
        AnimatorSet s0 = new AnimatorSet();
        s0.playTogether(
                ObjectAnimator.ofFloat(target, View.TRANSLATION_X, 0, 0),
                ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, -ejectionHeight, -(mHeight+ejectionHeight)*1/2)
        );
        s0.setDuration(6*40);
        AnimatorSet s1 = new AnimatorSet();
        // Scaling runs over the same 240 ms as the rise, around the default centre pivot, so the
        // image reaches 60% size as it arrives.
        s1.playTogether(ObjectAnimator.ofFloat(target, View.SCALE_X, 1f, 0.6f),
                ObjectAnimator.ofFloat(target, View.SCALE_Y, 1f, 0.6f));
        s1.setDuration(6*40);
        AnimatorSet s2 = new AnimatorSet();
        s2.playTogether(s0,s1);
        s2.setTarget(target);
        return s2;
    }

    /**
     * Rises by its own height in 80 ms, holds for 1480 ms, then fades over 480 ms, for 2040 ms in
     * total, matching the main animator.
     */
    private AnimatorSet getUpAnimator(View target) {
        AnimatorSet whole = new AnimatorSet();
        AnimatorSet s0 = new AnimatorSet();
        s0.play(ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, 0, -upHeight));
        s0.setDuration(2*40);
        ObjectAnimator s1 = ObjectAnimator.ofFloat(target, View.ALPHA, 1f, 1f);
        s1.setDuration(37*40);
        ObjectAnimator s2 = ObjectAnimator.ofFloat(target, View.ALPHA, 1f, 0);
        s2.setDuration(12*40);
        whole.playSequentially(s0,s1,s2);
        whole.setTarget(target);
        return whole;
    }

    private AnimatorSet getDownAnimator(View target) {
        AnimatorSet whole = new AnimatorSet();
        AnimatorSet s0 = new AnimatorSet();
        s0.playTogether(ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, 0, downHeight));
        s0.setDuration(2*40);
        AnimatorSet s1 = new AnimatorSet();
        s1.play(ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, downHeight, downHeight));
        s1.setDuration(11*40);
        AnimatorSet s2 = new AnimatorSet();
        // After an 80 ms drop and a 440 ms pause, this moves the view down by a further
        // (mHeight-mainHeight)/2. Its top then ends at the parent's bottom edge, out of view, so
        // no alpha fade is used and the whole sequence lasts only 760 ms.
        s2.play(ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, downHeight, (mHeight- mainHeight)/2+downHeight));
        s2.setDuration(6*40);
        whole.playSequentially(s0,s1,s2);
        whole.setTarget(target);
        return whole;
    }

    private AnimatorSet getRightDownAnimator(View target) {
        AnimatorSet whole = new AnimatorSet();
        AnimatorSet s0 = new AnimatorSet();
        s0.playTogether(
                ObjectAnimator.ofFloat(target, View.TRANSLATION_X, 0, rightDownWidth*4/5),
                ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, 0, rightDownHeight*4/7)
        );
        s0.setDuration(2*40);
        ObjectAnimator s1 = ObjectAnimator.ofFloat(target, View.ALPHA, 1f, 1f);
        s1.setDuration(37*40);
        ObjectAnimator s2 = ObjectAnimator.ofFloat(target, View.ALPHA, 1f, 0);
        s2.setDuration(12*40);
        whole.playSequentially(s0,s1,s2);
        whole.setTarget(target);
        return whole;
    }
    @Override
    public long getGiftId() {
        return 0x28;
    }
}
