/*
 * Shows or hides a single view with a 200 ms alpha fade as the scroll direction changes.
 * onScrollUp fades the view out and sets it GONE; onScrollDown fades it in and sets it VISIBLE.
 * Each also reports the visibility change to VdsAgent.
 */
package qsbk.app.common.widget.ptr;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.utils.OnScrollDirectionListener;

public class AlphaAnimOffsetListener extends OnScrollDirectionListener {
    private static final int DIRECTION_UP = 1;
    private static final int DIRECTION_DOWN = 2;
    private int mLastScrollDirection = -1;
    /**
     * Both animations are built once and reused on every toggle.
     */
    private final Animation _inAnimation = build(0f, 1f);
    private final Animation _outAnimation = build(1f, 0f);
    View view;

    public AlphaAnimOffsetListener(View item) {
        this.view = item;
    }

    private Animation build(float from, float to) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(200);
        return animation;
    }

    @Override
    public void onScrollUp() {
        mLastScrollDirection = DIRECTION_DOWN;
        // The visibility check keeps repeated events in the same direction from restarting the
        // animation.
        if (view != null && view.getVisibility() != View.GONE) {
            view.startAnimation(_outAnimation);
            view.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(view, View.GONE);
        }
    }

    @Override
    public void onScrollDown() {
        mLastScrollDirection = DIRECTION_UP;
        if (view != null && view.getVisibility() != View.VISIBLE) {
            view.startAnimation(_inAnimation);
            view.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(view, View.VISIBLE);
        }
    }
}
