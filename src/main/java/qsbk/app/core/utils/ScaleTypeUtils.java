/*
 * Defines a Fresco scale type that scales an image uniformly and pins it to the parent's left and
 * bottom edges.
 */
package qsbk.app.core.utils;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.facebook.drawee.drawable.ScalingUtils;

public class ScaleTypeUtils {
    public static class ScaleTypeFitXBottom extends ScalingUtils.AbstractScaleType {
        public static final ScalingUtils.ScaleType INSTANCE = new ScaleTypeFitXBottom();

        @Override
        public void getTransformImpl(
                Matrix outTransform,
                Rect parentRect,
                int childWidth,
                int childHeight,
                float focusX,
                float focusY,
                float scaleX,
                float scaleY) {
            float dx = parentRect.left;
            // For parent top 0, height 400, child height 300 and scaleX 2, dy is -200, so the top
            // is cropped.
            float dy = parentRect.top + (parentRect.height() - (float) childHeight * scaleX); // 底部对齐

            // Both axes use scaleX, so scaleY is ignored and the aspect ratio is kept.
            outTransform.setScale(scaleX, scaleX);
            outTransform.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f)); // 取整
        }
    }
}
