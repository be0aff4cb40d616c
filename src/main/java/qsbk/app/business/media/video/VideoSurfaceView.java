/*
 * A SurfaceView, neither focusable nor enabled, that serves as the preview display for a
 * VideoCamera, with its holder callbacks driving the camera. Creation stops the preview and
 * attaches the holder, a change notifies the optional callback and then starts the preview, and
 * destruction stops it. The callback is registered in the constructor and on attach, and removed
 * on detach.
 */
package qsbk.app.business.media.video;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private VideoCamera mCamera;
    private SurfaceHolder mHolder;
    private SurfaceCallback mSurfaceCallback;

    /**
     * callback when surface changes
     */
    public interface SurfaceCallback{
        void handleSurfaceChanged();
    }

    public VideoSurfaceView(Context context, VideoCamera myCamera, SurfaceCallback myInterface) {
        super(context);
        mCamera = myCamera;
        mSurfaceCallback = myInterface;
        mHolder = getHolder();
        // Push-buffer type is what camera preview needs on older Android versions; newer versions
        // set it automatically and ignore this call.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mHolder.addCallback(this);
        mHolder.setFormat(PixelFormat.TRANSPARENT);
        setFocusable(false);
        setEnabled(false);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Preview is stopped before the display is switched to this surface.
        mCamera.stopPreview();
        mCamera.setPreviewDisplay(mHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // The callback is optional and runs before startPreview on every format or size change.
        if (mSurfaceCallback != null) {
            mSurfaceCallback.handleSurfaceChanged();
        }

        mCamera.startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mCamera.stopPreview();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again after onDetachedFromWindow removed the callback, so a view that is
        // detached and then reattached still drives the camera.
        mHolder.addCallback(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHolder.removeCallback(this);
    }
}
