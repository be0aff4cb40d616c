/*
 * Builds the album list for the image picker: a media-store query grouped by bucket gives one row
 * per folder with its image count, and a synthetic first row for all images is added on top. The
 * synthetic row sums the per-folder counts and takes the first folder row's file path as its
 * cover. Its values come from the constants of ImageInfoLoader, so that loader can recognise the
 * all-images choice.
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
 * Loads image buckets with their image counts, preceded by an entry for all images.
 */
public class ImageFolderLoader extends CursorLoader {
    public static final String COLUMN_COUNT = "count";

    private static final Uri QUERY_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    /**
     * Column names of the rows the loader returns. The last one matches the alias in PROJECTION,
     * so the synthetic row lines up with the query rows when the two cursors are merged.
     */
    private static final String[] COLUMNS = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            COLUMN_COUNT};

    public static CursorLoader newInstance(Context context) {
        return new ImageFolderLoader(context, SELECTION_FOR_SINGLE_MEDIA_TYPE, null);
    }

    private static final String BUCKET_ORDER_BY = MediaStore.Images.Media.DATE_TAKEN + " DESC";

    /**
     * The closing parenthesis and GROUP BY inside the selection turn the filter into a grouping by
     * bucket, so each result row is one folder and COUNT(*) counts its images larger than the
     * minimum size.
     */
    private static final String SELECTION_FOR_SINGLE_MEDIA_TYPE =
            MediaStore.Files.FileColumns.SIZE + ">" + ImageInfoLoader.MIN_FILE_SIZE + ") GROUP BY (" + MediaStore.Images.Media.BUCKET_ID;

    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            "COUNT(*) AS " + COLUMN_COUNT};

    private ImageFolderLoader(Context context, String selection,
                              String[] selectionArgs) {
        super(context, QUERY_URI, PROJECTION, selection, selectionArgs,
                BUCKET_ORDER_BY);
    }

    /**
     * The default implementation would force a reload when the media store changes; with an empty
     * body, new images show up only when the loader is recreated or restarted.
     */
    @Override
    public void onContentChanged() {
        // an attempt to disable loader from auto restart
    }

    @Override
    public Cursor loadInBackground() {
        Cursor origin = super.loadInBackground();
        MatrixCursor matrixCursor = new MatrixCursor(COLUMNS);
        int count = 0;
        String icon = "";
        if (origin != null) {
            // Walks every folder row and adds up the counts. For example, folders holding 3 and 5
            // images give a total of 8.
            while (origin.moveToNext()) {
                // The column is found by name because the projection aliases COUNT(*) as
                // COLUMN_COUNT.
                int c = origin.getInt(origin.getColumnIndex(COLUMN_COUNT));
                count += c;
            }

            // The loop left the cursor past its end, so it is rewound to read the cover path. With
            // no folders, the count stays 0 and the icon stays an empty string.
            if (origin.moveToFirst()) {
                icon = origin.getString(origin.getColumnIndex(MediaStore.Images.Media.DATA));
            }
        }
        // Uses ID_ALL as both the row id and the bucket id, which ImageInfoLoader.newInstance
        // treats as "no bucket filter". The count is stored as text.
        Object[] all = {ImageInfoLoader.ID_ALL, ImageInfoLoader.ID_ALL, ImageInfoLoader.ALBUM_NAME_ALL, icon, String.valueOf(count)};
        matrixCursor.addRow(all);
        return new MergeCursor(new Cursor[]{matrixCursor, origin});
    }
}
