package qsbk.app.core.imagepicker;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import java.lang.ref.WeakReference;

public class ImageInfoController implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader ID
     */
    private static final int LOADER_ID = 1;
    /**
     * Key for outState bundle
     */
    private static final String STATE_CURRENT_SELECTION = "state_current_selection";
    private int id = -1;
    private boolean enableCapture = true;
    /**
     * Weak context
     */
    private WeakReference<Context> mContext;
    /**
     * Loader manager
     */
    private LoaderManager mLoaderManager;
    /**
     * Callback
     */
    private ImageInfoLoadCallbacks mCallbacks;

    /**
     * Current selection
     */
    private int mCurrentSelection;

    private boolean isLoaderStart;

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        // Only a weak reference is held to the activity; once it is collected, no loader is
        // created and results are dropped.
        Context context = mContext.get();
        if (context == null) {
            return null;
        }
        // Uses the id and capture flag set by onCreate, so onCreate must run before loadImage or
        // restart.
        return ImageInfoLoader.newInstance(context, id, enableCapture);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Context context = mContext.get();
        if (context == null) {
            return;
        }
        mCallbacks.onImageLoad(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Context context = mContext.get();
        if (context == null) {
            return;
        }
        mCallbacks.onAlbumReset();
    }

    /**
     * Leaves enableCapture at its current value, true unless the other overload changed it.
     */
    public void onCreate(FragmentActivity activity, ImageInfoLoadCallbacks callback, int id) {
        this.id = id;
        // Weak ref.
        mContext = new WeakReference<Context>(activity);
        // Prepare Loader Manager
        mLoaderManager = activity.getSupportLoaderManager();
        // Callback
        mCallbacks = callback;
    }

    public void onCreate(FragmentActivity activity, ImageInfoLoadCallbacks callback, int id, boolean enableCapture) {
        this.enableCapture = enableCapture;
        this.id = id;
        // Weak ref.
        mContext = new WeakReference<Context>(activity);
        // Prepare Loader Manager
        mLoaderManager = activity.getSupportLoaderManager();
        // Callback
        mCallbacks = callback;
    }

    /**
     * @param savedInstanceState if not null, it will restore current selection
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // Restore current album selection
        mCurrentSelection = savedInstanceState.getInt(STATE_CURRENT_SELECTION);
    }

    /**
     * @param outState save current album selection
     */
    public void onSaveInstanceState(Bundle outState) {
        // Need to save current album selection
        outState.putInt(STATE_CURRENT_SELECTION, mCurrentSelection);
    }

    /**
     * Destroy loader
     */
    public void onDestroy() {
        // Only destroys what loadImage or restart started; callbacks are cleared so late results
        // are not delivered.
        if (isLoaderStart) {
            mLoaderManager.destroyLoader(LOADER_ID);
            mCallbacks = null;
        }
    }

    /**
     * Load image of specified id by loader from data base
     */
    public void loadImage() {
        // initLoader reuses an existing loader with this id, so a changed id takes effect only
        // through restart.
        mLoaderManager.initLoader(LOADER_ID, null, this);
        isLoaderStart = true;
    }

    public int getCurrentSelection() {
        return mCurrentSelection;
    }

    public void setStateCurrentSelection(int position) {
        this.mCurrentSelection = position;
    }

    public void restart() {
        // Rebuilds the loader, picking up a new id or capture flag.
        mLoaderManager.restartLoader(LOADER_ID, null, this);
        isLoaderStart = true;
    }

    /**
     * Callback for database load event
     */
    public interface ImageInfoLoadCallbacks {
        /**
         * call when album reset
         */
        void onAlbumReset();

        /**
         * we need to report result to UI
         *
         * @param data {@link Cursor} of data
         */
        void onImageLoad(Cursor data);
    }
}
