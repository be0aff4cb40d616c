/*
 * Pull-to-refresh header for the cube-views PtrFrameLayout that swaps between a refresh image
 * during the pull and a progress bar while refreshing. The frame drives it through the
 * PtrUIHandler callbacks. onUIRefreshPrepare shows the image, and onUIRefreshBegin hides it and
 * starts the progress bar's animation. onUIRefreshComplete and onUIReset hide both.
 * onUIPositionChange resets the image's progress at the initial status and plays its end animation
 * when the pull first passes the image's height.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.growingio.android.sdk.autoburry.VdsAgent;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import qsbk.app.R;
import qsbk.app.common.widget.imageview.RefreshImageView;

public class PtrHeader extends FrameLayout implements PtrUIHandler {

    private ProgressBar mProgressBar;
    private RefreshImageView mRotateView;
    private RotateAnimation mFlipAnimation;
    private RotateAnimation mReverseFlipAnimation;

    /**
     * Duration in milliseconds of both flip rotations, read only when buildAnimation runs during
     * construction.
     */
    private int mRotateAniTime = 150;


    public PtrHeader(Context context) {
        super(context);
        initViews();
    }

    public PtrHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PtrHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Every constructor calls this. Inflating with this view as root attaches the layout here, so
     * the lookups find children inside this view, and the header then starts with both indicators
     * hidden.
     */
    protected void initViews() {
        buildAnimation();
        View header = LayoutInflater.from(getContext()).inflate(R.layout.layout_ptr_header, this);
        mRotateView = header.findViewById(R.id.ptr_header_rotate_view);
        mProgressBar = header.findViewById(R.id.ptr_header_progressbar);
        resetView();
    }

    private void stopProgressBar() {
        Drawable drawable = mProgressBar.getIndeterminateDrawable();
        // Only an AnimationDrawable is stopped here; other drawable types are left untouched.
        if (drawable != null && drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
    }

    private void startProgressBar() {
        Drawable drawable = mProgressBar.getIndeterminateDrawable();
        if (drawable != null && drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).setOneShot(false);
            ((AnimationDrawable) drawable).start();
        }
    }

    private void buildAnimation() {
        // Rotates from 0 to -180 degrees about the view's centre (0.5 of its width and height);
        // fillAfter keeps the final angle once it ends.
        mFlipAnimation = new RotateAnimation(
                0,
                -180,
                RotateAnimation.RELATIVE_TO_SELF,
                0.5f,
                RotateAnimation.RELATIVE_TO_SELF,
                0.5f);
        mFlipAnimation.setInterpolator(new LinearInterpolator());
        mFlipAnimation.setDuration(mRotateAniTime);
        mFlipAnimation.setFillAfter(true);

        // Mirror of the flip, turning back from -180 to 0 with the same pivot, duration and fill.
        mReverseFlipAnimation = new RotateAnimation(-180,
                0,
                RotateAnimation.RELATIVE_TO_SELF,
                0.5f,
                RotateAnimation.RELATIVE_TO_SELF,
                0.5f);
        mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
        mReverseFlipAnimation.setDuration(mRotateAniTime);
        mReverseFlipAnimation.setFillAfter(true);
    }

    private void resetView() {
        hideRotateView();
        stopProgressBar();
        // INVISIBLE rather than GONE keeps the bar's space in the layout, so the header's size
        // does not change.
        mProgressBar.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(mProgressBar, View.INVISIBLE);
    }

    private void hideRotateView() {
        // Clears any running or filled-after rotation first, so the image does not reappear at a
        // rotated angle.
        mRotateView.clearAnimation();
        mRotateView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        resetView();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        stopProgressBar();
        mProgressBar.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(mProgressBar, View.INVISIBLE);
        mRotateView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        hideRotateView();
        startProgressBar();
        mProgressBar.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(mProgressBar, View.VISIBLE);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        hideRotateView();
        stopProgressBar();
        mProgressBar.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(mProgressBar, View.INVISIBLE);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {

        // The threshold is the image's measured height, which is 0 until it has been laid out.
        // currentPos and lastPos are the header offsets for this move and the previous one.
        final int height = mRotateView.getMeasuredHeight();
        final int mOffsetToRefresh = frame.getOffsetToRefresh();
        final int currentPos = ptrIndicator.getCurrentPosY();
        final int lastPos = ptrIndicator.getLastPosY();
        if (status == PtrFrameLayout.PTR_STATUS_INIT) {
            mRotateView.setProgress(0);
        }
        // 下拉越过旋转图标高度时播放结束动画
        if (currentPos > height && lastPos <= height) {
            mRotateView.finishEndAnim(0, 100);
        }
    }
}
