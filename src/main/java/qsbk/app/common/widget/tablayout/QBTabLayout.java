package qsbk.app.common.widget.tablayout;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

/**
 * The app's tab strip: the design library's TabLayout (its Tab and OnTabSelectedListener).
 */
public class QBTabLayout extends TabLayout {

    public QBTabLayout(Context context) {
        super(context);
    }

    public QBTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QBTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
