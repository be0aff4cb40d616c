// Stand-in for SVGAPlayer's view: an ImageView whose animation has no frames and finishes at once.
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private int mLoops;
    private SVGACallback mCallback;
    private boolean mAnimating;

    private final Runnable mFinish = new Runnable() {
        @Override
        public void run() {
            mAnimating = false;
            if (mCallback != null) {
                mCallback.onFinished();
            }
        }
    };

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoops(int loops) {
        mLoops = loops;
    }

    public void setCallback(SVGACallback callback) {
        mCallback = callback;
    }

    /**
     * Plays no frames and ignores the loop count. onFinished arrives on the next main-thread pass,
     * whereas SVGAPlayer steps through the frames and calls onStep and onRepeat first.
     */
    public void startAnimation() {
        removeCallbacks(mFinish);
        mAnimating = true;
        post(mFinish);
    }

    public void stopAnimation(boolean clear) {
        removeCallbacks(mFinish);
        if (mAnimating) {
            mAnimating = false;
            if (mCallback != null) {
                mCallback.onFinished();
            }
        }
        if (clear) {
            setImageDrawable(null);
        }
    }
}
