/*
 * Picks one of four drawables by type and by night theme: AD gets the placeholder image, and
 * ARTICLE gets the tile background.
 */
package qsbk.app.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import qsbk.app.R;

/**
 * Placeholder backgrounds shown while a picture loads, matching the current theme.
 */
public class TileBackground {

    public enum BgImageType {
        ARTICLE, AD
    }

    public static Drawable getBackgroud(Context context, BgImageType type) {
        boolean night = UIHelper.isNightTheme();
        int res;
        if (type == BgImageType.AD) {
            res = night ? R.drawable.ui_image_placeholder_night : R.drawable.ui_image_placeholder;
        } else {
            res = night ? R.drawable.ui_image_tile_bg_night : R.drawable.ui_image_tile_bg;
        }
        // The theme is read on every call, so the drawable follows the theme in force at that
        // moment.
        return context.getResources().getDrawable(res);
    }
}
