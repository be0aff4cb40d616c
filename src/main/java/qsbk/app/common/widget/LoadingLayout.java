/*
 * Shows a centred indeterminate spinner over its whole area; callers show or remove it with
 * onLoading and hide.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A full-area spinner shown while a screen loads.
 */
public class LoadingLayout extends FrameLayout {

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ProgressBar progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void onLoading() {
        setVisibility(VISIBLE);
    }

    /**
     * GONE also gives up the layout space the spinner took.
     */
    public void hide() {
        setVisibility(GONE);
    }
}
