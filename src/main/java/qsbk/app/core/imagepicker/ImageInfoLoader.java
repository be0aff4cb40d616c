/*
 * Queries external images for either all folders or a single bucket, newest first, keeping only
 * files above a minimum size. When capture is enabled, a fixed camera row is put ahead of the real
 * images, with the same columns, so a grid can show a capture cell first. ID_ALL and MIN_FILE_SIZE
 * are shared with ImageFolderLoader.
 */
package qsbk.app.core.imagepicker;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

/**
 * Loads images from the media store, optionally preceded by a camera capture item.
 */
public class ImageInfoLoader extends CursorLoader {

    private static final Uri QUERY_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    /**
     * Bucket id that selects every image instead of a single folder. It matches the id of the
     * synthetic row from ImageFolderLoader.
     */
    public static final int ID_ALL = -1;
    public static final String ALBUM_NAME_ALL = "相册";
    /**
     * Marks the capture row: it is written into both the bucket-id and _ID columns of that row.
     */
    public static final int ITEM_ID_CAPTURE = Integer.MIN_VALUE;
    public static final String ITEM_DISPLAY_NAME_CAPTURE = "camera";
    /**
     * Size threshold in bytes, the unit of the media store SIZE column. Only files strictly larger
     * than 16384 bytes are listed.
     */
    public static final int MIN_FILE_SIZE = 16384;
    private static final String SELECTION_ALL = MediaStore.Files.FileColumns.SIZE + ">" + MIN_FILE_SIZE;
    /**
     * The ? placeholder is bound to the value from getSelectionArgsForBucket.
     */
    private static final String SELECTION_ALBUM = " " + MediaStore.Images.ImageColumns.BUCKET_ID + "=?"
            + " AND " + MediaStore.Files.FileColumns.SIZE + ">" + MIN_FILE_SIZE;
    private static final String ORDER_BY = MediaStore.Images.Media.DATE_TAKEN + " DESC";
    private final boolean mEnableCapture;

    private static String[] getSelectionArgsForBucket(int bucketId) {
        return new String[]{String.valueOf(bucketId)};
    }

    public static CursorLoader newInstance(Context context, int id, boolean enableCapture) {
        String selection;
        String[] selectionArgs;

        // For example, id -1 gives the unfiltered size selection with no arguments, while id 12345
        // gives the bucket selection with arguments {"12345"}.
        if (id == ID_ALL) {
            selection = SELECTION_ALL;
            selectionArgs = null;
        } else {
            selection = SELECTION_ALBUM;
            selectionArgs = getSelectionArgsForBucket(id);
        }

        return new ImageInfoLoader(context, selection, selectionArgs, enableCapture);
    }

    static final String[] PROJECTION = {
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
    };

    public int id;

    private ImageInfoLoader(Context context, String selection, String[] selectionArgs, boolean enableCapture) {
        super(context, QUERY_URI, PROJECTION, selection, selectionArgs, ORDER_BY);
        mEnableCapture = enableCapture;
    }

    /**
     * An empty body skips the default reload on content change, so the result stays fixed until
     * the loader is restarted.
     */
    @Override
    public void onContentChanged() {
        // an attempt to disable loader from auto restart
    }

    @Override
    public Cursor loadInBackground() {
        Cursor origin = super.loadInBackground();
        // Without capture, the query cursor is returned unchanged.
        if (!mEnableCapture) {
            return origin;
        }
        // Built with the same PROJECTION as the query, so MergeCursor can expose both cursors
        // under one set of columns.
        MatrixCursor matrixCursor = new MatrixCursor(PROJECTION);
        Object[] item = new Object[PROJECTION.length];

        // Indexes follow PROJECTION: 0 is the bucket id, 1 the bucket display name, 2 _ID. The
        // numeric and text fields from index 3 onward are filled with zero or empty values.
        item[0] = String.valueOf(ITEM_ID_CAPTURE);
        item[1] = ITEM_DISPLAY_NAME_CAPTURE;
        item[2] = String.valueOf(ITEM_ID_CAPTURE);
        item[3] = 0;
        item[4] = 0;
        item[5] = 0;
        item[6] = "";
        item[7] = 0;
        item[8] = 0;

        matrixCursor.addRow(item);
        // The capture row comes first, followed by the query rows.
        return new MergeCursor(new Cursor[]{matrixCursor, origin});
    }
}
