package qsbk.app.image;

import qsbk.app.model.common.ImageSize;
import qsbk.app.utils.UIHelper;

/**
 * Display sizes of feed pictures and videos.
 */
public class ImageSizeHelper {

    /** A picture taller than this many widths is shown as a long image. */
    public static final float LONG_IMAGE_RATIO = 3f;
    private static final float LIST_MEDIA_ASPECT_RATIO = 4f / 3f;

    /** Width over height of a feed picture whose size is unknown. */
    public static float getListMediaAspectRatio() {
        return LIST_MEDIA_ASPECT_RATIO;
    }

    /** The largest box a feed video takes: {width, height} in pixels. */
    public static int[] getVideoWidthHeightMaxPix() {
        int width = UIHelper.getScreenWidth() - UIHelper.dip2px(24);
        return new int[]{width, (int) (width * LIST_MEDIA_ASPECT_RATIO)};
    }

    /**
     * Scales out ({width, height}, the size of the image) in place to fit maxWidth x maxHeight,
     * keeping its aspect ratio.
     */
    public static void calWidthAndHeight(int maxWidth, int maxHeight, int[] out, ImageSize size) {
        int width = out[0];
        int height = out[1];
        if (width <= 0 || height <= 0) {
            out[0] = maxWidth;
            out[1] = maxHeight;
            return;
        }
        float scale = Math.min(maxWidth * 1f / width, maxHeight * 1f / height);
        out[0] = Math.round(width * scale);
        out[1] = Math.round(height * scale);
    }
}
