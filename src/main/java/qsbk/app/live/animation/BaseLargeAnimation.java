package qsbk.app.live.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import qsbk.app.core.utils.LogUtils;
import qsbk.app.live.model.LiveGiftMessage;
import qsbk.app.live.widget.gift.LargeGiftLayout;

/**
 * A full-screen gift animation played inside LargeGiftLayout. A subclass places the sender info
 * with setUserInfoPosition, adds its own views in onLoadAnim and calls postNextAnim when done.
 */
public abstract class BaseLargeAnimation {
    private static final String TAG = "LargeAnimation";

    protected Context context;
    protected LargeGiftLayout parent;
    protected int mWidth;
    protected int mHeight;
    protected long mTimeStamp;

    public void attach(Context context, LargeGiftLayout parent) {
        this.context = context;
        this.parent = parent;
        this.mWidth = parent.getWidth();
        this.mHeight = parent.getHeight();
    }

    public abstract long getGiftId();

    protected abstract void setUserInfoPosition(View userInfoLayout);

    protected abstract void onLoadAnim(LiveGiftMessage message);

    public void releaseResource() {
    }

    public void loadAnim(LiveGiftMessage message) {
        mTimeStamp = System.currentTimeMillis();
        setUserInfoPosition(parent.mUserInfoLayout);
        onLoadAnim(message);
    }

    protected Bitmap getGiftBitmap(int resId) {
        try {
            return BitmapFactory.decodeResource(context.getResources(), resId);
        } catch (OutOfMemoryError | RuntimeException e) {
            LogUtils.e(TAG, "decode gift bitmap failed", e);
            return null;
        }
    }

    /**
     * Ends this animation at once, and moves on to the next gift, when any bitmap could not be loaded.
     */
    protected boolean termAnimIfBitmapInvalid(LiveGiftMessage message, Bitmap... bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            if (bitmap == null || bitmap.isRecycled()) {
                LogUtils.d(TAG, "gift " + message.getGiftId() + " bitmap invalid, skip");
                postNextAnim();
                return true;
            }
        }
        return false;
    }

    protected void addView(View view) {
        parent.addView(view);
    }

    protected void removeAnimView(View view) {
        parent.removeView(view);
    }

    protected void postDelayed(Runnable runnable, long delayMillis) {
        parent.postDelayed(runnable, delayMillis);
    }

    protected void postNextAnim() {
        parent.onAnimEnd(this);
    }
}
