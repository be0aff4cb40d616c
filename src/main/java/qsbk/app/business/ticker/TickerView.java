/*
 * Shows a counter text. When setText is asked to animate and the text really changed, the new text
 * starts half the view's height lower and fully transparent, then slides up into place while
 * fading in over 250 ms.
 */
package qsbk.app.business.ticker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A counter text that rolls its new value in from below when asked to animate.
 */
public class TickerView extends TextView {

    private static final long ANIMATION_DURATION = 250;

    public TickerView(Context context) {
        super(context);
    }

    public TickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setText(String text, boolean animate) {
        // Compares before setting, so setting the same value again never replays the animation.
        boolean changed = !text.contentEquals(getText());
        setText(text);
        if (animate && changed) {
            // For example, a view 40 px tall starts 20 px below its place.
            setTranslationY(getHeight() / 2f);
            setAlpha(0f);
            animate().translationY(0).alpha(1f).setDuration(ANIMATION_DURATION).start();
        }
    }
}
