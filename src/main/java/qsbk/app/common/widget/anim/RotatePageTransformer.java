/*
 * ViewPager transformer that turns each page about its vertical axis around the edge it shares
 * with its neighbor, hiding pages that are fully off screen.
 */
package qsbk.app.common.widget.anim;

import android.view.View;

import qsbk.app.utils.permissions.checker.ManufacturerSupportUtil;

/**
 * 旋转切换效果
 */
public class RotatePageTransformer extends BasePageTransformer {
    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();

        // Resetting first keeps scale, translation and other rotations left on a reused page from
        // mixing with this effect.
        reset(page, position);
        //set camera distance
        // 华为手机单独设置相机距离
        if(ManufacturerSupportUtil.isHUAWEI() && page.getContext()!=null){
            // With a density of 3 this gives a camera distance of 7500.
            float distance = 2500 * page.getContext().getResources().getDisplayMetrics().density;
            page.setCameraDistance(distance);
        }


        //set alpha
        page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
        //set pivot x
        page.setPivotX(position < 0 ? pageWidth : 0);
        //set pivot y
        page.setPivotY(page.getHeight() * 0.5f);
        //set rotation
        page.setRotationY(position * 30);
    }

    @Override
    protected void reset(final View view, final float position) {
        view.setRotationX(0);
        view.setRotationY(0);
        view.setRotation(0);
        view.setScaleX(1.f);
        view.setScaleY(1.f);
        view.setPivotX(0.f);
        view.setPivotY(0.f);
        view.setAlpha(1.f);
        view.setTranslationY(0.f);
        view.setTranslationX(0.f);
    }

}
