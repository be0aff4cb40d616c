/*
 * A control view that differs from VideoControlView only in using layout_video_simple_control as
 * its default layout.
 */
package qsbk.app.business.media.video;

import android.content.Context;
import android.util.AttributeSet;

import qsbk.app.R;

/**
 * 用于显示视频播放的控制器
 */

public class SimpleVideoControlView extends VideoControlView {


    public SimpleVideoControlView(Context context) {
        super(context);
    }

    public SimpleVideoControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleVideoControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The base class calls this to pick the layout it inflates; the constructors only pass their
     * arguments through.
     */
    @Override
    protected int getDefaultLayoutId() {
        return R.layout.layout_video_simple_control;
    }
}
