/*
 * Builds file-system paths for recording output, drafts, caches and other media folders. It uses
 * external storage when it is mounted and passes the space check, and falls back to the app's
 * cache directory otherwise. Most getters start from getRoot, getDraftRoot or getCacheRoot and
 * append a fixed subfolder or file name. Many of them also create that folder through
 * SdcardUtils.createFolder so callers can write to it at once. Each root is recomputed on every
 * call, so two calls can return different locations if the mount state or free space changes
 * between them. deleteRecordFiles removes the recording files that these getters name under
 * getRoot.
 */
package qsbk.app.live.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.FileUtils;
import qsbk.app.core.utils.SdcardUtils;

public class LocalPath {
    /**
     * Each fragment starts with a slash so it can be appended directly to a root path with no
     * separator logic.
     */
    private static final String ROOT = "/Remix";
    private static final String TEMP = "/Temp";
    private static final String SAVE = "/Save";
    private static final String ERROR = "/Error";
    private static final String DRAFT_VIDEO = "/Video";
    private static final String DRAFT_CACHE = "/Cache";
    private static final String DRAFT_MUSIC = "/Music";
    private static final String RECORD = "/Record";
    /**
     * Appended to the external storage directory only; the fallback in getCacheRoot uses its own
     * "/Cache" suffix instead.
     */
    private static final String CACHE_ROOT = "/Android/data/qsbk.app.remix";
    private static final String VIDEO_CACHE_ROOT = "/video";
    private static final String VIDEO_CACHE = "/cache";
    private static final String MUSIC_CACHE_ROOT = "/music";
    private static final String MUSIC_CACHE = "/cache";
    private static final String VIDEO = "/video";
    private static final String ANIMATION_ROOT = "/.Animation";


    public static String getRoot() {
        String root;
        // The space check is passed 100*1024*1024 = 104,857,600. The external branch is taken only
        // when that check and the mount check both succeed.
        if (SdcardUtils.isSDCardMounted() && SdcardUtils.isAvailableSpace(100*1024*1024)) {
            try {
                root = Environment.getExternalStorageDirectory() + ROOT;
            } catch (IllegalArgumentException e) {
                // If resolving the external directory throws IllegalArgumentException, the method
                // falls back to the cache directory, the same result as the unmounted case.
                // getRoot itself never creates the folder.
                root = AppUtils.getInstance().getAppContext().getCacheDir()+ROOT;
            }
        } else {
            root = AppUtils.getInstance().getAppContext().getCacheDir() + ROOT;
        }
        return root;
    }


    public static String getPieceWiseRecordOutPathRoot() {
        return getPieceWiseRecordOutPathRoot(0);
    }

    public static String getPieceWiseRecordOutPathPrefix(int phase) {
        return getPieceWiseRecordOutPathRoot(phase) + "/out";
    }

    /**
     * The phase is appended with no separator, so phase 2 gives root + "/Record2", while 0 or a
     * negative phase gives root + "/Record". The folder is created before the path is returned.
     */
    public static String getPieceWiseRecordOutPathRoot(int phase) {
        String path = getRoot() + RECORD;
        if(phase > 0) {
            path += phase;
        }
        SdcardUtils.createFolder(path);
        return path;
    }

    public static String getRecordOutPath() {
        String path = getRoot();
        SdcardUtils.createFolder(path);
        return path + "/out.mp4";
    }

    /**
     * The folder is always the phase-0 Record folder; the phase only changes the file name. For
     * example, phase 2 gives root + "/Record/out2.mp4".
     */
    public static String getRecordOutPath(int phase) {
        return getPieceWiseRecordOutPathRoot() + "/out" + phase + ".mp4";
    }


    public static String getRecordFastMixPath() {
        String path = getRoot();
        SdcardUtils.createFolder(path);
        return path + "/fastmix.mp4";
    }

    public static String getRecordUploadPath() {
        String path = getRoot();
        SdcardUtils.createFolder(path);
        return path + "/upload.mp4";
    }


    /**
     * Returns a name prefix, not a folder. getRecordReversePath(1) yields root + "/reverse1.mp4",
     * which deleteRecordFiles later matches by its "reverse" prefix.
     */
    public static String getRecordReversePrefix() {
        String path = getRoot();
        SdcardUtils.createFolder(path);
        return path + "/reverse";
    }
    public static String getRecordReversePath(int index) {
        return getRecordReversePrefix() + index + ".mp4";
    }

    public static String getSaveRoot() {
        String path = getRoot() + SAVE;
        SdcardUtils.createFolder(path);
        return path;
    }


    /**
     * Unlike getRoot, there is no free-space check here. The external draft folder is used only
     * when storage is mounted and the folder can be created.
     */
    public static String getDraftRoot(){
        String result = null;
        if(SdcardUtils.isSDCardMounted() ){
            result = getDraftTargetRoot();
        }
        // isEmpty covers the unmounted case, where result is still null. A failed createFolder
        // also sends the path to the cache-directory fallback.
        if(TextUtils.isEmpty(result) || !SdcardUtils.createFolder(result)){
            result = AppUtils.getInstance().getAppContext().getCacheDir() + "/Draft";
        }
        return result;
    }

