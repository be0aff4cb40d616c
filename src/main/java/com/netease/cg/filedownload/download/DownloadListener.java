/*
 * Callbacks for one download's lifecycle; onUpdate gets total bytes downloaded so far, onFail says
 * whether retrying makes sense.
 */
package com.netease.cg.filedownload.download;

import com.netease.cg.filedownload.model.DownloadInfo;

public interface DownloadListener {
    void onStart(DownloadInfo downloadInfo);

    void onPause(DownloadInfo downloadInfo);

    void onUpdate(DownloadInfo downloadInfo, long fileDownloadedLength);

    void onSuccess(DownloadInfo downloadInfo, boolean result);

    void onFail(DownloadInfo downloadInfo, Exception e, boolean allowRetry);
}
