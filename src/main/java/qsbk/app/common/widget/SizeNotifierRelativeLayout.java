/*
 * A RelativeLayout that, after each layout, tells every registered delegate how much the visible
 * window frame is shorter than the usable height, with a navigation-bar correction. When the
 * context is NewImageViewer, handleLayout() measures against the screen height and the frame's
 * bottom edge. Otherwise the value comes from the root view height and the frame's height. Each
 * delegate receives the absolute value of the difference.
 */
package qsbk.app.common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.activity.NewImageViewer;
import qsbk.app.utils.Util;
import qsbk.app.utils.WindowUtils;

public class SizeNotifierRelativeLayout extends RelativeLayout implements ISizeNotifier {
    private List<SizeNotifierRelativeLayoutDelegate> mDelegate = new ArrayList<>();
    private Rect mRect = new Rect();

    public SizeNotifierRelativeLayout(Context context) {
        super(context);
    }

    public SizeNotifierRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeNotifierRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SizeNotifierRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSizeNotifierRelativeLayoutDelegate(SizeNotifierRelativeLayoutDelegate notifierRelativeLayoutDelegate) {
        // Registering the same delegate again is ignored, so no delegate is called twice per
        // layout.
        if (!mDelegate.contains(notifierRelativeLayoutDelegate))
            mDelegate.add(notifierRelativeLayoutDelegate);
    }

    /**
     * Sticky: once any difference equals the navigation bar height, this stays true for the view's
     * lifetime, and every later difference is reduced by that height.
     */
    private boolean naivgationCanHide = false;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mDelegate != null) {
            if (getContext() instanceof NewImageViewer) {
                handleLayout();
            } else {
                View rootView = getRootView();
                int usableViewHeight = rootView.getHeight() - Util.statusBarHeight - Util.getViewInset(
                        rootView);
                SizeNotifierRelativeLayout.this.getWindowVisibleDisplayFrame(mRect);
                int heightDifference = usableViewHeight - (mRect.bottom - mRect.top);
                int navHeight = getContext() instanceof Activity ? WindowUtils.getNavigationBarHeight(
                        (Activity) getContext()) : 0;
                // Example with a 126 px navigation bar: a difference of 126 sets the flag and
                // reports 0. A later 946 reports 820. A later 0 becomes -126, and Math.abs reports
                // 126.
                if ((heightDifference != 0 && heightDifference == navHeight) || naivgationCanHide) {
                    naivgationCanHide = true;
                    heightDifference -= navHeight;
                }
                for (SizeNotifierRelativeLayoutDelegate f : mDelegate) {
                    f.onSizeChanged(Math.abs(heightDifference));
                }
            }
        }
    }

    /**
     * Uses the frame's bottom edge, not its height, against the screen height. Example: screen
     * 1920, inset 0, frame bottom 1100 gives 820 before the navigation-bar correction.
     */
    protected void handleLayout() {
        View rootView = getRootView();
        int usableViewHeight = WindowUtils.getScreenHeight(
                (Activity) getContext()) - Util.getViewInset(
                rootView);
        SizeNotifierRelativeLayout.this.getWindowVisibleDisplayFrame(mRect);
        int heightDifference = usableViewHeight - mRect.bottom;
        int navHeight = getContext() instanceof Activity ? WindowUtils.getNavigationBarHeight(
                (Activity) getContext()) : 0;
        if ((heightDifference != 0 && heightDifference == navHeight) || naivgationCanHide) {
            naivgationCanHide = true;
            heightDifference -= navHeight;
        }
        for (SizeNotifierRelativeLayoutDelegate f : mDelegate) {
            f.onSizeChanged(Math.abs(heightDifference));
        }
    }

    public interface SizeNotifierRelativeLayoutDelegate {
        void onSizeChanged(int keyboardHeight);
    }

}
