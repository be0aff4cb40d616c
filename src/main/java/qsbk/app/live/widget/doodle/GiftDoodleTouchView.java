/*
 * Lets the user stamp copies of a gift's image along a finger path and keeps the stamped
 * positions. setGift selects the gift and loads its bitmap asynchronously into a cache keyed by
 * gift id. onTouchEvent then appends points that lie inside the view's margins, sit at least one
 * stamp width from the previous point and stay under a configured cap, and it notifies the
 * listener after each one. onDraw redraws every point from that cache using the gift id stored in
 * the point. clear and detaching empty the points and, when asked, drop the gift and recycle the
 * cached bitmaps.
 */
package qsbk.app.live.widget.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.provider.ImageProvider;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;

public class GiftDoodleTouchView extends View {
    private OnGiftDoodlePointsChangedListener mListener;
    private GiftData mGift;
    private Bitmap mGiftBitmap;
    /**
     * onDraw looks up each point's bitmap here by the point's gift id, so a point draws nothing
     * until its gift's bitmap has arrived.
     */
    private Map<Long, Bitmap> mGiftBitmapCache = new HashMap<>();
    /**
     * Stamp side in pixels; it is also the minimum spacing between points, and half of it is the
     * margin kept from each edge.
     */
    private float mShowSize = WindowUtils.dp2Px(40);
    private float mHalfShowSize = mShowSize / 2;
    private int mDoodleWidth, mDoodleHeight;
    private List<GiftDoodlePoint> mPoints = new ArrayList<>();
    /**
     * setGift replaces this with the configured maximum.
     */
    private int mMaxPointSize = 100;

    public GiftDoodleTouchView(Context context) {
        super(context);
    }

