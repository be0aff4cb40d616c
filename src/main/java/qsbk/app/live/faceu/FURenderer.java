/*
 * Keeps the face filter's chosen settings and passes each camera frame through unchanged. The
 * Builder is the only way to create an instance. When the given Context implements
 * OnDrawFrameListener, it becomes the listener that is told about each drawn frame. Between
 * onSurfaceCreated and onSurfaceDestroyed, every onDrawFrame call reports a running frame index to
 * that listener, and the same texture id is returned. The remaining members only store and return
 * the filter name, the effect name, the beauty switch and four float levels.
 */
package qsbk.app.live.faceu;

import android.content.Context;

/**
 * Holds the beauty and filter settings of the face filter. The face SDK itself is not part of
 * this build, so frames pass through unchanged; only the chosen settings are kept.
 */
public class FURenderer {
    private final Context mContext;
    /**
     * Null when the Context given to the Builder does not implement OnDrawFrameListener; frames
     * are then never reported.
     */
    private final OnDrawFrameListener mDrawFrameListener;
    private float mBlurLevel;
    private float mColorLevel;
    private float mEnlargeEye;
    private float mCheekThin;
    private String mFilterName = "ziran";
    private String mEffectName = "none";
    private boolean mBeautyRender = true;
    /**
     * Gates the listener callback, so frames drawn before onSurfaceCreated or after
     * onSurfaceDestroyed are not reported.
     */
    private boolean mSurfaceCreated;
    /**
     * Counts reported frames since the last onSurfaceCreated.
     */
    private int mFrameIndex;

    private FURenderer(Context context, OnDrawFrameListener listener) {
        mContext = context;
        mDrawFrameListener = listener;
    }

    public void onSurfaceCreated() {
        mSurfaceCreated = true;
        // Restarts numbering, so after a surface is recreated the listener sees 0, 1, 2 again
        // instead of carrying on from the old count.
        mFrameIndex = 0;
    }

    public void onSurfaceDestroyed() {
        mSurfaceCreated = false;
    }

    /**
     * Returns the input texture: nothing is drawn over it.
     */
    public int onDrawFrame(int textureId, int width, int height) {
        // The index is post-incremented, so three frames on a new surface report 0, 1 and 2, and
        // the next frame reports 3.
        if (mSurfaceCreated && mDrawFrameListener != null) {
            mDrawFrameListener.onDrawFrame(mFrameIndex++);
        }
        return textureId;
    }

    public void createItemAtIndex(String itemName, int index) {
        // Only index 1 sets the filter; any other value, such as 0, 2 or -1, replaces the effect
        // name instead.
        if (index == 1) {
            mFilterName = itemName;
        } else {
            mEffectName = itemName;
        }
    }

    public void onEffectItemSelected(String effectName) {
        mEffectName = effectName;
    }

    public String getEffectName() {
        return mEffectName;
    }

    public void setBeautyRender(boolean enable) {
        mBeautyRender = enable;
    }

    public boolean isBeautyRender() {
        return mBeautyRender;
    }

    public float getFaceBeautyBlurLevel() {
        return mBlurLevel;
    }

    /**
     * Levels are stored as given, with no clamping or range check; the same holds for the other
     * level setters.
     */
    public void setFaceBeautyBlurLevel(float level) {
        mBlurLevel = level;
    }

    public float getFaceBeautyColorLevel() {
        return mColorLevel;
    }

    public void setFaceBeautyColorLevel(float level) {
        mColorLevel = level;
    }

    public float getFaceBeautyEnlargeEye() {
        return mEnlargeEye;
    }

    public void setFaceBeautyEnlargeEye(float level) {
        mEnlargeEye = level;
    }

    public float getFaceBeautyCheekThin() {
        return mCheekThin;
    }

    public void setFaceBeautyCheekThin(float level) {
        mCheekThin = level;
    }

    public String getFilterName() {
        return mFilterName;
    }

    public void setFilterName(String filterName) {
        mFilterName = filterName;
    }

    public static class Builder {
        private final Context mContext;
        private final OnDrawFrameListener mListener;

        public Builder(String bundle, byte[] authPack, Context context) {
            mContext = context;
            // The listener is taken from the Context itself, so an Activity that implements
            // OnDrawFrameListener receives frame callbacks with no separate registration.
            mListener = context instanceof OnDrawFrameListener ? (OnDrawFrameListener) context : null;
        }

        public Builder maxFaces(int maxFaces) {
            return this;
        }

        public Builder faceBeautyBundle(String bundle) {
            return this;
        }

        public Builder inputTextureType(int type) {
            return this;
        }

        public Builder createEGLContext(boolean create) {
            return this;
        }

        public Builder needReadBackImage(boolean need) {
            return this;
        }

        public Builder inputImageOrientation(int orientation) {
            return this;
        }

        /**
         * The renderer gets only the Context and the listener resolved in the constructor.
         */
        public FURenderer build() {
            return new FURenderer(mContext, mListener);
        }
    }
}
