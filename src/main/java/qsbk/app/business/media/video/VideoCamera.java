/*
 * Wraps the camera, which is opened at construction. stopPreview stops and releases it, and any
 * later call that goes through camera() opens it again and reattaches the last surface holder, so
 * preview can resume after a stop.
 */
package qsbk.app.business.media.video;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The back camera, previewed into a surface.
 */
public class VideoCamera {

    /**
     * Camera.open() with no id opens the first back-facing camera and returns null when there is
     * none. In that case camera() tries to open it again on next use.
     */
    private Camera mCamera = Camera.open();
    private SurfaceHolder mHolder;

    private Camera camera() {
        if (mCamera == null) {
            mCamera = Camera.open();
            if (mHolder != null) {
                setPreviewDisplay(mHolder);
            }
        }
        return mCamera;
    }

    public void setPreviewDisplay(SurfaceHolder holder) {
        mHolder = holder;
        try {
            camera().setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void startPreview() {
        camera().startPreview();
    }

    public void stopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
            // Releasing the camera frees it for other apps; mCamera is cleared so camera() knows
            // to reopen it.
            mCamera.release();
            mCamera = null;
        }
    }
}
