/*
 * Listens to the TextureView's surface and forwards its events to an owner that is typed only as
 * Object. Surface events reach the owner only when it implements SurfaceListener, and frame events
 * only when it implements OnDrawFrameListener. The current SurfaceTexture is kept for the camera
 * side to preview into. A bound FURenderer is run per frame at the output size given with the
 * view.
 */
package qsbk.app.ye.videotools.camera;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import qsbk.app.live.faceu.FURenderer;
import qsbk.app.live.faceu.OnDrawFrameListener;

/**
 * Shows the camera preview on a TextureView and tells its owner when the surface comes and goes
 * and when a frame is drawn. The face renderer, when bound, gets each frame first.
 */
public class CameraRender implements TextureView.SurfaceTextureListener {
    private final Object mOwner;
    private TextureView mTextureView;
    private SurfaceTexture mSurfaceTexture;
    private FURenderer mFuRenderer;
    private int mOutputWidth;
    private int mOutputHeight;

    public CameraRender(Object owner) {
        mOwner = owner;
    }

    public void setTextureView(TextureView textureView, boolean mirror, int outputWidth, int outputHeight) {
        mTextureView = textureView;
        mOutputWidth = outputWidth;
        mOutputHeight = outputHeight;
        setFlipFlag(mirror);
    }

    public void setFlipFlag(boolean flip) {
        if (mTextureView != null) {
            // A negative horizontal scale mirrors the view; before setTextureView this does
            // nothing.
            mTextureView.setScaleX(flip ? -1f : 1f);
        }
    }

    public void bindFuRender(FURenderer renderer) {
        mFuRenderer = renderer;
    }

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurfaceTexture = surface;
        if (mOwner instanceof SurfaceListener) {
            ((SurfaceListener) mOwner).onSurfaceTextureAvailable();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The owner is told before the field is cleared, so it can still read getSurfaceTexture
        // during the callback. Returning true lets the TextureView release the surface.
        if (mOwner instanceof SurfaceListener) {
            ((SurfaceListener) mOwner).onSurfaceTextureDestroyed();
        }
        mSurfaceTexture = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // The owner receives 0 when no face renderer is bound; otherwise it receives the
        // renderer's return value.
        int texture = 0;
        if (mFuRenderer != null) {
            texture = mFuRenderer.onDrawFrame(texture, mOutputWidth, mOutputHeight);
        }
        if (mOwner instanceof OnDrawFrameListener) {
            ((OnDrawFrameListener) mOwner).onDrawFrame(texture);
        }
    }

    public interface SurfaceListener {
        void onSurfaceTextureAvailable();

        void onSurfaceTextureDestroyed();
    }
}
