package qsbk.app.core.utils;

import android.graphics.Typeface;

public class FontUtils {
    private static final String BLOGGER_SANS_BOLD_ITALIC = "fonts/BloggerSans-BoldItalic.ttf";
    private static Typeface sBloggerSansBoldItalic;

    /**
     * The font from the assets, or the default bold italic one when the assets lack it.
     */
    public static synchronized Typeface getBloggerSansFontBoldItalic() {
        if (sBloggerSansBoldItalic == null) {
            try {
                sBloggerSansBoldItalic = Typeface.createFromAsset(AppUtils.getInstance().getAppContext().getAssets(), BLOGGER_SANS_BOLD_ITALIC);
            } catch (Exception e) {
                sBloggerSansBoldItalic = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
            }
        }
        return sBloggerSansBoldItalic;
    }
}
