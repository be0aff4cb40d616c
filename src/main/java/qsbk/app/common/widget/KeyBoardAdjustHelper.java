/*
 * Resizes a content view as the window's visible area changes, for example when the soft keyboard
 * opens or closes. On API 21 and up, the constructor registers a global layout listener, and
 * enable and disable add and remove it. Each layout pass compares the visible frame height with
 * the last one seen and applies the same difference to the view's height.
 */
package qsbk.app.common.widget;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class KeyBoardAdjustHelper {

    public static final String TAG = KeyBoardAdjustHelper.class.getSimpleName();
    public static final boolean DEBUG = false;


    private int usableHeightPrevious;
    private int previousViewMeasureHeight;
    private View contentView;
    private ViewGroup.LayoutParams contentViewLayoutParams;

    public KeyBoardAdjustHelper(View contentView) {
        this.contentView = contentView;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }

    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect usableViewVisibleRect = new Rect();
            contentView.getWindowVisibleDisplayFrame(usableViewVisibleRect);
            int usableViewMeasureHeight = contentView.getMeasuredHeight();
            int usableHeightNow = usableViewVisibleRect.height();

            // The first pass only records the baselines, so nothing is resized until the visible
            // height changes.
            if (usableHeightPrevious == 0) {
                usableHeightPrevious = usableHeightNow;
            }
            if (previousViewMeasureHeight == 0) {
                previousViewMeasureHeight = usableViewMeasureHeight;
            }

            if (usableHeightNow != usableHeightPrevious&&usableHeightNow!=0) {
                // Grow or shrink the content view by the change in visible height
                int diffHeight = usableHeightNow-usableHeightPrevious;

                // Example: visible height 1800 dropping to 1000 gives -800, so a view last
                // measured at 1700 is set to 900.
                int usableViewMeasureNow = previousViewMeasureHeight + diffHeight;
                int bottom = contentView.getTop() + usableViewMeasureNow;

                //重新调整topView高度。
                contentViewLayoutParams = contentView.getLayoutParams();
                if (contentViewLayoutParams != null) {
                    contentViewLayoutParams.height = usableViewMeasureNow;
                    contentView.setLayoutParams(contentViewLayoutParams);
                }
                // Laying out directly applies the new bottom at once, and requestLayout then
                // remeasures with the updated height params.
                contentView.layout(contentView.getLeft(), contentView.getTop(), contentView.getRight(), bottom);
                contentView.requestLayout();
                // Saving both heights makes the next change relative to this one.
                usableHeightPrevious = usableHeightNow;
                previousViewMeasureHeight = usableViewMeasureNow;
            }


        }
    };

    public void enable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }

    public void disable() {
        if (contentView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }


}
