/*
 * Shows the view by adding it to the activity's android.R.id.content frame with the set gravity
 * and margins. A delayed post on the view removes it after DURATION milliseconds. setView must be
 * called before show.
 */
package qsbk.app.common.widget.toast;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A toast that can be tapped: its view is laid over the activity's content for a few seconds
 * (a system toast never gets touches).
 */
public class ClickableToast {

    /**
     * Display time in milliseconds.
     */
    private static final long DURATION = 3500;

    private final Activity mActivity;
    private View mView;
    private int mGravity;
    private int mXOffset;
    private int mYOffset;

    public ClickableToast(Activity activity) {
        mActivity = activity;
    }

    public void setView(View view) {
        mView = view;
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        mGravity = gravity;
        mXOffset = xOffset;
        mYOffset = yOffset;
    }

    public void show() {
        final ViewGroup content = mActivity.findViewById(android.R.id.content);
        // Nothing is shown without a content frame or a view. It is also skipped if the view
        // already has a parent, such as while a previous show is still on screen, since adding a
        // view that already has a parent throws.
        if (content == null || mView == null || mView.getParent() != null) {
            return;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, mGravity);
        // Each offset applies to both opposite sides, so it acts as an inset from whichever edge
        // the gravity picks.
        lp.leftMargin = mXOffset;
        lp.rightMargin = mXOffset;
        lp.topMargin = mYOffset;
        lp.bottomMargin = mYOffset;
        content.addView(mView, lp);
        // The view is captured locally so the delayed removal targets the view that was added,
        // even if setView replaces mView in the meantime.
        final View view = mView;
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancel(content, view);
            }
        }, DURATION);
    }

    private static void cancel(ViewGroup content, View view) {
        // The view is removed only if it is still a child of that content frame; otherwise the
        // call does nothing.
        if (view.getParent() == content) {
            content.removeView(view);
        }
    }
}
