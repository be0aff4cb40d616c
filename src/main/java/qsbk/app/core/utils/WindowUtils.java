/*
 * Screen measurements, dp conversion, system bar heights and navigation bar styling. Most of the
 * values are read from the application context held by AppUtils, so they reflect the app-wide
 * display metrics rather than any single window. Bar heights come from the platform's own
 * dimension resources looked up by name. The navigation bar helpers switch translucency and colour
 * on a given window.
 */
package qsbk.app.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class WindowUtils {

    private static Context context() {
        return AppUtils.getInstance().getAppContext();
    }

    private static DisplayMetrics metrics() {
        return context().getResources().getDisplayMetrics();
    }

    public static int dp2Px(float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. For example,
        // 10 dp at density 2.75 is 27.5, and adding 0.5 gives 28.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        // The display metrics width can leave out system bars, unlike getScreenExactWidth.
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    private static Point getRealSize() {
        WindowManager wm = (WindowManager) context().getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        Display display = wm.getDefaultDisplay();
        // getRealSize reports the full display, including the status and navigation bars.
        display.getRealSize(point);
        return point;
    }

    /**
     * Width of the whole display, bars included.
     */
    public static int getScreenExactWidth() {
        return getRealSize().x;
    }

    public static int getScreenExactHeight() {
        return getRealSize().y;
    }

    private static int getDimensionByName(Resources resources, String name) {
        // getIdentifier returns 0 when the platform has no such resource, and the method then
        // yields 0.
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight() {
        return getDimensionByName(context().getResources(), "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getDimensionByName(context.getResources(), "navigation_bar_height");
    }

    public static void setTransparentNavigationBar(Activity activity) {
        if (activity == null) return;
        Window window = activity.getWindow();
        // A translucent navigation bar lets the window's content lay out behind the bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    public static void setNonTransparentNavigationBar(Activity activity) {
        if (activity == null) return;
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    /**
     * @param light whether the bar is light, so its icons are drawn dark
     */
    public static void setNavigationBarColor(Window window, int color, boolean light) {
        // Window.setNavigationBarColor exists only from Lollipop, so older versions return without
        // changes.
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        // The colour is ignored while the bar is translucent, so that flag is cleared first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // The window must draw the system bar backgrounds itself for setNavigationBarColor to take
        // effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(color);
        // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR exists only from Android O. Before O only the colour
        // is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Only the light-navigation bit changes, and the other visibility flags are kept.
            flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }
}
