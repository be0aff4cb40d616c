/*
 * Abstract base for video overlays: once this FrameLayout is inflated from XML, it inflates the
 * subclass layout from getLayoutId into itself and then calls initWidget, so child views exist
 * only from that point.
 */
package qsbk.app.common.widget.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public abstract class VideoOverlay extends FrameLayout {

    public VideoOverlay(Context context) {
        super(context);
    }

    public VideoOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Layout preview inflates nothing. Constructing the overlay with new never runs this, so
        // its layout is not inflated.
        if (isInEditMode()) return;
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        initWidget();
    }

    protected abstract void initWidget();

    abstract public int getLayoutId();

    abstract public void show();

    abstract public void hide();

    public void reset() {
    }
}
