/*
 * Connects an activity's LoaderManager to an ImageInfoLoader for one folder and passes each
 * finished cursor to ImageInfoLoadCallbacks. onCreate must run first, because it stores the
 * folder, the activity and its LoaderManager. After that, loadImage or restart start the loader,
 * and the callbacks below fire. Each callback returns early once the activity has been collected.
 * The chosen item position survives recreation through the save and restore methods.
 */
package qsbk.app.common.imagepicker;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import java.lang.ref.WeakReference;

public class ImageInfoController implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String STATE_CURRENT_SELECTION = "state_current_selection";
    private static final int LOADER_ID = 1;

    private int mCurrentSelection;

    /**
     * The weak reference lets the activity be collected while a load is still pending.
     */
    private WeakReference<Context> mContext;

    private ImageInfoLoadCallbacks mCallbacks;

    private LoaderManager mLoaderManager;

    private ImageFolderInfo mFolderInfo;

    /**
     * Whether the loader has been started
     */
    private boolean isLoaderStart;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Context context = mContext.get();
        if (context == null) {
            return null;
        }

        // Passing isAll() as showCapture means the camera placeholder row is only requested for
        // the all-images folder.
        return ImageInfoLoader.newInstance(
                context, mFolderInfo, mFolderInfo.isAll());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Context context = mContext.get();
        if (context == null) {
            return;
        }

        mCallbacks.onImageLoad(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Context context = mContext.get();
        if (context == null) {
            return;
        }
        mCallbacks.onAlbumReset();
    }

    public void onCreate(FragmentActivity hostActivity, ImageInfoLoadCallbacks callbacks, ImageFolderInfo folderInfo) {
        mFolderInfo = folderInfo;

        mContext = new WeakReference<Context>(hostActivity);

        mLoaderManager = hostActivity.getSupportLoaderManager();

        mCallbacks = callbacks;

    }

    /**
     * A null bundle leaves the current selection unchanged.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        mCurrentSelection = savedInstanceState.getInt(STATE_CURRENT_SELECTION);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_CURRENT_SELECTION, mCurrentSelection);
    }

    /**
     * Only a started loader is destroyed, and the callbacks are then cleared so no later result
     * can reach them.
     */
    public void onDestroy() {
        if (isLoaderStart) {
            mLoaderManager.destroyLoader(LOADER_ID);
            mCallbacks = null;
        }
    }

    /**
     * initLoader reuses an existing loader with this id and its last result, whereas restart
     * discards that loader and runs a new query with the stored folder.
     */
    public void loadImage() {
        mLoaderManager.initLoader(LOADER_ID, null, this);
        isLoaderStart = true;
    }

    public int getCurrentSelection() {
        return mCurrentSelection;
    }

    public void setStateCurrentSelection(int currentSelection) {
        this.mCurrentSelection = currentSelection;
    }

    public void restart() {
        mLoaderManager.restartLoader(LOADER_ID, null, this);
        isLoaderStart = true;
    }

    public interface ImageInfoLoadCallbacks {
        void onImageLoad(Cursor cursor);

        void onAlbumReset();
    }
}
