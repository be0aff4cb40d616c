/*
 * Tracks whether external storage is mounted, prepares a folder named after the app package under
 * the storage root, and builds write paths and free-space figures for downloads. One lazily
 * created instance loads the mount state on first access. Later calls to getWritePath retry folder
 * creation only while the ready flag is false.
 */
package com.netease.cg.filedownload.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;

/**
 * 存储空间
 */
public class ExternalStorage {

    private static final String TAG = "ExternalStorage";

    private static ExternalStorage sInstance;

    private Context mContext;

    private boolean mMounted = false;//应用层依赖的存储组件是否挂载可用
    private boolean mFoldersReady = false;
    private String mExternalStorageDir = null;

    private ExternalStorage(Context context) {
        mContext = context;
    }

    /**
     * The first call keeps its context; later calls ignore their argument and return the same
     * instance.
     */
    public synchronized static ExternalStorage getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ExternalStorage(context);
            sInstance.loadStorageState();//初始化时加载当前存储组件的状态
        }

        return sInstance;
    }

    /**
     * Example: key "abcdef12" gives "ab/cd"; keys shorter than four characters come back
     * unchanged.
     */
    private static String getMD5Prefix(String fileKey_MD5) {
        if (fileKey_MD5.length() < 4) {
            return fileKey_MD5;
        }

        //sub path built from the MD5 key: first two chars / next two chars
        return fileKey_MD5.substring(0, 2) + "/" + fileKey_MD5.substring(2,4);

    }

    private void loadStorageState() {
        mMounted = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

        if (mMounted) {// 存储组件可用
            String test = getExternalStorageDirectoryPath();
            // Folder creation is skipped only when the folders are ready and the root is
            // unchanged; on the first load the flag is false, so creation always runs.
            if (mFoldersReady && test.equals(mExternalStorageDir)) {
                return;
            }

            mExternalStorageDir = test;
            mFoldersReady = createSubFolders();

        } else {//存储组件不可用
            mExternalStorageDir = null;
            mFoldersReady = false;
        }
    }

    public String getExternalStorageDirectoryPath(){
        return Environment.getExternalStorageDirectory().getPath();
    }

    private boolean createSubFolders() {
        if (!isExternalStorageExist()) {
            return false;
        }
        // Example: root "/storage/emulated/0" and package "pkg" give "/storage/emulated/0/pkg/".
        String newDirName =  mExternalStorageDir + File.separator + mContext.getPackageName() + File.separator;
        File file = new File(newDirName);
        if (file.exists()) {
            if (!file.isDirectory()) {
                // A plain file occupying the folder path is removed so that mkdirs can create the
                // directory.
                file.delete();
            }
        }

        makeDirectory(newDirName);
        mFoldersReady =true;
        return mFoldersReady;
    }

    /**
     * Make directory
     */
    private boolean makeDirectory(String newDirName) {
        File file = new File(newDirName);
        boolean result = false;
        if (file.exists()) {
            result = true;
        } else {
            result = file.mkdirs();
        }
        return result;
    }

    /**
     * To check whether external storage is exist
     */
    public boolean isExternalStorageExist() {
        return mMounted ;
    }


    public long getAvailableExternalSize() {
        return getResidualSpace(mExternalStorageDir);
    }

    /**
     * Available space in bytes at the given path, 0 on failure
     */
    private long getResidualSpace(String path) {
        // Stays 0 if StatFs throws, for example when the root is null because storage is
        // unmounted.
        long size = 0l;
        try {
            StatFs statFs = new StatFs(path);
            long blockSize = statFs.getBlockSize();
            long blocks = statFs.getAvailableBlocks();
            // Example: 4096-byte blocks times 1000 available blocks gives 4096000 bytes.
            size = blockSize * blocks;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public String getWritePath(String fileName, String subdir) {
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(subdir)) {
            // An empty string is the failure result, both here and when the folders cannot be
            // prepared.
            return "";
        }

        boolean ready = checkSubFolders();
        if (!ready) {
            return "";
        }

        // The subdir is used as given, not placed under the package folder: subdir "/x/dl" and
        // name "a.apk" give "/x/dl/a.apk".
        return pathForName(fileName, subdir, false, false);
    }

    private boolean checkSubFolders() {
        if (!mFoldersReady) {
            return createSubFolders();
        } else {
            return true;
        }
    }


    private String pathForName(String filename, String subdir, boolean needDir, boolean needExist) {
        StringBuilder sb = new StringBuilder();
        sb.append(subdir);
        if (!needDir) {
            sb.append(File.separator);
            sb.append(filename);
        }
        String path = sb.toString();
        File f = new File(path);
        // When needExist is set, the path becomes empty if nothing exists there or if its
        // file-or-directory kind does not match needDir.
        if (needExist && (!f.exists() || needDir != f.isDirectory())) {
            path = "";
        }
        return path;
    }
}