    public static String getDraftTargetRoot(){
        // Has no mount check of its own; callers that need the fallback go through getDraftRoot.
        return Environment.getExternalStorageDirectory() + "/DCIM/.remixDraft";
    }


    public static String getDraftVideoRoot() {
        String path = (getDraftRoot() + DRAFT_VIDEO);
        SdcardUtils.createFolder(path);
        return path;
    }

    public static String getDraftCacheRoot() {
        String path = (getDraftRoot() + DRAFT_CACHE);
        SdcardUtils.createFolder(path);
        return path;
    }

    public static String getDraftMusicRoot() {
        String path = getDraftRoot() + DRAFT_MUSIC;
        SdcardUtils.createFolder(path);
        return path;
    }

    public static String getRootVideoPath() {
        // Unlike most getters here, this one does not create the folder.
        return getRoot() + VIDEO;
    }

    /**
     * 外部存储可用且空间足够时放在外部存储，否则放在应用缓存目录
     */
    public static String getCacheRoot() {
        // Unlike getRoot, this branch has no exception fallback, and neither branch creates the
        // folder.
        String root;
        if (SdcardUtils.isSDCardMounted() && SdcardUtils.isAvailableSpace(100*1024*1024)) {
            root = Environment.getExternalStorageDirectory() + CACHE_ROOT;
        } else {
            root = AppUtils.getInstance().getAppContext().getCacheDir() + "/Cache";
        }
        return root;
    }

    public static String getVideoRoot() {
        return getCacheRoot()+VIDEO_CACHE_ROOT;
    }

    public static String getVideoCacheRoot() {
        // With external storage available this yields the external directory +
        // "/Android/data/qsbk.app.remix/video/cache".
        return getVideoRoot() + VIDEO_CACHE;
    }

    public static String getMusicRoot() {
        return getCacheRoot()+MUSIC_CACHE_ROOT;
    }
    public static String getMusicCacheRoot() {
        return getMusicRoot() + MUSIC_CACHE;
    }


    public static String getErrorRoot() {
        return getRoot() + ERROR;
    }

    public static String getTempRoot() {
        return getRoot() + TEMP;
    }

    /**
     * Removes, as whole directories, all root entries whose names start with "Record", which
     * covers Record, Record1, Record2 and so on from the phase getters. It then removes the three
     * fixed output files and every "reverse"-prefixed file.
     */
    public static void deleteRecordFiles() {
        String rootPath = getRoot();
        File root = new File(rootPath);
        String[] names = root.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return !TextUtils.isEmpty(filename) && filename.startsWith("Record");
            }
        });
        // File.list returns null when the root does not exist or cannot be read, so in that case
        // nothing in the loop runs.
        if(names != null) {
            for(int i=0; i < names.length; i++) {
                FileUtils.deleteDir(root.getPath() + "/" + names[i]);
            }
        }

        File out = new File(root, "out.mp4");
        if(out.exists()) out.delete();

        File fastmix = new File(root, "fastmix.mp4");
        if(fastmix.exists()) fastmix.delete();

        File upload = new File(root, "upload.mp4");
        if(upload.exists()) upload.delete();

        // The reverse outputs are single files, so they are removed with deleteFileIfExist rather
        // than deleteDir.
        String[] nameKeyFrames = root.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return !TextUtils.isEmpty(filename) && filename.startsWith("reverse");
            }
        });
        if(nameKeyFrames != null) {
            for(int i=0; i < nameKeyFrames.length; i++) {
                FileUtils.deleteFileIfExist(root.getPath() + "/" + nameKeyFrames[i]);
            }
        }
    }

    public static String getImageCacheDir() {
        // Always builds on the external storage directory, with no mount or space check and no
        // folder creation.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + ROOT + "/Image";
    }

    public static String getAnimationRoot() {
        // The leading dot in ANIMATION_ROOT makes the folder hidden by the usual dot-name
        // convention.
        String path= getRoot() + ANIMATION_ROOT;
        SdcardUtils.createFolder(path);
        return path;
    }

    public static void saveVideoFileToLocal(String videoPath) {
        try {
            String cachePath = Cache.getCacheVideoFilePath(videoPath);
            File cacheFile = new File(cachePath);
            // Moves the file only when the cache path exists as a regular file; otherwise the
            // method does nothing.
            if (cacheFile.isFile() && cacheFile.exists()) {
                File addBgmFile = new File(Cache.getLocalVideoFilePath(videoPath));
                // The target's parent folder is created first because File.renameTo returns false
                // when the destination directory is missing. In that case the cached file stays
                // where it is.
                SdcardUtils.createFolder(addBgmFile.getParent());
                if (cacheFile.renameTo(addBgmFile)) {
                    cacheFile.delete();
                }
            }
        } catch (Exception e) {
            // Any failure, including one from the Cache path helpers, is printed and swallowed, so
            // callers get no signal.
            e.printStackTrace();
        }
    }
}
