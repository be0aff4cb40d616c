/*
 * An ImageButton that adds a custom highlighted state to its drawable state while a flag is set,
 * so state-list drawables can style it differently.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import qsbk.app.R;

public class HighlightableImageButton extends ImageButton {
    private boolean isHighLight = false;

    public HighlightableImageButton(Context context) {
        super(context);
    }

    public HighlightableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighlightableImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The state array is requested with one extra slot so that mergeDrawableStates has room to add
     * state_highlighted. When the flag is off, the default state is returned unchanged.
     */
    public int[] onCreateDrawableState(int extraSpace) {
        if (isHighLight) {
            final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, HIGHLIGHTABLE_ATTR);
            return drawableState;
        } else {
            return super.onCreateDrawableState(extraSpace);
        }
    }

    private static final int[] HIGHLIGHTABLE_ATTR = {R.attr.state_highlighted};

    public boolean isHighlighted() {
        return isHighLight;
    }

    /**
     * The drawable state is refreshed only when the value actually changes, and that refresh calls
     * onCreateDrawableState again so the new flag takes effect.
     */
    public void setHighlighted(boolean highlighted) {
        if (isHighLight != highlighted) {
            isHighLight = highlighted;
            refreshDrawableState();
        }
    }
}
