package qsbk.app.business.compat;

import android.os.Build;

/**
 * Theme choices that depend on the platform version.
 */
public class ThemeCompat {

    public static boolean preHoneycomb() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * A row layout that is a bare TextView with the id android.R.id.text1.
     */
    public static int getSimpleListItem() {
        return android.R.layout.simple_list_item_1;
    }
}
