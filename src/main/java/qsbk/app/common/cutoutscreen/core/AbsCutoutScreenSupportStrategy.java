package qsbk.app.common.cutoutscreen.core;

import android.content.Context;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * How one kind of device reports and lays out around a display cutout (notch). The base has no
 * cutout and only toggles full-screen layout.
 */
public abstract class AbsCutoutScreenSupportStrategy {

    public boolean isCutoutScreen(Window window) {
        return false;
    }

    /** Whether the user chose to hide the cutout (a black bar over it) in the system settings. */
    public boolean isHideCutoutScreen(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), "force_black", 0) == 1;
    }

    public List<Rect> getCutoutRects(Window window) {
        List<Rect> list = new ArrayList<>();
        list.add(new Rect());
        return list;
    }

    public Rect getCutoutRect(Window window) {
        return getCutoutRects(window).get(0);
    }

    public int getCutoutHeight(Window window) {
        return 0;
    }

    public void setPortraitWindowLayoutCutout(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public void clearPortraitWindowLayoutCutout(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    public void setLandScapeWindowLayoutCutout(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void clearLandScapeWindowLayoutCutout(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void setWindowLayoutCutout(Window window) {
    }

    public void clearWindowLayoutCutout(Window window) {
    }
}
