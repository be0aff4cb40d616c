/*
 * Centered dialog, not dismissed by outside touches, that plays a looping frame animation whose
 * frames come from the path passed in. Taps on the animation go to the caller's listener, and
 * dismiss releases the animation after closing.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import qsbk.app.core.widget.BaseDialog;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.live.R;

public class NewerSpecialGiftDialog extends BaseDialog {
    private FrameAnimationView animationView;
    private View.OnClickListener mListener;
    private String mImageResourcePath;

    public NewerSpecialGiftDialog(Context context, String imageResourcePath, View.OnClickListener listener) {
        super(context);
        mImageResourcePath = imageResourcePath;
        mListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_newer_special_gift;
    }

    @Override
    protected void initView() {
        setUp();
        animationView = findViewById(R.id.animation_view);
        animationView.setOnClickListener(mListener);
    }

    @Override
    protected void initData() {
        // The frames are set before loop and play are called.
        animationView.setFramesInSdCard(mImageResourcePath);
        animationView.loop(true);
        animationView.play();
    }

    @Override
    protected boolean cancelOutside() {
        return false;
    }

    @Override
    protected float getDimAmount() {
        return 0.4f;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The null check covers a dismiss that happens before initView has found the view.
        if (animationView != null) {
            animationView.release();
        }
    }
}
