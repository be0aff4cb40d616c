/*
 * A guide overlay on CommonGuideLayout for the scroll-up-for-more video hint. Its overrides return
 * the layout, the image view to animate and the frame animation drawable. It differs from the
 * double-tap guide only in the two resource ids.
 */
package qsbk.app.qarticle.immersive;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import qsbk.app.R;
import qsbk.app.common.widget.CommonGuideLayout;

public final class VideoImmersiveScrollUpGuideView extends CommonGuideLayout {

    public VideoImmersiveScrollUpGuideView(Context context) {
        super(context);
    }

    public VideoImmersiveScrollUpGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoImmersiveScrollUpGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ImageView initAnimateView() {
        // The cast relies on iv_image_guide in layout_guide_video_scroll_up_more being an
        // ImageView. Before that layout is in this view, the lookup yields null.
        return (ImageView) findViewById(R.id.iv_image_guide);
    }

    @Override
    protected int getAnimResId() {
        return R.drawable.anim_guide_video_scroll_up_more;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_guide_video_scroll_up_more;
    }
}