    public GiftDoodleTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftDoodleTouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GiftDoodleTouchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setGift(GiftData gift) {
        // gift must not be null. Switching to another gift id wipes the points and recycles every
        // cached bitmap, while reselecting the same id keeps the drawing.
        if (mGift != null && mGift.getId() != gift.getId()) {
            clear(true);
        }
        mGift = gift;
        mGiftBitmap = mGiftBitmapCache.get(mGift.getId());
        mMaxPointSize = ConfigInfoUtil.instance().getMaxDoodleGiftCount();
        // A fetch starts only when no usable bitmap is cached; until the callback lands,
        // mGiftBitmap stays null and touches add no points.
        if (mGiftBitmap == null || mGiftBitmap.isRecycled()) {
            if (UrlConstants.isValidUrl(gift.ig)) {
                // Captured so the callback can tell whether the user has since moved to another
                // gift.
                final long requestGiftId = gift.getId();
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(gift.ig))
                        .setRequestPriority(Priority.HIGH)
                        .build();
                AppUtils.getInstance().getImageProvider().getCacheBitmap(AppUtils.getInstance().getAppContext(), request, new ImageProvider.BitmapCallback() {
                    @Override
                    public void call(Bitmap bitmap) {
                        // Ignored unless the gift that started the request is still current.
                        if (mGift == null || mGift.getId() != requestGiftId) return;
                        mGiftBitmap = bitmap;
                        mGiftBitmapCache.put(requestGiftId, mGiftBitmap);
                    }

                    @Override
                    public void fail() {
                        // The bitmap stays null, so drawing remains disabled for this gift.
                        ToastUtil.Short(R.string.get_pic_from_content_fail);
                    }
                });
            }
        }
    }

    public void setOnGiftDoodlePointsChangedListener(OnGiftDoodlePointsChangedListener listener) {
        mListener = listener;
    }

    public GiftData getGift() {
        return mGift;
    }

    public List<GiftDoodlePoint> getGiftDoodlePoints() {
        return mPoints;
    }

    public int getGiftDoodleWidth() {
        return mDoodleWidth;
    }

    public int getGiftDoodleHeight() {
        return mDoodleHeight;
    }

    /**
     * Centre of the last accepted point, reset to 0,0 between gestures. The first point is
     * therefore measured from the origin: a touch at (25dp, 25dp) is about 35dp away, under the
     * 40dp spacing, so it is skipped.
     */
    private float mLastX, mLastY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE)) {
            if (mGift != null && mGiftBitmap != null && !mGiftBitmap.isRecycled() && mPoints.size() < mMaxPointSize) {
                float x = event.getX(), y = event.getY();
                // Keeps the whole stamp inside the view. With a 40dp stamp on a 300dp-wide view, x
                // must be above 20dp and at most 280dp.
                if (x <= mHalfShowSize || x > (mDoodleWidth - mHalfShowSize) || y <= mHalfShowSize || y > (mDoodleHeight - mHalfShowSize))
                    return true;
                // Drops points closer than one stamp width to the previous one, so stamps do not
                // overlap.
                double distance = Math.sqrt((x - mLastX) * (x - mLastX) + (y - mLastY) * (y - mLastY));
                if (distance < mShowSize)
                    return true;
                mPoints.add(new GiftDoodlePoint(mGift.getId(), x, y));
                invalidate();
                notifyGiftPointsChanged();
                mLastX = x;
                mLastY = y;
                return true;
            }
        }
        // Once the cap is reached, any event shows the limit toast, at most once every two
        // seconds. Otherwise up or cancel resets the last position, so the next gesture starts
        // fresh.
        if (mPoints.size() >= mMaxPointSize && System.currentTimeMillis() - mShowToastStarted > 2000) {
            ToastUtil.Short(getResources().getString(R.string.live_gift_doodle_draw_max, mMaxPointSize));
            mShowToastStarted = System.currentTimeMillis();
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mLastX = mLastY = 0;
        }
        return true;
    }

    private long mShowToastStarted;

    /**
     * The listener receives the live list itself.
     */
    private void notifyGiftPointsChanged() {
        if (mListener != null) {
            mListener.onGiftDoodlePointsChanged(mPoints);
        }
    }

    private Matrix mMatrix = new Matrix();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPoints.isEmpty()) {
            canvas.drawColor(Color.TRANSPARENT);
        } else {
            for (GiftDoodlePoint point : mPoints) {
                if (point == null) continue;
                Bitmap bitmap = mGiftBitmapCache.get(point.g);
                if (bitmap == null || bitmap.isRecycled()) continue;
                // Scales by width so the stamp is mShowSize wide, and the height follows the same
                // factor. A 200px bitmap with a 120px stamp gives a scale of 0.6.
                float scale = mShowSize / bitmap.getWidth();
                mMatrix.reset();
                // Moves the bitmap's centre to the point, then scales about the point, so the
                // stamp is centred on it.
                mMatrix.preTranslate(point.x - bitmap.getWidth() / 2f, point.y - bitmap.getHeight() / 2f);
                mMatrix.postScale(scale, scale, point.x, point.y);
                canvas.drawBitmap(bitmap, mMatrix, null);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // These are the bounds onTouchEvent checks. Before the first layout both are 0, so every
        // touch falls outside them.
        mDoodleWidth = getWidth();
        mDoodleHeight = getHeight();
    }

    public void clear(boolean clearGift) {
        clearCache(clearGift);
        invalidate();
    }

    /**
     * Points are cleared and the listener is told in every case. With clearGift set, it also
     * deselects the gift and recycles the current bitmap and every cached bitmap.
     */
    private void clearCache(boolean clearGift) {
        if (clearGift) {
            if (mGift != null) {
                mGift.selected = false;
                mGift = null;
            }
            if (mGiftBitmap != null) {
                if (!mGiftBitmap.isRecycled())
                    mGiftBitmap.recycle();
                mGiftBitmap = null;
            }

            if (!mGiftBitmapCache.isEmpty()) {
                for (Bitmap b : mGiftBitmapCache.values()) {
                    if (b != null && !b.isRecycled()) {
                        b.recycle();
                    }
                }
                mGiftBitmapCache.clear();
            }
        }
        mPoints.clear();
        notifyGiftPointsChanged();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the gift and all bitmaps when the view leaves the window.
        clearCache(true);
    }

    public interface OnGiftDoodlePointsChangedListener {
        void onGiftDoodlePointsChanged(List<GiftDoodlePoint> points);
    }
}
