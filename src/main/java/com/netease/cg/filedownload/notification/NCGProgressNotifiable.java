/*
 * Callbacks that NCGNotificationManager makes on one download's notification, one method per
 * download state; implementations are built by reflection and need a no-argument constructor that
 * the manager can reach.
 */
package com.netease.cg.filedownload.notification;

import com.netease.cg.filedownload.model.DownloadInfo;

public interface NCGProgressNotifiable {

    void notifyNotificationStart(DownloadInfo downloadInfo);

    void notifyNotificationUpdate(DownloadInfo downloadInfo);
    void notifyNotificationError(DownloadInfo downloadInfo);
    void notifyNotificationPause(DownloadInfo downloadInfo);
    void notifyNotificationComplete(DownloadInfo downloadInfo);

    void notifyNotificationCancel();

}
