/*
 * Message codes 992 to 998, derived from EVENT_SEED, carried in Message.what by
 * DownloadEventHandler.
 */
package com.netease.cg.filedownload.download;

public interface DownloadEvent {

    int EVENT_SEED = 999;

    int DOWNLOAD_PAUSE = EVENT_SEED - 7;
    int DOWNLOAD_FINISH = EVENT_SEED - 6;
    int DOWNLOAD_START = EVENT_SEED - 5;
    int DOWNLOAD_UPDATE = EVENT_SEED - 4;
    int DOWNLOAD_FAIL = EVENT_SEED - 2;
    int DOWNLOAD_SUCCESS = EVENT_SEED - 1;
}
