package com.netease.cg.filedownload.utils;

import android.content.Context;

import java.io.File;

public class StorageUtil {

    /**
     * Path of fileName in defaultPath, or in the app's own files folder when defaultPath cannot be
     * created or written.
     */
    public static String getWritePath(Context context, String fileName, String defaultPath) {
        File dir = defaultPath == null ? null : new File(defaultPath);
        if (dir == null || !((dir.isDirectory() || dir.mkdirs()) && dir.canWrite())) {
            File external = context.getExternalFilesDir(null);
            dir = new File(external != null ? external : context.getFilesDir(), "download");
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
        }
        return new File(dir, fileName).getAbsolutePath();
    }
}
