/*
 * Circle variant of the list video control view that keeps all inherited behaviour and only
 * supplies its own layout.
 */
package qsbk.app.business.media.video;

import android.content.Context;
import android.util.AttributeSet;

import qsbk.app.R;

/**
 * 圆形视频控制界面
 */

public class CircleVideoControlView extends QiushiListVideoControlView {
    public CircleVideoControlView(Context context) {
        super(context);
    }

    public CircleVideoControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleVideoControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getDefaultLayoutId() {
        // The only difference from the parent: the circle control layout replaces the parent's
        // default one.
        return R.layout.layout_circle_video_control;
    }
}
