package com.netease.cg.filedownload.model;

/**
 * game download process state
 */
public enum GameDownLoadState {
    /**
     * init
     */
    INIT,
    /**
     * task added, waiting to start
     */
    PENDING,
    /**
     * downloading
     */
    DOWNLOADING,
    /**
     * download success
     */
    DOWNLOADED,
    /**
     * download paused
     */
    PAUSE,
    /**
     * download failed
     */
    FAILED,
    /**
     * download canceled
     */
    CANCEL
}
