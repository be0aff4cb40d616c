/*
 * Queries the external image store for one row per album bucket, with that bucket's image count,
 * and puts a synthetic row for all images in front of the result. The grouping comes from the
 * selection string. loadInBackground builds the total row and merges it ahead of the provider
 * cursor.
 */
package qsbk.app.common.imagepicker;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

public class ImageFolderLoader extends CursorLoader {

    private static final Uri QUERY_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    private static final String BUCKET_ORDER_BY = "datetaken DESC";

    public static final String COLUMN_COUNT = "count";

    private static final String[] COLUMNS = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            COLUMN_COUNT};

    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            "COUNT(*) AS " + COLUMN_COUNT};

    /**
     * The text closes the parenthesis that wraps the selection and appends GROUP BY bucket_id, so
     * COUNT(*) in PROJECTION counts images per bucket; only files with size above zero are
     * counted.
     */
    private static final String SELECTION_FOR_SINGLE_MEDIA_TYPE =
            MediaStore.Images.Media.SIZE + ">0) GROUP BY (" + MediaStore.Images.Media.BUCKET_ID;

    private ImageFolderLoader(Context context, String selection, String[] selectionArgs) {
        super(context, QUERY_URI, PROJECTION, selection, selectionArgs, BUCKET_ORDER_BY);
    }

    public static CursorLoader newInstance(Context context) {
        return new ImageFolderLoader(context, SELECTION_FOR_SINGLE_MEDIA_TYPE, null);
    }

    @Override
    public Cursor loadInBackground() {
        final Cursor result = super.loadInBackground();
        MatrixCursor allUniqueImages = new MatrixCursor(ImageFolderLoader.COLUMNS);

        int totalCount = 0;
        String bucketName = "相册";
        String url = "";

        // Counts from all bucket rows are summed, so buckets of 3 and 5 images give 8. The cover
        // path is DATA from the first row in datetaken-descending order. A null result still
        // yields the total row, with count 0, an empty path and -1 as both ids.
        if (result != null) {
            while (result.moveToNext()) {
                totalCount += result.getInt(result.getColumnIndex(COLUMN_COUNT));
            }

            if (result.moveToFirst()) {
                url = result.getString(result.getColumnIndex(MediaStore.Images.Media.DATA));
            }
        }

        // add all item
        allUniqueImages.addRow(new Object[]{
                -1,
                -1,
                bucketName,
                url,
                String.valueOf(totalCount)});

        return new MergeCursor(new Cursor[]{allUniqueImages, result});
    }

    /**
     * Left empty so that media store changes do not force a reload; a new result needs a fresh
     * load.
     */
    @Override
    public void onContentChanged() {
        // do nothing.
    }

}
