/*
 * An AppCompatTextView subclass whose three constructors only forward to the base class, giving
 * the app its own type for layouts without changing behavior.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class QBTextView extends AppCompatTextView {
    public QBTextView(Context context) {
        super(context);
    }

    public QBTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QBTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}
