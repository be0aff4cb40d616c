/*
 * Derives the on-disk paths and map keys for a game download from its game info, and reads partial
 * progress from a download's meta file. The APK path is the base; the temp path adds .tmp and the
 * meta path adds _meta, so all three sit in the same directory.
 */
package com.netease.cg.filedownload;

import android.content.Context;
import android.text.TextUtils;

import com.netease.cg.center.sdk.GlobalInfo;
import com.netease.cg.center.sdk.NCGCenter;
import com.netease.cg.center.sdk.gamemanager.NCGGameInfo;
import com.netease.cg.center.sdk.utils.NCGLog;
import com.netease.cg.filedownload.model.DownloadInfo;
import com.netease.cg.filedownload.model.Segment;
import com.netease.cg.filedownload.utils.FileIOUtil;
import com.netease.cg.filedownload.utils.MD5;
import com.netease.cg.filedownload.utils.StorageUtil;

import java.io.File;
import java.nio.ByteBuffer;

public class FileDownloadHelper {

    private static final String META = "_meta";
    private static final String DEFAULT_DOWNLOAD_TEMP_FILE_SUFFIX = ".tmp";

    public static String getTempFilePath(NCGGameInfo gameInfo) {
        if (gameInfo == null) {
            return null;
        }
        String destPath = getDestFilePath(gameInfo);
        return destPath + DEFAULT_DOWNLOAD_TEMP_FILE_SUFFIX;
    }

    public static String getDestFilePath(NCGGameInfo gameInfo) {
        if (gameInfo == null) {
            return "";
        }

        // The name is gameId_xxxxxx_version.apk, where xxxxxx is the first six characters of the
        // URL's MD5 string, so a new URL or version gets a new file.
        String fileName = tmpFileName(gameInfo) + ".apk";

        Context appContext = NCGCenter.get().getContext();

        String gameStoragePath = NCGCenter.get().getConfig().getGameStoragePath();
        // A non-empty configured storage path wins; otherwise the app's external files dir plus
        // package name and download. StorageUtil.getWritePath gets the file name and this default
        // to produce the final path.
        String defaultPath = !TextUtils.isEmpty(gameStoragePath) ? gameStoragePath
                : appContext.getExternalFilesDir(null).getPath() + File.separator
                        + appContext.getPackageName() + File.separator + "download";

        return StorageUtil.getWritePath(GlobalInfo.getApp(), fileName, defaultPath);
    }

    private static String tmpFileName(NCGGameInfo gameInfo) {
        return gameInfo.getGameId() + "_" + MD5.getStringMD5(gameInfo.getUrl()).substring(0, 6) + "_"
                + gameInfo.getVersion();
    }

    private static String generateKey(String url) {
        // The key is the decimal string of String.hashCode, so equal URLs always share one key and
        // one DownloadInfo.
        int hash = url.hashCode();
        return String.valueOf(hash);
    }

    public static String getKeyByInfo(DownloadInfo info) {
        // Null info maps to the empty key.
        return info != null ? generateKey(info.getUrl()) : "";
    }

    public static String getKeyByInfo(NCGGameInfo gameInfo) {
        return gameInfo != null ? generateKey(gameInfo.getUrl()) : "";
    }

    public static String getDownloadMetaPath(NCGGameInfo gameInfo) {
        if (gameInfo == null) {
            return null;
        }

        return getDestFilePath(gameInfo) + META;
    }

    /**
     * 获得本地文件的下载进度
     */
    public static float getLocalFileDownloadProgress(NCGGameInfo gameInfo) {
        String filePath = FileDownloadHelper.getDestFilePath(gameInfo);
        String metaPath = FileDownloadHelper.getDownloadMetaPath(gameInfo);

        File game = new File(filePath);
        File meta = new File(metaPath);
        float progress = 0;

        // A finished APK counts as 100 whatever the meta file holds; otherwise the meta file's
        // byte count is divided by the game's file size, e.g. 50,000 of 200,000 bytes gives 25.0.
        if (game.exists()) {
            progress = 100;
        } else {
            if (meta.exists()) {
                long downloadedLen = readDownloadFileSizeFromMetaFile(meta);
                progress = downloadedLen * 100f / gameInfo.getFileSize();
            } else {
                progress = 0;
            }
        }
        return progress;
    }

    /**
     * 只是文件的metadata数据，没有实际有效数据
     *
     * @param metaFile
     * @return 已下载的字节数
     */
    public static long readDownloadFileSizeFromMetaFile(File metaFile) {
        NCGLog.d("read meta file");
        byte[] metaData = FileIOUtil.readFile2BytesByChannel(metaFile);
        long downloadedLen = 0;
        if (metaData != null && metaData.length > 0) {
            ByteBuffer bufferMetaData = ByteBuffer.wrap(metaData);
            // 分段数量位于偏移 12 处
            bufferMetaData.position(12);
            int segmentCount = bufferMetaData.getInt();
            // Each Segment is built from the same buffer after the count, with a flag marking the
            // last one, and the downloaded lengths are summed; missing or empty meta data gives 0.
            for (int i = 0; i < segmentCount; ++i) {
                Segment segment = new Segment(metaFile, bufferMetaData, i == segmentCount - 1);
                downloadedLen += segment.getDownloadedLength();
            }
            bufferMetaData.clear();
        } else {
            NCGLog.d("read meta file failed");
        }
        return downloadedLen;
    }

}
