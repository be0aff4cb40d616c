/*
 * Handler that turns download lifecycle calls into Messages queued on the given Looper, where the
 * supplied Callback receives them. Every message puts the event code in what and the DownloadInfo
 * in its data Bundle under "downloadInfo". Failure messages also carry a text under "message", and
 * progress messages carry a float under "progress". The calls can therefore come from worker
 * threads while handling runs on the looper's thread.
 */
package com.netease.cg.filedownload.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.cg.filedownload.model.DownloadInfo;

public class DownloadEventHandler extends Handler {

    public DownloadEventHandler(Looper looper, Callback callback) {
        super(looper, callback);
    }

    /**
     * 通知下载开始
     */
    public void notifyDownLoadStart(DownloadInfo downloadInfo) {
        sendMessage(createMessage(DownloadEvent.DOWNLOAD_START, downloadInfo));
    }


    /**
     * 通知下载暂停
     */
    public void notifyDownLoadPause(DownloadInfo downloadInfo) {
        sendMessage(createMessage(DownloadEvent.DOWNLOAD_PAUSE, downloadInfo));
    }

    /**
     * 通知下载成功
     */
    public void notifyDownLoadSuccess(DownloadInfo downloadInfo) {
        sendMessage(createMessage(DownloadEvent.DOWNLOAD_SUCCESS, downloadInfo));
    }


    /**
     * 下载失败或出错
     */
    public void notifyDownLoadFail(DownloadInfo downloadInfo, String msg) {
        sendMessage(createMessage(DownloadEvent.DOWNLOAD_FAIL, downloadInfo, msg));
    }

    /**
     * 通知下载进度变更
     */
    public void notifyDownLoadUpdate(DownloadInfo downloadInfo, float progress) {
        sendMessage(createMessage(DownloadEvent.DOWNLOAD_UPDATE, downloadInfo, progress));
    }


    /**
     * Message.obtain reuses pooled messages, and each gets a fresh Bundle; putSerializable
     * requires DownloadInfo to be Serializable.
     */
    private Message createMessage(int evt, DownloadInfo downloadInfo) {
        Message message = Message.obtain();
        message.what = evt;
        Bundle data = new Bundle();
        data.putSerializable("downloadInfo", downloadInfo);
        message.setData(data);
        return message;
    }

    /**
     * Same as the two-argument form, plus the failure text under "message", which the callback
     * reads with that key.
     */
    private Message createMessage(int evt, DownloadInfo downloadInfo, String msg) {
        Message message = Message.obtain();
        message.what = evt;

        Bundle data = new Bundle();
        data.putSerializable("downloadInfo", downloadInfo);
        data.putString("message", msg);
        message.setData(data);
        return message;
    }

    /**
     * Same layout with the progress value under "progress"; the parameter is the DownloadInfo
     * despite its name.
     */
    private Message createMessage(int evt, DownloadInfo key, float progress) {
        Message message = Message.obtain();
        message.what = evt;
        Bundle data = new Bundle();
        data.putSerializable("downloadInfo", key);
        data.putFloat("progress", progress);
        message.setData(data);
        return message;
    }

}
