package qsbk.app.common.widget.qiushitopic;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A multi-line input inside a scrolling page: while it can scroll its own text, it keeps the touch
 * from the page.
 */
public class MultiLayoutEditText extends AppCompatEditText {

    public MultiLayoutEditText(Context context) {
        super(context);
    }

    public MultiLayoutEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiLayoutEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (canScrollVertically(1) || canScrollVertically(-1)) {
            getParent().requestDisallowInterceptTouchEvent(event.getActionMasked() != MotionEvent.ACTION_UP
                    && event.getActionMasked() != MotionEvent.ACTION_CANCEL);
        }
        return super.onTouchEvent(event);
    }
}
