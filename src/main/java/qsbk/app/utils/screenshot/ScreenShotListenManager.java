/*
 * Detects screenshots by observing the internal and external image tables of the media store. Each
 * change notification queries the newest image and hands its path to the listener when it passes
 * four tests: it was added after startListen, within the last ten seconds, differs from the last
 * reported path and contains a keyword. The observers stay registered until stopListen, and
 * startListen must run before any callback can arrive.
 */
package qsbk.app.utils.screenshot;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.Locale;

import qsbk.app.business.share.ShareScreenShotActivity;
import qsbk.app.utils.SharePreferenceUtils;

/**
 * Watches the media store for new pictures whose path looks like a screenshot, taken after
 * listening started.
 */
public class ScreenShotListenManager {

    public interface OnScreenShotListener {
        void onShot(String imagePath);
    }

    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture", "screencap", "screen_cap",
            "screen-cap", "screen cap", "截屏"};
    private static final String[] PROJECTION = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED};
    /** A picture added more than this long ago is not a fresh screenshot. */
    private static final long MAX_AGE_SECONDS = 10;

    private final Context mContext;
    /**
     * The observers deliver on this main-thread handler, so the media query and onShot both run on
     * the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnScreenShotListener mListener;
    private ContentObserver mInternalObserver;
    private ContentObserver mExternalObserver;
    /**
     * In seconds, to compare with the DATE_ADDED column, which the media store keeps in seconds.
     */
    private long mStartSeconds;
    /**
     * Both tables, or repeated notifications for one insert, can report the same image; this path
     * suppresses the repeat.
     */
    private String mLastPath;

    private ScreenShotListenManager(Context context) {
        // Holding the application context keeps the manager from retaining an activity.
        mContext = context.getApplicationContext();
    }

    public static ScreenShotListenManager newInstance(Context context) {
        return new ScreenShotListenManager(context);
    }

    public void setListener(OnScreenShotListener listener) {
        mListener = listener;
    }

    public void startListen() {
        // Unregisters any earlier observers, so repeated calls never register twice.
        stopListen();
        mStartSeconds = System.currentTimeMillis() / 1000;
        mInternalObserver = new MediaObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        mExternalObserver = new MediaObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // notifyForDescendants is true, so changes to single image uris under each table also
        // fire.
        mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true, mInternalObserver);
        mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mExternalObserver);
    }

    public void stopListen() {
        if (mInternalObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mInternalObserver);
            mInternalObserver = null;
        }
        if (mExternalObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mExternalObserver);
            mExternalObserver = null;
        }
    }

    private void handleChange(Uri contentUri) {
        // The preference switch (HobbySettingActivity) stores -1 when screenshot sharing is off.
        if (SharePreferenceUtils.getSharePreferencesIntValue(ShareScreenShotActivity.KEY_SCREEN_SHOT_STATE) == -1) {
            return;
        }
        try (Cursor cursor = mContext.getContentResolver().query(contentUri, PROJECTION, null, null,
                MediaStore.Images.ImageColumns.DATE_ADDED + " desc")) {
            // Sorting by DATE_ADDED descending puts the newest image first; an empty table or a
            // failed query ends here.
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(0);
            long added = cursor.getLong(1);
            // Example: listening starts at 1000 s, and an image is added at 1003. It passes when
            // checked at 1005 (age 2) but fails at 1015 (age 12 > 10); anything added before 1000
            // also fails.
            if (path == null || added < mStartSeconds || System.currentTimeMillis() / 1000 - added > MAX_AGE_SECONDS
                    || path.equals(mLastPath) || !isScreenShot(path)) {
                return;
            }
            // Recorded before notifying, so the next notification for the same file is dropped.
            mLastPath = path;
            if (mListener != null) {
                mListener.onShot(path);
            }
        } catch (RuntimeException ignored) {
            // No permission to read the media store.
        }
    }

    private static boolean isScreenShot(String path) {
        // Lowercasing with Locale.US keeps matching stable under any default locale; a keyword
        // anywhere in the full path, folders included, counts.
        String lower = path.toLowerCase(Locale.US);
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private class MediaObserver extends ContentObserver {
        private final Uri mUri;

        MediaObserver(Uri uri) {
            // Passing the main-thread handler makes onChange run on the main thread.
            super(mHandler);
            mUri = uri;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Queries the whole table this observer watches, not the single changed uri.
            handleChange(mUri);
        }
    }
}
