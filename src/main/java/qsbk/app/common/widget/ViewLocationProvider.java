package qsbk.app.common.widget;

import android.graphics.Rect;

import qsbk.app.model.common.ImageInfo;

/**
 * Contract for turning an ImageInfo into a Rect; each implementer decides how the rectangle is
 * found.
 */
public interface ViewLocationProvider {
    Rect provide(ImageInfo imageInfo);
}
