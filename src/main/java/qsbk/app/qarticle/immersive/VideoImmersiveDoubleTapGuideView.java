/*
 * A guide overlay on CommonGuideLayout for the double-tap-to-like video hint. Its three overrides
 * supply the layout resource, the image view to animate inside that layout, and the frame
 * animation drawable. The view adds no state or logic of its own.
 */
package qsbk.app.qarticle.immersive;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import qsbk.app.R;
import qsbk.app.common.widget.CommonGuideLayout;

public final class VideoImmersiveDoubleTapGuideView extends CommonGuideLayout {

    public VideoImmersiveDoubleTapGuideView(Context context) {
        super(context);
    }

    public VideoImmersiveDoubleTapGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoImmersiveDoubleTapGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ImageView initAnimateView() {
        // The cast assumes iv_image_guide in layout_guide_video_double_tap_like is an ImageView.
        // findViewById returns null until that layout is part of this view.
        return (ImageView) findViewById(R.id.iv_image_guide);
    }

    @Override
    protected int getAnimResId() {
        return R.drawable.anim_guide_video_double_tap_like;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_guide_video_double_tap_like;
    }
}
