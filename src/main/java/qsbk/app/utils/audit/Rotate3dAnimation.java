package qsbk.app.utils.audit;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Rotates a view about the X or Y axis through the camera, so it tilts in perspective instead of
 * turning flat in its plane.
 */
public class Rotate3dAnimation extends Animation {
    // Rotate axis
    public static final String ROTATE_X = "x";
    public static final String ROTATE_Y = "y";

    // start angle
    private final float mFromDegrees;
    // end angle
    private final float mToDegrees;

    // rotation center
    private final float mCenterX;
    private final float mCenterY;

    // depth on the Z axis
    private final float mDepthZ;
    // whether the depth translation runs in reverse
    private final boolean mReverse;

    /**
     * Created in initialize, so applyTransformation must not run before the animation is
     * initialized.
     */
    private Camera mCamera;

    private final String mRotateAxis;

    /**
     * @param fromDegrees start angle
     * @param toDegrees end angle
     * @param centerX X of the rotation center
     * @param centerY Y of the rotation center
     * @param depthZ depth on the Z axis
     * @param reverse whether the depth translation runs in reverse
     * @param rotateAxis rotate axis
     */
    public Rotate3dAnimation(float fromDegrees, float toDegrees,
                             float centerX, float centerY, float depthZ, boolean reverse,
                             String rotateAxis) {
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        mCenterX = centerX;
        mCenterY = centerY;
        mDepthZ = depthZ;
        mReverse = reverse;
        mRotateAxis = rotateAxis;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        final float fromDegrees = mFromDegrees;
        // Linear interpolation, e.g. 0 to 90 degrees at interpolatedTime 0.5 gives 45.
        float degrees = fromDegrees + ((mToDegrees - fromDegrees) * interpolatedTime);

        final float centerX = mCenterX;
        final float centerY = mCenterY;
        final Camera camera = mCamera;

        final Matrix matrix = t.getMatrix();

        camera.save();
        // With reverse the view moves away from depth 0 to mDepthZ; otherwise it starts at mDepthZ
        // and comes back to 0.
        if (mReverse) {
            camera.translate(0.0f, 0.0f, mDepthZ * interpolatedTime);
        } else {
            camera.translate(0.0f, 0.0f, mDepthZ * (1.0f - interpolatedTime));
        }

        // Any axis string other than "x" in any case, null included, rotates about Y.
        if (ROTATE_X.equalsIgnoreCase(mRotateAxis)) {
            camera.rotateX(degrees);
        } else {
            camera.rotateY(degrees);
        }

        camera.getMatrix(matrix);
        // Restore pairs with save so the next frame starts from an unrotated camera.
        camera.restore();

        // The camera rotates about the origin; shifting by the center before and back after moves
        // the pivot to (centerX, centerY).
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

}
