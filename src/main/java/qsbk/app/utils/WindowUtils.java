/*
 * Derives window heights from the activity's default display by comparing the real screen size
 * with the size left to apps.
 */
package qsbk.app.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Display;

public class WindowUtils {

    /** Height of the navigation bar the activity's window shows, 0 when it has none. */
    public static int getNavigationBarHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point real = new Point();
        Point usable = new Point();
        display.getRealSize(real);
        display.getSize(usable);
        // Only extra height counts: when the usable area is as tall as the screen (no bar, or a
        // bar on the side), the result is 0. Otherwise the system dimension is preferred over the
        // measured gap.
        if (real.y <= usable.y) {
            return 0;
        }
        Resources res = activity.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : real.y - usable.y;
    }

    public static int getScreenHeight(Activity activity) {
        Point size = new Point();
        // getSize gives the usable height, which excludes a visible navigation bar.
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size.y;
    }
}
