/*
 * File helpers for cache folders, recursive deletes, copies, saving bitmaps and installing APKs.
 * Writes go through makeSureCanCreateFile, which prepares the parent folder and removes the old
 * file, and a failed write deletes what it started. copyFileAsync builds a copy or move on top of
 * copyFile by writing to a temporary file next to the target.
 */
package qsbk.app.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public interface CopyCallback {
        void onCopied(File dst, boolean success);
    }

    public static File getExternalCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        // The external cache is null when storage is not available, so the internal cache folder
        // is used instead.
        return dir != null ? dir : context.getCacheDir();
    }

    public static File getNativeCrashFile(Context context, String name) {
        File dir = new File(getExternalCacheDir(context), "crash");
        // The result of mkdirs is not checked; an existing folder is fine.
        dir.mkdirs();
        return new File(dir, name);
    }

    /** Creates the parent folders and removes an old file, so the file can be written afresh. */
    public static void makeSureCanCreateFile(File file) {
        // The folder and delete results are not checked; a later open reports any failure.
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (file.exists()) {
            file.delete();
        }
    }

    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // Children are removed first because delete fails on a folder that is not empty; the
        // result returned is only that of the top file.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean copyFile(File src, File dst) {
        if (src == null || !src.exists()) {
            return false;
        }
        try (InputStream in = new FileInputStream(src)) {
            // The destination is removed before writing, so copying onto an existing file replaces
            // it.
            return copyInputStreamToFile(in, dst) != null;
        } catch (IOException e) {
            return false;
        }
    }

    /** Copies on a worker thread, then deletes the source when asked (a move). */
    public static void copyFileAsync(final File src, final File dst, final CopyCallback callback, final boolean deleteSrc) {
        new Thread("qbk-FileCopy") {
            @Override
            public void run() {
                File tmp = new File(dst.getPath() + ".copying");
                // Each step runs only if the one before succeeded: copy into dst plus ".copying",
                // remove an existing dst, then rename the copy into place, so dst is never left
                // half-written.
                boolean ok = copyFile(src, tmp) && (!dst.exists() || dst.delete()) && tmp.renameTo(dst);
                if (!ok) {
                    tmp.delete();
                } else if (deleteSrc) {
                    // The source is removed only after the rename succeeded, so a failed move
                    // keeps it.
                    src.delete();
                }
                if (callback != null) {
                    // Runs on the worker thread; callers that touch views must post back to the
                    // main thread.
                    callback.onCopied(dst, ok);
                }
            }
        }.start();
    }

    /** Writes the stream to file; the file, or null when writing failed. */
    public static File copyInputStreamToFile(InputStream in, File file) {
        makeSureCanCreateFile(file);
        // Only the output is closed here; in stays open and is the caller's to close.
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file;
        } catch (IOException e) {
            file.delete();
            return null;
        }
    }

    /** The file fileName in dir under the storage root, or null when there is no storage. */
    public static File getSaveDrawableFile(String fileName, String dir) {
        String root = DeviceUtils.getSDPath();
        if (TextUtils.isEmpty(root)) {
            return null;
        }
        // dir is relative to the storage root: root R and dir "pics" give R/pics/fileName.
        return new File(new File(root, dir), fileName);
    }

    /** Saves the bitmap as a JPEG in dir under the storage root; its path, or "" on failure. */
    public static String saveDrawable(Bitmap bitmap, String fileName, String dir) {
        File file = getSaveDrawableFile(fileName, dir);
        if (file == null) {
            return "";
        }
        // Always replaces an existing file; the folder passed on is dir under the storage root.
        return saveDrawable(bitmap, fileName, file.getParent(), null, true);
    }

    /**
     * Saves the bitmap in the folder dirPath; format null means JPEG. An existing file is kept
     * unless replace. Its path, or "" on failure.
     */
    public static String saveDrawable(Bitmap bitmap, String fileName, String dirPath, Bitmap.CompressFormat format, boolean replace) {
        if (bitmap == null) {
            return "";
        }
        File file = new File(dirPath, fileName);
        // With replace false, an existing file counts as saved and its path is returned without
        // writing.
        if (file.exists() && !replace) {
            return file.getPath();
        }
        makeSureCanCreateFile(file);
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 90 applies to JPEG; PNG ignores it.
            bitmap.compress(format == null ? Bitmap.CompressFormat.JPEG : format, 90, out);
            return file.getPath();
        } catch (IOException e) {
            file.delete();
            return "";
        }
    }

    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a context that is not an activity start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
