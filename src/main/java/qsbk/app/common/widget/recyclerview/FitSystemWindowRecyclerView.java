package qsbk.app.common.widget.recyclerview;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.WindowInsets;

/**
 * A RecyclerView that passes window insets on to every child (a full-screen pager of cells that
 * each lay out around the status bar).
 */
public class FitSystemWindowRecyclerView extends RecyclerView {

    public FitSystemWindowRecyclerView(Context context) {
        super(context);
    }

    public FitSystemWindowRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitSystemWindowRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public WindowInsets dispatchApplyWindowInsets(WindowInsets insets) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).dispatchApplyWindowInsets(new WindowInsets(insets));
        }
        return insets;
    }

    @Override
    public void onChildAttachedToWindow(android.view.View child) {
        super.onChildAttachedToWindow(child);
        ViewCompat.requestApplyInsets(child);
    }
}
