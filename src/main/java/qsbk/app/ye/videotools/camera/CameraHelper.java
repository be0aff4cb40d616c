package qsbk.app.ye.videotools.camera;

import android.content.Context;
import android.hardware.Camera;

/**
 * Which cameras the device has.
 */
public class CameraHelper {
    private final Context mContext;

    public CameraHelper(Context context) {
        mContext = context;
    }

    /**
     * @return the id of the front camera, -1 when there is none
     */
    public int hasFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return -1;
    }

    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }
}
