package qsbk.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Star rating for ad cards: the live module's rating row.
 */
public class RatingView extends qsbk.app.live.widget.RatingView {

    public RatingView(Context context) {
        super(context);
    }

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
