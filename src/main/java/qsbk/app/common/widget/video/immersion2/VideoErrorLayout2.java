/*
 * A dimmed cover holding one centred white message, built in code and hidden from the start.
 * showError sets the text and shows the cover, dismiss hides it, and isShow reports whether it is
 * currently visible.
 */
package qsbk.app.common.widget.video.immersion2;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The player's error cover: the reason playback failed, shown over the video until it plays again.
 */
public class VideoErrorLayout2 extends FrameLayout {

    private final TextView mMessageView;

    public VideoErrorLayout2(Context context) {
        this(context, null);
    }

    public VideoErrorLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xCC000000);
        mMessageView = new TextView(context);
        mMessageView.setTextColor(0xFFFFFFFF);
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(mMessageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Starts as GONE, so it takes no space and covers nothing until showError is called.
        setVisibility(GONE);
    }

    public void showError(String message) {
        mMessageView.setText(message);
        setVisibility(VISIBLE);
    }

    /**
     * True only for VISIBLE; both GONE and INVISIBLE count as not shown.
     */
    public boolean isShow() {
        return getVisibility() == VISIBLE;
    }

    public void dismiss() {
        setVisibility(GONE);
    }
}
