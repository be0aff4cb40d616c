/*
 * Tunes a SubsamplingScaleImageView once its image is ready. The starting zoom fits the image's
 * shorter side to the matching view side, the maximum zoom is kept at least 1.5 times the minimum,
 * and double-tap zooms to that maximum.
 */
package qsbk.app.common.widget.imageviewer;

import android.graphics.PointF;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/**
 * 图片加载完成后，调整初始显示、缩放范围和双击缩放大小
 */

public class DisplayOptimizeListener implements SubsamplingScaleImageView.OnImageEventListener {

    private final SubsamplingScaleImageView mImageView;

    public DisplayOptimizeListener(SubsamplingScaleImageView mImageView) {
        this.mImageView = mImageView;
    }

    @Override
    public void onReady() {
        int imageWidth = mImageView.getSWidth();
        int imageHeight = mImageView.getSHeight();

        int viewWidth = mImageView.getWidth();
        int viewHeight = mImageView.getHeight();
        // A zero size, as before layout or decoding, leaves scale and centre untouched; only the
        // maximum and double-tap steps run then.
        boolean invalidSize = imageWidth == 0 || imageHeight == 0 || viewWidth == 0 || viewHeight == 0;

        /*计算初始缩放*/
        float initScale = 0.5f;
        if (!invalidSize) {
            // 竖图按宽度铺满，横图按高度铺满
            if (imageWidth <= imageHeight) {
                // For a 1000×3000 image in a 1080×1920 view this gives 1080 / 1000 = 1.08, which
                // becomes the minimum scale with centre point (500, 0); the maximum is then raised
                // to at least 1.62.
                initScale = (float) viewWidth / imageWidth;
            }
            else {
                initScale = (float) viewHeight / imageHeight;
            }
        }

        /*设置缩放和视角*/
        if (!invalidSize) {
            mImageView.setMinScale( initScale);
            mImageView.setScaleAndCenter(initScale, new PointF(imageWidth / 2, 0));
        }

        /*设置对应的大小*/
        if (mImageView.getMaxScale() < mImageView.getMinScale() * 1.5F) {
            mImageView.setMaxScale(mImageView.getMinScale() * 1.5F);
        }

        /*设置双击的缩放的大小*/
        mImageView.setDoubleTapZoomScale(mImageView.getMaxScale());
    }

    @Override
    public void onImageLoaded() {
        // Tile hook that subclasses can override.
        onTileLoaded();
    }

    @Override
    public void onPreviewLoadError(Exception e) {

    }

    @Override
    public void onImageLoadError(Exception e) {

    }

    @Override
    public void onTileLoadError(Exception e) {

    }

    @Override
    public void onPreviewReleased() {

    }

    // Not a callback of the library: onImageLoaded calls it once the base layer of tiles is in.
    public void onTileLoaded() {

    }
}
