/*
 * Detects a display cutout from the decor view's root window insets and reports its bounding
 * rects. It also switches the window's cutout layout mode. A screen counts as cut out only when at
 * least one safe inset is nonzero. getCutoutRects always returns at least one rect, with an empty
 * one as the fallback, so getCutoutRect and getCutoutHeight can read index 0. The landscape and
 * generic set and clear calls run super, then reuse the portrait version.
 */
package qsbk.app.common.cutoutscreen.core

import android.graphics.Rect
import android.os.Build
import android.view.Window
import android.view.WindowManager

class AndroidPCutoutScreenSupportStrategy : AbsCutoutScreenSupportStrategy() {

    override fun isCutoutScreen(window: Window): Boolean {
        // Root window insets are null until the decor view is attached, so before that this
        // reports no cutout.
        val rootWindowInsets = window.decorView.rootWindowInsets
        return rootWindowInsets != null && rootWindowInsets.displayCutout != null &&  (rootWindowInsets.displayCutout!!.safeInsetTop != 0 ||
                rootWindowInsets.displayCutout!!.safeInsetBottom != 0 ||
                rootWindowInsets.displayCutout!!.safeInsetLeft != 0 ||
                rootWindowInsets.displayCutout!!.safeInsetRight != 0)
    }

    override fun getCutoutRects(window: Window): MutableList<Rect> {
        val list = mutableListOf<Rect>()
        // When the base class reports the cutout as hidden, callers get an empty rect as if no
        // cutout existed.
        if (isCutoutScreen(window)
                && !isHideCutoutScreen(window.context)) {
            window.decorView.rootWindowInsets?.let { windowInsets ->
                windowInsets.displayCutout?.boundingRects?.let {
                    // If the cutout has no bounding rects, one empty rect is added below.
                    list += it
                }
            }
        } else {
            list += Rect(0, 0, 0, 0)
        }
        // Null insets, a null cutout or an empty boundingRects list all leave the list empty. This
        // step then supplies the rect that getCutoutRect's get(0) relies on.
        if (list.isEmpty()) {
            list += Rect(0, 0, 0, 0)
        }
        return list
    }

    override fun getCutoutRect(window: Window): Rect {
        return getCutoutRects(window).get(0)
    }

    override fun getCutoutHeight(window: Window): Int {
        // This is the height of the first rect only. For example, top 0 and bottom 80 give 80, and
        // the empty fallback gives 0.
        return getCutoutRect(window).bottom - getCutoutRect(window).top
    }

    override fun setPortraitWindowLayoutCutout(window: Window) {
        super.setPortraitWindowLayoutCutout(window)
        val lp = window.attributes
        // layoutInDisplayCutoutMode exists only from API P, so older devices just reassign
        // unchanged attributes.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        // Reassigning the attributes makes the window apply the changed params.
        window.attributes = lp
    }

    override fun clearPortraitWindowLayoutCutout(window: Window) {
        super.clearPortraitWindowLayoutCutout(window)
        val lp = window.attributes
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
        }
        window.attributes = lp
    }

    override fun setLandScapeWindowLayoutCutout(window: Window) {
        super.setLandScapeWindowLayoutCutout(window)
        // Landscape uses the same short-edges mode as portrait.
        setPortraitWindowLayoutCutout(window)
    }

    override fun clearLandScapeWindowLayoutCutout(window: Window) {
        super.clearLandScapeWindowLayoutCutout(window)
        clearPortraitWindowLayoutCutout(window)
    }

    override fun setWindowLayoutCutout(window: Window) {
        super.setWindowLayoutCutout(window)
        setPortraitWindowLayoutCutout(window)
    }

    /**
     * Restores NEVER mode, so content stays out of the cutout area.
     */
    override fun clearWindowLayoutCutout(window: Window) {
        super.clearWindowLayoutCutout(window)
        clearPortraitWindowLayoutCutout(window)
    }
}
