/*
 * Lazily loads two bold asset typefaces and caches them in static fields. The getters are
 * synchronized, so concurrent first calls load each font only once.
 */
package qsbk.app.live.utils;

import android.graphics.Typeface;

import qsbk.app.core.utils.AppUtils;

/**
 * Typefaces from assets, loaded once; falls back to the bold system face when the font file is absent.
 */
public class FontUtils {
    private static Typeface sBloggerSansBold;
    private static Typeface sBloggerSansBoldItalic;

    public static synchronized Typeface getBloggerSansFontBold() {
        if (sBloggerSansBold == null) {
            sBloggerSansBold = load("fonts/BloggerSans-Bold.ttf", Typeface.BOLD);
        }
        return sBloggerSansBold;
    }

    public static synchronized Typeface getBloggerSansFontBoldItalic() {
        if (sBloggerSansBoldItalic == null) {
            sBloggerSansBoldItalic = load("fonts/BloggerSans-BoldItalic.ttf", Typeface.BOLD_ITALIC);
        }
        return sBloggerSansBoldItalic;
    }

    private static Typeface load(String path, int style) {
        try {
            return Typeface.createFromAsset(AppUtils.getInstance().getAppContext().getAssets(), path);
        } catch (RuntimeException e) {
            return Typeface.defaultFromStyle(style);
        }
    }
}
