/*
 * Collects status bar settings for one activity through chained calls and applies them to its
 * window in init(). init clears translucent status, lets the window draw the bar background, lays
 * content out under the status bar and sets the colour and icon style. On Android 6 and later dark
 * icons use the light-status-bar flag; on Android 5 the colour is darkened instead. A view given
 * to titleBar() is then pushed down by the status bar height, once, and destroy() drops the
 * activity and view references.
 */
package qsbk.app.immersion;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import qsbk.app.utils.Util;

/**
 * Status bar colour and font, full-screen layout and keyboard resizing for one activity, applied
 * by init().
 */
public class ImmersionBar {

    private Activity mActivity;
    /**
     * Defaults to transparent, so content laid out under the bar shows through unless a colour is
     * set.
     */
    private int mStatusBarColor = Color.TRANSPARENT;
    private boolean mDarkFont;
    private float mDarkFontAlpha;
    private boolean mFullScreen;
    private View mTitleBar;
    /**
     * Guards fitTitleBar, so repeated init calls add the status bar height only once.
     */
    private boolean mTitleBarFitted;

    private ImmersionBar(Activity activity) {
        mActivity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public ImmersionBar keyboardEnable(boolean enable) {
        return keyboardEnable(enable, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Unlike the other settings this is applied to the window at once rather than in init; passing
     * false leaves the current mode unchanged.
     */
    public ImmersionBar keyboardEnable(boolean enable, int softInputMode) {
        if (enable && mActivity != null) {
            mActivity.getWindow().setSoftInputMode(softInputMode);
        }
        return this;
    }

    public ImmersionBar statusBarColor(int colorRes) {
        // Takes a colour resource id and resolves it right away, so the activity must still be
        // set.
        mStatusBarColor = mActivity.getResources().getColor(colorRes);
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean darkFont) {
        return statusBarDarkFont(darkFont, 0f);
    }

    /**
     * @param alpha where dark icons are not supported (before Android 6), how much to darken the
     *              bar instead so light icons stay readable
     */
    public ImmersionBar statusBarDarkFont(boolean darkFont, float alpha) {
        mDarkFont = darkFont;
        mDarkFontAlpha = alpha;
        return this;
    }

    public ImmersionBar fullScreen(boolean fullScreen) {
        mFullScreen = fullScreen;
        return this;
    }

    /** The toolbar gets the status bar's height on top, so it is drawn below the bar. */
    public ImmersionBar titleBar(View titleBar) {
        mTitleBar = titleBar;
        return this;
    }

    public void init() {
        // Before Android 5 the window has no status bar colour API, so nothing is applied.
        if (mActivity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = mActivity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // LAYOUT_FULLSCREEN draws content under the status bar, and LAYOUT_STABLE keeps the insets
        // the same while the bars show or hide.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (mFullScreen) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        int color = mStatusBarColor;
        if (mDarkFont) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                // Example: a white bar with alpha 0.2 becomes RGB 204,204,204, dark enough for the
                // white icons that Android 5 always uses.
                color = blendBlack(color, mDarkFontAlpha);
            }
        }
        window.getDecorView().setSystemUiVisibility(flags);
        window.setStatusBarColor(color);
        fitTitleBar();
    }

    public void destroy() {
        mActivity = null;
        mTitleBar = null;
    }

    private void fitTitleBar() {
        if (mTitleBar == null || mTitleBarFitted) {
            return;
        }
        mTitleBarFitted = true;
        int inset = Util.statusBarHeight;
        ViewGroup.LayoutParams params = mTitleBar.getLayoutParams();
        if (params != null && params.height > 0) {
            // Only a fixed positive height grows; MATCH_PARENT and WRAP_CONTENT are negative and
            // are left alone, so the extra top padding alone makes room.
            params.height += inset;
            mTitleBar.setLayoutParams(params);
        }
        mTitleBar.setPadding(mTitleBar.getPaddingLeft(), mTitleBar.getPaddingTop() + inset,
                mTitleBar.getPaddingRight(), mTitleBar.getPaddingBottom());
    }

    private static int blendBlack(int color, float alpha) {
        float keep = 1 - alpha;
        // A fully transparent colour gets alpha 255 × alpha, so with 0.2 it becomes black at alpha
        // 51; any other colour keeps its alpha and only has its RGB scaled by 1 − alpha.
        return Color.argb(Color.alpha(color) == 0 ? (int) (255 * alpha) : Color.alpha(color),
                (int) (Color.red(color) * keep), (int) (Color.green(color) * keep), (int) (Color.blue(color) * keep));
    }
}
