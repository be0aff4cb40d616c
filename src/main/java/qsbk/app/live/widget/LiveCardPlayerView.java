/*
 * Video player view for a card that plays muted, fills its bounds by cropping the video, and stays
 * transparent until the first frame renders. play makes it visible at alpha 0, onFirstFrameRender
 * fades it in over 500 ms, and pause or stop hide it again. Start positions, the global play
 * position and sound changes from the parent are all ignored.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.business.media.common.IQBPlayer;
import qsbk.app.business.media.video.QBPlayerView;

public class LiveCardPlayerView extends QBPlayerView {
    public static final String TAG = LiveCardPlayerView.class.getSimpleName();
    /**
     * Reused on every video size change and rebuilt with setScale each time.
     */
    Matrix mMatrix = new Matrix();

    public LiveCardPlayerView(Context context) {
        this(context, null);
    }

    public LiveCardPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveCardPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initWidget(int type) {
        super.initWidget(type);
        addOnMinutiaListener(new OnMinutiaListener() {
            @Override
            public void onVideoSizeChanged(IQBPlayer player, int width, int height) {
                super.onVideoSizeChanged(player, width, height);
                //计算提出来，后续视图尺寸发生变化时，可以直接重算
                //两个缩放值，记录下保证下次不用重复计算等效果
                float zoomX = getMeasuredWidth() * 1.0f / width;
                float zoomY = getMeasuredHeight() * 1.0f / height;
                //计算采用哪个做为放大缩小的参考
                float zoom = Math.max(zoomX, zoomY);
                int x = getMeasuredWidth() / 2;
                int y = getMeasuredHeight() / 2;

                //下面的两个逻辑，目的和效果刚好相反。
                //第一个：让视频适应父视图，所以缩放值是zoom/zoomX， w*zoomX = 父视图宽，在父视图范围内，适应模式
                //第二个：让视频作为背景，占满父视图，所以缩放值是zoom/zoomY,w*zoomY大于等于父视图宽。w* /zoomY = 父试图宽
                //即w*/zoomX*zoom <= w*/zoomY*zoom
                //w* <= w*/zoomX*zoom如果等号不成立，w*则缩放会出现部分填不满的情况。
                mMatrix.setScale(zoom / zoomX, zoom / zoomY, x, y);
                if (textureView != null) {
                    textureView.setTransform(mMatrix);
                }
            }
        });
        // Calls the parent directly because this class's own setSoundsEnable does nothing.
        super.setSoundsEnable(false);
    }

    @Override
    public void setSoundsEnable(boolean enable) {
      // 屏蔽此方法，不开启声音
    }

    @Override
    public void play() {
        // 此处要设置view不可见，等到视频真正开始播放之后，再显示出来。
        setAlpha(0.f);
        setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(this, View.VISIBLE);
        super.play();
    }

    @Override
    protected void onFirstFrameRender() {
        super.onFirstFrameRender();
        animate().alpha(1.f).setDuration(500).start();
    }

    @Override
    public void pause() {
        super.pause();
        setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(this, View.INVISIBLE);
        setAlpha(0.f);
    }

    @Override
    public void stop() {
        super.stop();
        setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(this, View.INVISIBLE);
        setAlpha(0.f);
    }

    @Override
    public void setStartMs(long ms) {
      // 屏蔽掉父类该方法，不设置起始播放位置
    }

    @Override
    public boolean useGlobalPlayPosition() {
        return false;
    }
}
