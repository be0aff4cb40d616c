/*
 * Rebuilds a vertical list of text lines on each call: a 14sp title, then one 12sp line per time
 * showing month, day, hour and minute.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A post's recent check-ins: a title and the dates, one per line.
 */
public class ClockedView extends LinearLayout {

    public ClockedView(Context context) {
        this(context, null);
    }

    public ClockedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** times: seconds since the epoch. */
    public void setClockedTimes(long[] times, String title) {
        // Old lines are removed first, so each call replaces all content. A null array shows only
        // the title.
        removeAllViews();
        addView(line(title, 14));
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA);
        if (times != null) {
            for (long time : times) {
                // Times are seconds, so they are scaled to milliseconds for Date.
                addView(line(format.format(new Date(time * 1000)), 12));
            }
        }
    }

    private TextView line(String text, int sizeSp) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        return view;
    }
}
