/*
 * A video overlay whose layout is layout_circle_video_overlay and holds a replay control. A click
 * on that control calls the listener set through setOnOverLayClickListener, if one is set. show
 * and hide switch the overlay between VISIBLE and GONE.
 */
package qsbk.app.business.media.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import qsbk.app.R;
import qsbk.app.common.widget.video.VideoOverlay;

/**
 * The end-of-video layer of a circle list video: a replay button.
 */
public class CircleListVideoOverlay extends VideoOverlay {

    private OnRetryListener mListener;

    public interface OnRetryListener {
        void onReplayClick();
    }

    public CircleListVideoOverlay(Context context) {
        super(context);
    }

    public CircleListVideoOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleListVideoOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initWidget() {
        // When the layout has no replay view, no click handler is set.
        View replay = findViewById(R.id.replay);
        if (replay != null) {
            replay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after initWidget still
                    // receives clicks.
                    if (mListener != null) {
                        mListener.onReplayClick();
                    }
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_circle_video_overlay;
    }

    public void setOnOverLayClickListener(OnRetryListener listener) {
        mListener = listener;
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }
}
