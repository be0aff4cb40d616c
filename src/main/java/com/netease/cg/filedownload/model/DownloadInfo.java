/*
 * Describes one game download: it holds the game info, the final, temporary and metadata paths
 * derived from it, and the current state, progress and byte count. The static factory rejects game
 * info with no URL or a non-positive size. It then restores state from disk: an existing target
 * file means complete, an existing metadata file means partial progress, and otherwise the
 * download starts fresh. Download code updates state and progress through the setters, and the
 * boolean checks read the state back.
 */
package com.netease.cg.filedownload.model;

import android.text.TextUtils;

import com.netease.cg.center.sdk.gamemanager.NCGGameInfo;
import com.netease.cg.filedownload.DownloadTaskManager;
import com.netease.cg.filedownload.FileDownloadHelper;
import com.netease.cg.filedownload.download.DownloadListener;

import java.io.File;
import java.io.Serializable;

public class DownloadInfo implements Serializable {

    private final NCGGameInfo mGameInfo;
    private String mDownloadTargetPath;
    private String mDownloadTempPath;

    private String mDownMetaPath;

    /**
     * Marked transient, so the listener is dropped when this object is serialized. After
     * deserialization it reads back as null, and getListener then returns null.
     */
    private transient DownloadTaskManager.FileDownloadListener mListener;

    /**
     * Filled lazily on the first getKey call and kept from then on.
     */
    private String mKey;
    private float mProgress;
    private GameDownLoadState mDownLoadState = GameDownLoadState.INIT;
    private long mDownloadSize;

    public DownloadInfo(NCGGameInfo gameInfo, String downloadTargetPath, String downloadTempPath, String downMetaPath,
                        DownloadTaskManager.FileDownloadListener listener) {
        mGameInfo = gameInfo;
        mDownloadTargetPath = downloadTargetPath;
        mDownloadTempPath = downloadTempPath;
        mDownMetaPath = downMetaPath;
        mListener = listener;
    }

    /**
     * Returns null instead of an object when the URL is empty or the size is zero or negative, so
     * callers must check the result.
     */
    public static DownloadInfo create(NCGGameInfo gameInfo, DownloadTaskManager.FileDownloadListener listener) {
        if (TextUtils.isEmpty(gameInfo.getUrl()) || gameInfo.getFileSize() <= 0) {
            return null;
        }
        DownloadInfo info = new DownloadInfo(gameInfo, FileDownloadHelper.getDestFilePath(gameInfo), FileDownloadHelper.getTempFilePath(gameInfo), FileDownloadHelper.getDownloadMetaPath(gameInfo), listener);
        buildDownloadInfo(info);
        return info;
    }

    /**
     * The checks run in order: an existing target file wins over a metadata file. A completed
     * download is therefore reported as DOWNLOADED even if its metadata file still exists.
     */
    private static void buildDownloadInfo(DownloadInfo downloadInfo) {
        File file = new File(downloadInfo.getDownloadTargetPath());
        File metaFile = new File(downloadInfo.getDownMetaPath());
        if (file.exists()) {
            downloadInfo.setProgress(100);
            downloadInfo.setDownLoadState(GameDownLoadState.DOWNLOADED);
            downloadInfo.setDownloadSize(file.length());
        } else if (metaFile.exists()) {
            long downloadedLength = FileDownloadHelper.readDownloadFileSizeFromMetaFile(metaFile);
            // Truncated percentage of the full size. For example, 25 MB read from the metadata of
            // a 100 MB file gives 25, and 99.9 percent still shows 99. The divisor is positive
            // here because create rejects other sizes.
            int progress = (int) ((100f * downloadedLength) / downloadInfo.getFileSize());
            downloadInfo.setProgress(progress);
            // A partial download stays INIT rather than PAUSE, so isDownloadPause is false for it
            // until another state is set.
            downloadInfo.setDownLoadState(GameDownLoadState.INIT);
            downloadInfo.setDownloadSize(downloadedLength);
        } else {// file doesn't exist
            downloadInfo.setProgress(0);
            downloadInfo.setDownloadSize(0);
            downloadInfo.setDownLoadState(GameDownLoadState.INIT);
        }
    }

    /**
     * Computed from this object once and then reused, so later changes to the object do not change
     * the returned key.
     */
    public String getKey() {
        if (mKey == null) {
            mKey = FileDownloadHelper.getKeyByInfo(this);
        }
        return mKey;
    }

    public NCGGameInfo getGameInfo() {
        return mGameInfo;
    }

    public void setProgress(float progress) {
        mProgress = progress;
    }

    public String getGameName() {
        return mGameInfo.getGameName();
    }

    public String getGameId() {
        return mGameInfo.getGameId();
    }

    public DownloadListener getListener() {
        return mListener;
    }

    public String getDownMetaPath() {
        return mDownMetaPath;
    }

    public GameDownLoadState getDownLoadState() {
        return mDownLoadState;
    }

    public void setDownLoadState(GameDownLoadState downLoadState) {
        mDownLoadState = downLoadState;
    }

    public float getProgress() {
        return mProgress;
    }

    public long getDownloadSize() {
        return mDownloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        mDownloadSize = downloadSize;
    }

    public String getUrl() {
        return mGameInfo.getUrl();
    }

    public String getDownloadTargetPath() {
        return mDownloadTargetPath;
    }

    public String getDownloadTempPath() {
        return mDownloadTempPath;
    }

    public long getFileSize() {
        return mGameInfo.getFileSize();
    }

    public String getMd5() {
        return mGameInfo.getMd5();
    }

    /**
     * Applies the same URL and size rules as create, and also requires non-empty temp and target
     * paths.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(mGameInfo.getUrl()) && mGameInfo.getFileSize() > 0 &&
                !TextUtils.isEmpty(mDownloadTempPath) && !TextUtils.isEmpty(mDownloadTargetPath);
    }

    public boolean isDownloadPause() {
        return mDownLoadState == GameDownLoadState.PAUSE;
    }

    public boolean isDownloadError() {
        return mDownLoadState == GameDownLoadState.FAILED;
    }

    public boolean isDownloadFinish() {
        return mDownLoadState == GameDownLoadState.DOWNLOADED;
    }

    /**
     * True for both queued and running downloads, so callers can treat either as busy.
     */
    public boolean isDownloadPendingOrWorking() {
        return mDownLoadState == GameDownLoadState.PENDING || mDownLoadState == GameDownLoadState.DOWNLOADING;
    }
}
