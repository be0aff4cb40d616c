package qsbk.app.live.animation.leonids;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Small particle emitter: each particle is an ImageView in the parent view group, moved by its own
 * speed, acceleration and spin, and faded out at the end of its life. Speeds are in px per ms.
 */
public class ParticleSystem {
    private static final long FRAME = 16;
    private final Random mRandom = new Random();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<ValueAnimator> mRunning = new ArrayList<>();
    private final Bitmap mBitmap;
    private final int mMaxParticles;
    private final long mTimeToLive;
    private ViewGroup mParent;

    private float mSpeedMin, mSpeedMax;
    private int mAngleMin, mAngleMax = 360;
    private float mScaleMin = 1f, mScaleMax = 1f;
    private int mRotationMin, mRotationMax;
    private float mRotationSpeedMin, mRotationSpeedMax;
    private float mAcceleration;
    private int mAccelerationAngle;
    private long mFadeOutDuration;
    private Interpolator mFadeOutInterpolator = new LinearInterpolator();

    private int[] mEmitterXRange = new int[2];
    private int[] mEmitterYRange = new int[2];
    private Runnable mEmitRunnable;

    public ParticleSystem(Activity activity, int maxParticles, int drawableRes, long timeToLive) {
        this(activity, maxParticles, BitmapFactory.decodeResource(activity.getResources(), drawableRes), timeToLive);
    }

    public ParticleSystem(Activity activity, int maxParticles, Bitmap bitmap, long timeToLive) {
        mBitmap = bitmap;
        mMaxParticles = maxParticles;
        mTimeToLive = timeToLive;
        mParent = activity.findViewById(android.R.id.content);
    }

    public ParticleSystem setParentViewGroup(ViewGroup parent) {
        mParent = parent;
        return this;
    }

    public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
        return setSpeedModuleAndAngleRange(speedMin, speedMax, 0, 360);
    }

    public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        mSpeedMin = speedMin;
        mSpeedMax = speedMax;
        mAngleMin = minAngle;
        mAngleMax = maxAngle;
        return this;
    }

    public ParticleSystem setScaleRange(float minScale, float maxScale) {
        mScaleMin = minScale;
        mScaleMax = maxScale;
        return this;
    }

    public ParticleSystem setInitialRotationRange(int minAngle, int maxAngle) {
        mRotationMin = minAngle;
        mRotationMax = maxAngle;
        return this;
    }

    public ParticleSystem setRotationSpeedRange(float minSpeed, float maxSpeed) {
        mRotationSpeedMin = minSpeed;
        mRotationSpeedMax = maxSpeed;
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        mAcceleration = acceleration;
        mAccelerationAngle = angle;
        return this;
    }

    public ParticleSystem setFadeOut(long duration, Interpolator interpolator) {
        mFadeOutDuration = duration;
        mFadeOutInterpolator = interpolator;
        return this;
    }

    public void configureEmiter(View emitter, int gravity) {
        int[] location = new int[2];
        emitter.getLocationInWindow(location);
        int[] parentLocation = new int[2];
        if (mParent != null) {
            mParent.getLocationInWindow(parentLocation);
        }
        int left = location[0] - parentLocation[0];
        int top = location[1] - parentLocation[1];
        int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        mEmitterXRange[0] = horizontal == Gravity.LEFT ? left : horizontal == Gravity.RIGHT ? left + emitter.getWidth() : left;
        mEmitterXRange[1] = horizontal == Gravity.LEFT || horizontal == Gravity.RIGHT ? mEmitterXRange[0] : left + emitter.getWidth();
        mEmitterYRange[0] = vertical == Gravity.TOP ? top : vertical == Gravity.BOTTOM ? top + emitter.getHeight() : top;
        mEmitterYRange[1] = vertical == Gravity.TOP || vertical == Gravity.BOTTOM ? mEmitterYRange[0] : top + emitter.getHeight();
    }

    public void emitWithGravity(View emitter, int gravity, int particlesPerSecond) {
        configureEmiter(emitter, gravity);
        stopEmitting();
        final long interval = Math.max(FRAME, 1000L / Math.max(1, particlesPerSecond));
        mEmitRunnable = new Runnable() {
            @Override
            public void run() {
                if (mRunning.size() < mMaxParticles) {
                    launchParticle(new LinearInterpolator());
                }
                mHandler.postDelayed(this, interval);
            }
        };
        mHandler.post(mEmitRunnable);
    }

    public void oneShot(View emitter, int numParticles, Interpolator interpolator) {
        configureEmiter(emitter, Gravity.CENTER);
        for (int i = 0; i < Math.min(numParticles, mMaxParticles); i++) {
            launchParticle(interpolator);
        }
    }

    public void stopEmitting() {
        if (mEmitRunnable != null) {
            mHandler.removeCallbacks(mEmitRunnable);
            mEmitRunnable = null;
        }
    }

    public void cancel() {
        stopEmitting();
        for (ValueAnimator animator : new ArrayList<>(mRunning)) {
            animator.cancel();
        }
        mRunning.clear();
    }

    private float random(float min, float max) {
        return min + mRandom.nextFloat() * (max - min);
    }

    private void launchParticle(Interpolator interpolator) {
        if (mParent == null || mBitmap == null) {
            return;
        }
        final ImageView view = new ImageView(mParent.getContext());
        view.setImageBitmap(mBitmap);
        final float startX = random(mEmitterXRange[0], mEmitterXRange[1]) - mBitmap.getWidth() / 2f;
        final float startY = random(mEmitterYRange[0], mEmitterYRange[1]) - mBitmap.getHeight() / 2f;
        final float scale = random(mScaleMin, mScaleMax);
        final float rotation = random(mRotationMin, mRotationMax);
        final float rotationSpeed = random(mRotationSpeedMin, mRotationSpeedMax) / 1000f;
        double angle = Math.toRadians(random(mAngleMin, mAngleMax));
        float speed = random(mSpeedMin, mSpeedMax);
        final float vx = (float) (speed * Math.cos(angle));
        final float vy = (float) (speed * Math.sin(angle));
        double accelerationAngle = Math.toRadians(mAccelerationAngle);
        final float ax = (float) (mAcceleration * Math.cos(accelerationAngle));
        final float ay = (float) (mAcceleration * Math.sin(accelerationAngle));
        view.setScaleX(scale);
        view.setScaleY(scale);
        mParent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final ValueAnimator animator = ValueAnimator.ofFloat(0, mTimeToLive);
        animator.setDuration(mTimeToLive);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                view.setTranslationX(startX + vx * t + ax * t * t);
                view.setTranslationY(startY + vy * t + ay * t * t);
                view.setRotation(rotation + rotationSpeed * t);
                long fadeStart = mTimeToLive - mFadeOutDuration;
                if (mFadeOutDuration > 0 && t > fadeStart) {
                    view.setAlpha(1f - mFadeOutInterpolator.getInterpolation((t - fadeStart) / mFadeOutDuration));
                }
            }
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                mRunning.remove(animator);
                if (mParent != null) {
                    mParent.removeView(view);
                }
            }
        });
        mRunning.add(animator);
        animator.start();
    }
}
