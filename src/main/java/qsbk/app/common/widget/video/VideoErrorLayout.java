/*
 * Builds, in code with no layout file, a dimmed cover with a white message line above an amber
 * retry label, and onError fills both texts and shows the cover. Callers attach their own retry
 * handler through the public retryView, since nothing here listens for clicks.
 */
package qsbk.app.common.widget.video;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Covers a video or picture that failed to load: a message and a retry button.
 */
public class VideoErrorLayout extends LinearLayout {

    public final TextView messageView;
    public final TextView retryView;

    public VideoErrorLayout(Context context) {
        this(context, null);
    }

    public VideoErrorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xCC000000);
        // Clickable, so touches on the cover are consumed here and do not reach the video beneath
        // it.
        setClickable(true);
        messageView = new TextView(context);
        messageView.setTextColor(0xFFFFFFFF);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(messageView);
        retryView = new TextView(context);
        retryView.setTextColor(0xFFFFBB00);
        retryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // 10dp is turned into pixels for the current screen, e.g. 30px at density 3.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        retryView.setPadding(padding, padding, padding, padding);
        addView(retryView);
    }

    public void onError(String message, String retryText) {
        messageView.setText(message);
        retryView.setText(retryText);
        setVisibility(VISIBLE);
    }
}
