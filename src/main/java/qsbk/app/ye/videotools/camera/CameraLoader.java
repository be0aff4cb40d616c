/*
 * Owns one Camera for a chosen camera id. setUpCamera reopens it, records its preview size and
 * sensor orientation for callers, and starts the preview on the render's surface texture when one
 * exists. switchCamera moves to the next id and posts the reopen to the looper given at
 * construction, so the reopen runs on that thread. A failed open leaves mCamera null, which
 * isCameraEnable reports as false.
 */
package qsbk.app.ye.videotools.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import qsbk.app.core.utils.LogUtils;

/**
 * Opens a camera and previews it into the render's surface; switchCamera toggles front and back.
 */
public class CameraLoader {
    private static final String TAG = "CameraLoader";

    private final CameraHelper mCameraHelper;
    private final CameraRender mRender;
    private final Handler mHandler;
    private int mCameraId;
    private Camera mCamera;
    private boolean mLive;
    private int mWidth;
    private int mHeight;
    private int mOrientation;

    public CameraLoader(int cameraId, CameraHelper helper, CameraRender render, Looper looper) {
        mCameraId = cameraId;
        mCameraHelper = helper;
        mRender = render;
        mHandler = new Handler(looper);
    }

    /**
     * Live use: a 640x480 preview is asked for, enough for the call stream.
     */
    public void setLiveFlag() {
        mLive = true;
    }

    public void setUpCamera() {
        // Releasing first lets this method reopen without a separate release call, for example
        // after switchCamera changes the id.
        releaseCamera();
        try {
            mCamera = Camera.open(mCameraId);
            Camera.Parameters parameters = mCamera.getParameters();
            if (mLive) {
                parameters.setPreviewSize(640, 480);
                mCamera.setParameters(parameters);
            }
            // The size is read from the camera's current parameters, both in live mode and with
            // the default preview size.
            Camera.Size size = mCamera.getParameters().getPreviewSize();
            mWidth = size.width;
            mHeight = size.height;
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(mCameraId, info);
            mOrientation = info.orientation;
            mCamera.setDisplayOrientation(90);
            // With no surface texture yet, the preview is started without a target.
            if (mRender.getSurfaceTexture() != null) {
                mCamera.setPreviewTexture(mRender.getSurfaceTexture());
            }
            mCamera.startPreview();
        } catch (Exception e) {
            LogUtils.e(TAG, "open camera " + mCameraId + " failed", e);
            releaseCamera();
        }
    }

    public void switchCamera() {
        if (mCameraHelper.getCameraCount() < 2) {
            return;
        }
        // Cycles through the ids: with two cameras, id 1 becomes (1+1)%2 = 0. The id changes at
        // once, while the reopen waits on the handler.
        mCameraId = (mCameraId + 1) % mCameraHelper.getCameraCount();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setUpCamera();
            }
        });
    }

    public void releaseCamera() {
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
                mCamera.release();
            } catch (Exception e) {
                LogUtils.e(TAG, "release camera failed", e);
            }
            // Cleared even when stop or release threw, so the next setUpCamera still opens afresh.
            mCamera = null;
        }
    }

    public boolean isCameraEnable() {
        return mCamera != null;
    }

    /**
     * Returns the camera id itself, the same kind of value CameraHelper.hasFrontCamera yields for
     * the front camera.
     */
    public int getCameraFacing() {
        return mCameraId;
    }

    public int getCameraWidth() {
        return mWidth;
    }

    public int getCameraHeight() {
        return mHeight;
    }

    public int getCameraOrientation() {
        return mOrientation;
    }
}
