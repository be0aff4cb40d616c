/*
 * Lets a listener see every page transform and decide, through useDefaultTransformPage, whether
 * pages get the rotation effect or are only reset to flat. The listener is called first on every
 * frame.
 */
package qsbk.app.common.widget.anim;

import android.view.View;

import qsbk.app.utils.LogUtil;

public class QiushiPagerTransformer extends RotatePageTransformer {

    private ImageViewerScrollListener imageViewerScrollListener;

    public QiushiPagerTransformer(ImageViewerScrollListener listener) {
        imageViewerScrollListener = listener;
    }

    @Override
    public void transformPage(View view, float position) {
        LogUtil.w("transformPage:   position: " + position);
        // The listener is used without a null check, so it must be set before paging begins.
        imageViewerScrollListener.transformPage(view,position);

        // When the listener returns true, pages stay flat with no rotation, since reset clears
        // every transform property.
        if (!imageViewerScrollListener.useDefaultTransformPage()) {
            super.transformPage(view,position);
        } else {
            reset(view,position);
        }
    }

    public void setImageViewerScrollListener(ImageViewerScrollListener imageViewerScrollListener) {
        this.imageViewerScrollListener = imageViewerScrollListener;
    }

    public boolean useDefaultTransformPage() {
        return false;
    }

    public interface ImageViewerScrollListener {
        void transformPage(View page, float position);

        boolean useDefaultTransformPage();
    }
}
