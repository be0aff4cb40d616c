/*
 * A LinearLayout that fills itself with the activity_video_controlbar layout, whichever of the
 * three constructors builds it.
 */
package qsbk.app.business.media.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import qsbk.app.R;

public class VideoControlBar extends LinearLayout {
    public VideoControlBar(Context context) {
        super(context);
        init();
    }

    public VideoControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoControlBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Passing this as root attaches the inflated views straight to this bar as its children.
        inflate(getContext(), R.layout.activity_video_controlbar, this);
    }
}
