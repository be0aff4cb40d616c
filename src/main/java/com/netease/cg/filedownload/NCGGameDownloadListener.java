package com.netease.cg.filedownload;

import com.netease.cg.center.sdk.gamemanager.NCGGameInfo;

/**
 * 游戏下载监听器
 */
public interface NCGGameDownloadListener {

    /**
     * 游戏开始下载
     * 
     * @param gameInfo
     * @param progress
     */
    void onStartDownload(NCGGameInfo gameInfo, float progress);

    /**
     * 游戏下载成功
     * 
     * @param gameInfo
     */
    void onSuccess(NCGGameInfo gameInfo);

    /**
     * 游戏下载失败
     * 
     * @param gameInfo
     * @param message
     *            失败原因
     */
    void onFailed(NCGGameInfo gameInfo, String message);

    /**
     * 游戏下载暂停
     * 
     * @param gameInfo
     */
    void onPause(NCGGameInfo gameInfo);

    /**
     * 游戏下载进度
     * 
     * @param gameInfo
     * @param progress
     */
    void onProgress(NCGGameInfo gameInfo, float progress);

}
