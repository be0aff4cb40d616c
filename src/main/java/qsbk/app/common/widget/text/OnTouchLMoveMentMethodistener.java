package qsbk.app.common.widget.text;

import android.text.Spannable;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import qsbk.app.common.widget.BetterLinkMovementMethod;

/**
 * Lets links in a TextView's text be tapped without making the TextView focusable or scrollable
 * (as setMovementMethod would): touches go to the movement method, other taps to the view.
 */
public class OnTouchLMoveMentMethodistener implements View.OnTouchListener {

    private final Spannable mText;
    private final BetterLinkMovementMethod mMovementMethod;

    public OnTouchLMoveMentMethodistener(CharSequence text, BetterLinkMovementMethod movementMethod) {
        mText = text instanceof Spannable ? (Spannable) text : new SpannableString(text == null ? "" : text);
        mMovementMethod = movementMethod;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!(v instanceof TextView)) {
            return false;
        }
        return mMovementMethod.onTouchEvent((TextView) v, mText, event);
    }
}
