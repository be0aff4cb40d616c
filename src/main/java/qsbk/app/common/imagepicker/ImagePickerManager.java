/*
 * Builds the picker's album list from the media store images whose size is above 0, newest taken
 * first. init scans on a new thread and calls the listener from that thread. getImageFolders then
 * returns a copy whose first entry is the all-images album, followed by one album per bucket in
 * the order each bucket's newest image appears. reset empties the list until the next scan.
 */
package qsbk.app.common.imagepicker;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;

import qsbk.app.model.common.ImageInfo;

/**
 * Reads the device's images from the media store, newest first, grouped into albums after an
 * "all images" album.
 */
public class ImagePickerManager {

    public interface OnInitCompletedListener {
        void onCompleted();
    }

    /**
     * Guarded by this object's lock. scan swaps in a complete list in one step, so readers never
     * see half a scan.
     */
    private final ArrayList<ImageFolderInfo> mFolders = new ArrayList<>();

    public static ImagePickerManager newInstance() {
        return new ImagePickerManager();
    }

    public synchronized void reset() {
        mFolders.clear();
    }

    public synchronized ArrayList<ImageFolderInfo> getImageFolders() {
        // Copies only the list; the folder objects and their image lists are shared with this
        // manager.
        return new ArrayList<>(mFolders);
    }

    /** Scans on a background thread, then calls the listener from that thread. */
    public void init(Context context, final OnInitCompletedListener listener) {
        // Uses the application context, so the scan thread does not hold on to an activity.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                scan(appContext);
                if (listener != null) {
                    listener.onCompleted();
                }
            }
        }, "image-picker-scan").start();
    }

    private void scan(Context context) {
        ImageFolderInfo all = new ImageFolderInfo(ImageFolderInfo.ID_ALL, "相册");
        ArrayList<ImageFolderInfo> folders = new ArrayList<>();
        folders.add(all);
        SparseArray<ImageFolderInfo> buckets = new SparseArray<>();
        // The cursor indexes 0, 1 and 2 below follow this order: file path, bucket id, bucket
        // name.
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    MediaStore.Images.Media.SIZE + ">?", new String[]{"0"}, MediaStore.Images.Media.DATE_TAKEN + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows without a file path are skipped and appear in no album.
                if (path == null) {
                    continue;
                }
                String url = Uri.fromFile(new File(path)).toString();
                // The same ImageInfo goes into both the all album and its bucket's album.
                ImageInfo info = new ImageInfo(url, url);
                all.list().add(info);
                int bucketId = cursor.getInt(1);
                ImageFolderInfo folder = buckets.get(bucketId);
                // The first image of a bucket creates its album. Because rows come newest first,
                // albums end up ordered by their newest image.
                if (folder == null) {
                    folder = new ImageFolderInfo(bucketId, cursor.getString(2));
                    buckets.put(bucketId, folder);
                    folders.add(folder);
                }
                folder.list().add(info);
            }
        } catch (SecurityException e) {
            // no storage permission: only the empty "all" album
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Replaces the old list even after a permission failure, which leaves only the empty all
        // album.
        synchronized (this) {
            mFolders.clear();
            mFolders.addAll(folders);
        }
    }
}
