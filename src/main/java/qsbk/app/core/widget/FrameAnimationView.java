/*
 * Plays a run of image files as a Fresco animated drawable on this view. setFramesInAssets or
 * setFramesInSdCard builds a sorted path list and releases any old drawable. play then builds the
 * backend and drawable lazily from that list, the loop and cache flags and a fixed frame time, and
 * reuses them until release. Losing window focus pauses a running animation and regaining it
 * resumes, and detaching from the window releases everything. Loop and cache settings are read
 * only when the drawable is built, so they must be set before the first play after the frames
 * change.
 */
package qsbk.app.core.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.animation.bitmap.BitmapAnimationBackend;
import com.facebook.fresco.animation.bitmap.cache.KeepLastFrameCache;
import com.facebook.fresco.animation.bitmap.cache.NoOpCache;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import com.facebook.fresco.animation.drawable.BaseAnimationListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import qsbk.app.core.utils.LogUtils;

/**
 * Plays a frame animation from a folder of pictures in the assets or on the sd card.
 */
public class FrameAnimationView extends SimpleDraweeView {
    private static final String TAG = FrameAnimationView.class.getSimpleName();
    /**
     * 66 ms per frame gives about 15 frames a second.
     */
    private static final int FRAME_DURATION_MS = 66;

    public interface AnimationListener {
        void onStart();

        void onEnd();
    }

    private List<String> mFrames;
    private FrameAnimationFactory.FrameSource mFrameSource;
    private boolean mLoop;
    private boolean mFillAfter;
    private boolean mCacheEnabled;
    /**
     * Together with mPlayOnFocus, which records that a focus loss paused playback, so only such a
     * pause is resumed.
     */
    private boolean mChangedByWindowFocus = true;
    private boolean mPlayOnFocus;
    private AnimatedDrawable2 mDrawable;
    private AnimationListener mAnimationListener;

    public FrameAnimationView(Context context) {
        super(context);
    }

    public FrameAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFramesInAssets(String assetDir) {
        List<String> frames = new ArrayList<>();
        try {
            String[] names = getContext().getAssets().list(assetDir);
            if (names != null) {
                // Names sort as strings, so frame_10.png comes before frame_2.png unless the
                // numbers are zero padded.
                Arrays.sort(names);
                for (String name : names) {
                    frames.add(assetDir + "/" + name);
                }
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "list " + assetDir + " " + e);
        }
        setFrames(frames, FrameAnimationFactory.FrameSource.Assets);
    }

    public void setFramesInSdCard(String dir) {
        List<String> frames = new ArrayList<>();
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                // Subfolders are skipped, and since every path shares the folder prefix the sort
                // orders by file name.
                if (file.isFile()) {
                    frames.add(file.getAbsolutePath());
                }
            }
            Collections.sort(frames);
        }
        setFrames(frames, FrameAnimationFactory.FrameSource.Sdcard);
    }

    private void setFrames(List<String> frames, FrameAnimationFactory.FrameSource source) {
        // Dropping the drawable built from the old frames makes the next play build a new one from
        // these.
        release();
        mFrames = frames;
        mFrameSource = source;
    }

    public void loop(boolean loop) {
        mLoop = loop;
    }

    /**
     * Whether the last frame stays shown when the animation ends.
     */
    public void setFillAfter(boolean fillAfter) {
        mFillAfter = fillAfter;
    }

    public void enableCache(boolean enable) {
        mCacheEnabled = enable;
    }

    /**
     * Keeps the animation running when the window loses focus.
     */
    public void disableChangedByWindowFocus() {
        mChangedByWindowFocus = false;
    }

    public void setAnimationListener(AnimationListener listener) {
        mAnimationListener = listener;
    }

    public boolean isPlaying() {
        return mDrawable != null && mDrawable.isRunning();
    }

    public void start() {
        play();
    }

    public void play() {
        if (mFrames == null || mFrames.isEmpty()) {
            LogUtils.d(TAG, "no frames to play");
            return;
        }
        if (mDrawable == null) {
            BitmapAnimationBackend backend = FrameAnimationFactory.createFrameAnimationBackend(mFrames, mFrameSource,
                    FRAME_DURATION_MS, mLoop, mCacheEnabled ? new KeepLastFrameCache() : new NoOpCache());
            mDrawable = new AnimatedDrawable2(backend);
            mDrawable.setAnimationListener(new BaseAnimationListener() {
                @Override
                public void onAnimationStart(AnimatedDrawable2 drawable) {
                    if (mAnimationListener != null) {
                        mAnimationListener.onStart();
                    }
                }

                @Override
                public void onAnimationStop(AnimatedDrawable2 drawable) {
                    // Without fill-after, the view is cleared whenever the animation stops.
                    if (!mFillAfter) {
                        setImageDrawable(null);
                    }
                    if (mAnimationListener != null) {
                        mAnimationListener.onEnd();
                    }
                }
            });
            setImageDrawable(mDrawable);
        } else if (getDrawable() != mDrawable) {
            setImageDrawable(mDrawable);
        }
        mDrawable.start();
    }

    public void stop() {
        if (mDrawable != null && mDrawable.isRunning()) {
            mDrawable.stop();
        }
    }

    public void release() {
        if (mDrawable != null) {
            // The listener comes off before stop, so stopping a drawable that is being discarded
            // neither fires onEnd nor clears the view.
            mDrawable.setAnimationListener(null);
            mDrawable.stop();
            mDrawable.dropCaches();
            mDrawable = null;
        }
        Drawable drawable = getDrawable();
        // Clears the view only while it still shows an animated drawable, leaving any picture set
        // some other way.
        if (drawable instanceof AnimatedDrawable2) {
            setImageDrawable(null);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!mChangedByWindowFocus || mDrawable == null) {
            return;
        }
        // Only a running animation is paused, so a focus change after it has ended does not
        // restart it.
        if (!hasWindowFocus && mDrawable.isRunning()) {
            mPlayOnFocus = true;
            mDrawable.stop();
        } else if (hasWindowFocus && mPlayOnFocus) {
            mPlayOnFocus = false;
            mDrawable.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }
}
