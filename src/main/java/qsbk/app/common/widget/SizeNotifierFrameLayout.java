/*
 * A FrameLayout that, after each layout, reports to one delegate how far the visible window frame
 * falls short of the root view's usable height. The delegate is set through the same interface as
 * SizeNotifierRelativeLayout, and each call replaces the previous delegate. The delegate's
 * parameter name marks the value as a keyboard height.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import qsbk.app.utils.Util;

public class SizeNotifierFrameLayout extends FrameLayout implements ISizeNotifier {
    private Rect mRect = new Rect();
    private SizeNotifierRelativeLayout.SizeNotifierRelativeLayoutDelegate mDelegate;

    public SizeNotifierFrameLayout(Context context) {
        super(context);
    }

    public SizeNotifierFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeNotifierFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SizeNotifierFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSizeNotifierRelativeLayoutDelegate(SizeNotifierRelativeLayout.SizeNotifierRelativeLayoutDelegate notifierRelativeLayoutDelegate) {
        mDelegate = notifierRelativeLayoutDelegate;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mDelegate != null) {
            View rootView = getRootView();
            // Usable height is the root height minus the status bar and the view inset. Example:
            // root 1920, status bar 60, inset 0 gives 1860. A visible frame from 60 to 1100 is
            // 1040 high, so 820 is reported. The value is not clamped.
            int usableViewHeight = rootView.getHeight() - Util.statusBarHeight - Util.getViewInset(rootView);
            SizeNotifierFrameLayout.this.getWindowVisibleDisplayFrame(mRect);
            int heightDifference = usableViewHeight - (mRect.bottom - mRect.top);
            mDelegate.onSizeChanged(heightDifference);
        }
    }
}
