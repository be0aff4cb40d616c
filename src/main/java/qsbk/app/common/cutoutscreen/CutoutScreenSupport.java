/*
 * Gives the app one shared cutout handler that picks a strategy once, when it is created. On API
 * 28 and up it uses the Android P strategy; below that it uses a base strategy that reports no
 * cutout and height 0 and leaves the window unchanged. Each public method passes the window
 * straight to that strategy.
 */
package qsbk.app.common.cutoutscreen;

import android.os.Build;
import android.view.Window;

import qsbk.app.common.cutoutscreen.core.AbsCutoutScreenSupportStrategy;
import qsbk.app.common.cutoutscreen.core.AndroidPCutoutScreenSupportStrategy;

/**
 * Display cutout (notch) handling for the running device: the platform API from Android P on,
 * else no cutout.
 */
public final class CutoutScreenSupport {

    private static volatile CutoutScreenSupport sInstance;

    private final AbsCutoutScreenSupportStrategy mStrategy;

    private CutoutScreenSupport() {
        // The device's API level is checked only here, so the chosen strategy stays the same for
        // the life of the process.
        mStrategy = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? new AndroidPCutoutScreenSupportStrategy()
                : new AbsCutoutScreenSupportStrategy() {
                };
    }

    public static CutoutScreenSupport getInstance() {
        // Double-checked locking: volatile makes the fully built instance visible to other
        // threads, and the lock stops two threads from each building one.
        if (sInstance == null) {
            synchronized (CutoutScreenSupport.class) {
                if (sInstance == null) {
                    sInstance = new CutoutScreenSupport();
                }
            }
        }
        return sInstance;
    }

    public boolean isCutoutScreen(Window window) {
        return mStrategy.isCutoutScreen(window);
    }

    public int getCutoutHeight(Window window) {
        return mStrategy.getCutoutHeight(window);
    }

    /** Lets the window's content extend into the cutout area. */
    public void setDisplayCutoutScreen(Window window) {
        mStrategy.setWindowLayoutCutout(window);
    }

    public void clearDisplayCutoutScreen(Window window) {
        mStrategy.clearWindowLayoutCutout(window);
    }
}
