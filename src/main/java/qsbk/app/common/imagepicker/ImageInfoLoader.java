/*
 * Builds a cursor of images from the external media store, newest first by date taken, covering
 * either every non-empty image or only those of one bucket. newInstance picks the selection from
 * the folder. When the all-images folder is shown with capture enabled, loadInBackground puts a
 * placeholder camera row in front of the query result.
 */
package qsbk.app.common.imagepicker;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

/**
 * Load all images or ones in specific album.
 */
public class ImageInfoLoader extends CursorLoader {

    private static final Uri QUERY_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    private static final String ORDER_BY = MediaStore.Images.Media.DATE_TAKEN + " DESC";

    /**
     * This column order is also the row layout of the placeholder built in loadInBackground, so
     * the two must change together.
     */
    static final String[] PROJECTION = {
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT};

    /**
     * The ? is bound to the bucket id from getSelectionArgsForBucket; for example, bucket 42 gives
     * the argument "42".
     */
    private static final String SELECTION_ALBUM = " "
            + MediaStore.Images.Media.BUCKET_ID
            + "=?"
            + " AND "
            + MediaStore.Images.Media.SIZE + ">0";

    private static final String SELECTION_ALL =
            MediaStore.Images.Media.SIZE + ">0";

    public static final String ITEM_DISPLAY_NAME_CAPTURE = "camera";
    public static final int ITEM_ID_CAPTURE = Integer.MIN_VALUE;

    public static final int MIN_FILE_SIZE = 0;
    private final boolean mEnableCapture;

    private static String[] getSelectionArgsForBucket(int bucketId) {
        return new String[]{String.valueOf(bucketId)};
    }

    private ImageInfoLoader(Context context, String selection, String[] selectionArgs,
                            boolean capture) {
        super(context, QUERY_URI, PROJECTION, selection,
                selectionArgs, ORDER_BY);

        mEnableCapture = capture;
    }

    /**
     * For a single album, capture is off whatever showCapture says, so the placeholder only ever
     * heads the all-images list.
     */
    public static CursorLoader newInstance(Context context, ImageFolderInfo folderInfo, boolean showCapture) {
        String selection;
        String[] selectionArgs;
        boolean enableCapture;
        if (folderInfo.isAll()) {
            selection = ImageInfoLoader.SELECTION_ALL;
            selectionArgs = null;
            enableCapture = showCapture;
        } else {
            selection = ImageInfoLoader.SELECTION_ALBUM;
            selectionArgs = getSelectionArgsForBucket(folderInfo.getId());
            enableCapture = false;
        }

        return new ImageInfoLoader(context,
                selection, selectionArgs, enableCapture);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = super.loadInBackground();
        if (!mEnableCapture) {
            return cursor;
        }

        // Values follow PROJECTION. Bucket id and _ID both hold ITEM_ID_CAPTURE as text, and the
        // display name is ITEM_DISPLAY_NAME_CAPTURE. Path, dates, size, width and height are 0,
        // and the MIME type is empty, so readers can recognise the row by its _ID.
        MatrixCursor cameraTrigger = new MatrixCursor(PROJECTION);
        // add a placeholder row for the capture item
        cameraTrigger.addRow(new Object[]{
                String.valueOf(ITEM_ID_CAPTURE),
                ITEM_DISPLAY_NAME_CAPTURE,
                String.valueOf(ITEM_ID_CAPTURE),
                MIN_FILE_SIZE,
                MIN_FILE_SIZE,
                MIN_FILE_SIZE,
                "",
                MIN_FILE_SIZE,
                MIN_FILE_SIZE
        });

        return new MergeCursor(new Cursor[]{cameraTrigger, cursor});
    }

    /**
     * Left empty so that media store changes do not trigger an automatic reload.
     */
    @Override
    public void onContentChanged() {
        // do nothing.
    }

}
