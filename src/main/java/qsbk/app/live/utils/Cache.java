/*
 * Turns a media URL into a file path under one of the LocalPath roots by appending the file name
 * Utils.getFileName gives for that URL, and checks whether such local files exist. It also tells
 * whether a path belongs to recording drafts or recording temporaries. The video path helpers
 * return a null or empty url unchanged; the save and music path helpers do no such check.
 */
package qsbk.app.live.utils;

import android.text.TextUtils;

import java.io.File;

/**
 * 缓存管理类
 */

public class Cache {

    /**
     * A null or empty url is returned as it is, not turned into a root-only path.
     */
    public static String getLocalVideoFilePath(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        } else {
            return LocalPath.getVideoRoot() + File.separator + Utils.getFileName(url);
        }
    }

    public static File getLocalVideoFile(String url) {
        return new File(getLocalVideoFilePath(url));
    }

    public static boolean isLocalVideoExist(String url) {
        return getLocalVideoFile(url).exists();
    }

    public static String getCacheVideoFilePath(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        } else {
            return LocalPath.getVideoCacheRoot() + File.separator + Utils.getFileName(url);
        }
    }

    public static String getSaveVideoFilePath(String url) {
        return LocalPath.getSaveRoot() + File.separator + Utils.getFileName(url);
    }

    public static String getLocalMusicFilePath(String url) {
        return LocalPath.getMusicRoot() + File.separator + Utils.getFileName(url);
    }

    public static File getLocalMusicFile(String url) {
        return new File(getLocalMusicFilePath(url));
    }

    public static String getCacheMusicFilePath(String url) {
        return LocalPath.getMusicCacheRoot() + File.separator + Utils.getFileName(url);
    }

    /**
     * Unlike getLocalMusicFile, an empty url is answered false here before any File is built.
     */
    public static boolean isLocalMusicExist(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return new File(getLocalMusicFilePath(url)).exists();
    }

    /**
     * Null or empty is false. Otherwise it is true when the path equals the record output path or
     * the fast-mix path exactly, or starts with the draft video root, LocalPath.getRoot() +
     * "/Draft/Video/", the piecewise record root or the reverse prefix.
     */
    public static boolean isRecordRelativeVideoPath(String path) {
        return !TextUtils.isEmpty(path) && (
                path.equals(LocalPath.getRecordOutPath()) ||
                        path.startsWith(LocalPath.getDraftVideoRoot()) ||                    //草稿视频相关路径
                        path.startsWith(LocalPath.getRoot() + "/Draft/Video/") == true ||
                        path.startsWith(LocalPath.getPieceWiseRecordOutPathRoot()) ||        //分段录制临时文件
                        path.startsWith(LocalPath.getRecordReversePrefix()) ||               //逆序临时文件
                        path.equals(LocalPath.getRecordFastMixPath())
        );
    }

    /**
     * Checks only the piecewise prefix, so it is a narrower test than isRecordRelativeVideoPath.
     */
    public static boolean isPiecewiseRecordVideoPath(String path){
        return !TextUtils.isEmpty(path) && path.startsWith(LocalPath.getPieceWiseRecordOutPathRoot());        //分段录制临时文件
    }
}
