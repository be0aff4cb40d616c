/*
 * A LinearLayoutManager whose layout pass catches IndexOutOfBoundsException, logs a warning and
 * the stack trace, and returns instead of letting the exception escape. All other layout behaviour
 * is inherited unchanged.
 */
package qsbk.app.adapter.base;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import qsbk.app.utils.LogUtil;

public class ErrorhandleLinearLayoutManager extends LinearLayoutManager {

    public ErrorhandleLinearLayoutManager(Context context) {
        super(context);
    }

    public ErrorhandleLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public ErrorhandleLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // If the exception is caught, the rest of this layout pass is skipped, and the
            // children stay as far as the pass got until the next layout.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LogUtil.w("ErrorhandleLinearLayoutManager : onLayoutChildren() IndexOutOfBoundsException");
            e.printStackTrace();
        }
    }
}
