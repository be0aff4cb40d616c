/*
 * Handles touches on a TextView's clickable spans. The span under the finger at press time is
 * remembered and highlighted through the text selection. It is clicked only if the same span is
 * under the finger at release. Each press clears the link-clicked flag and a completed click sets
 * it. getInstance hands out one shared instance, so this state is shared by every TextView using
 * it.
 */
package qsbk.app.common.widget;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link taps on a TextView without the platform's scrolling and focus side effects. After each
 * touch, isLinkClicked tells whether it landed on a link, so a view's own click can skip it.
 */
public class BetterLinkMovementMethod extends LinkMovementMethod {

    private static BetterLinkMovementMethod sInstance;

    private boolean mLinkClicked;
    private ClickableSpan mPressedSpan;

    public static BetterLinkMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new BetterLinkMovementMethod();
        }
        return sInstance;
    }

    public boolean isLinkClicked() {
        return mLinkClicked;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getActionMasked();
        ClickableSpan span = findSpan(widget, buffer, event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLinkClicked = false;
                mPressedSpan = span;
                if (span != null) {
                    // Returning true on press claims the gesture so the following move and up
                    // events arrive here.
                    Selection.setSelection(buffer, buffer.getSpanStart(span), buffer.getSpanEnd(span));
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                // Releasing over another link, or off any link, counts as no click.
                boolean clicked = span != null && span == mPressedSpan;
                mPressedSpan = null;
                Selection.removeSelection(buffer);
                if (clicked) {
                    mLinkClicked = true;
                    span.onClick(widget);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                mPressedSpan = null;
                Selection.removeSelection(buffer);
                return false;
            default:
                // Moves are consumed only while a link press is active.
                return mPressedSpan != null;
        }
    }

    private static ClickableSpan findSpan(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        // Converts the touch point to layout coordinates by removing padding and adding scroll.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = layout.getLineForVertical(y);
        // Touches left or right of a line's text are not links, although getOffsetForHorizontal
        // would snap them to the nearest character.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = buffer.getSpans(offset, offset, ClickableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
