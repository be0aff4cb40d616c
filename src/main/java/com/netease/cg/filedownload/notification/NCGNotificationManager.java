/*
 * Keeps one progress notification per download key and routes each download state change to it.
 * notifyStateChange must run on the main thread. Under a lock on the map it looks up or creates
 * the notifier, then calls the start, update, pause, complete, error or cancel method that matches
 * the state; CANCEL also drops the entry. The notifier class comes from the center config, falls
 * back to NCGNotificationProgressBar, and is made by reflection.
 */
package com.netease.cg.filedownload.notification;

import android.os.Looper;

import com.netease.cg.center.sdk.NCGCenter;
import com.netease.cg.filedownload.model.DownloadInfo;
import com.netease.cg.filedownload.model.GameDownLoadState;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 负责管理所有通知信息，目前通知状态只有游戏下载
 */
public class NCGNotificationManager {

    /**
     * Keyed by DownloadInfo.getKey(). WeakHashMap holds keys weakly, so an entry can vanish once
     * nothing else holds its key string; the next state change then builds a fresh notifier.
     */
    private final Map<String, NCGProgressNotifiable> mProgressBarMap = new WeakHashMap<>(); // weak reference

    private NCGNotificationManager() {

    }

    private static class SingletonHolder {
        // create instance in a thread safe, lazy way
        private static final NCGNotificationManager INSTANCE = new NCGNotificationManager();
    }

    public static NCGNotificationManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 对应的通知状态发生变化
     */
    public void notifyStateChange(DownloadInfo downloadInfo) {
        checkThread(); // must be called on the main thread
        if (downloadInfo == null) {
            return;
        }
        String downloadKey = downloadInfo.getKey();
        NCGProgressNotifiable progressBar;
        synchronized (mProgressBarMap) {
            progressBar = mProgressBarMap.get(downloadKey);
            // No notifier and a CANCEL state means nothing is on screen, so no notifier is built
            // just to cancel it.
            if (progressBar == null) {
                // if already removed cancel info
                if (downloadInfo.getDownLoadState() == GameDownLoadState.CANCEL) {
                    return;
                }

                // A null here means reflection failed, and this state change is skipped without
                // adding an entry.
                progressBar = createNotificationBar();
                if (progressBar == null) {
                    return;
                }
                mProgressBarMap.put(downloadKey, progressBar);
            }

            switch (downloadInfo.getDownLoadState()) {
                case PENDING: {
                    progressBar.notifyNotificationStart(downloadInfo);
                    break;
                }
                case DOWNLOADING: {
                    progressBar.notifyNotificationUpdate(downloadInfo);
                    break;
                }
                case PAUSE: {
                    progressBar.notifyNotificationPause(downloadInfo);
                    break;
                }
                case DOWNLOADED: {
                    progressBar.notifyNotificationComplete(downloadInfo);
                    break;
                }
                case FAILED: {
                    progressBar.notifyNotificationError(downloadInfo);
                    break;
                }
                case CANCEL: {
                    // The entry is removed before cancelling, so a later state for the same key
                    // builds a new notifier.
                    mProgressBarMap.remove(downloadKey);
                    progressBar.notifyNotificationCancel();
                    break;
                }
                default:
                    break;
            }
        }

    }

    /**
     * 创建通知状态，获取配置Class
     */
    private NCGProgressNotifiable createNotificationBar() {
        // A configured class that does not implement NCGProgressNotifiable throws
        // IllegalArgumentException. A class that cannot be instantiated or reached, such as an
        // abstract class or one without an accessible no-arg constructor, prints the error and
        // yields null.
        Class progressBar = NCGCenter.get().getConfig().getNotificationBarClass();
        if (progressBar == null) {
            progressBar = NCGNotificationProgressBar.class;
        }
        if (!NCGProgressNotifiable.class.isAssignableFrom(progressBar)) {
            throw new IllegalArgumentException("Notification not implement NCGProgressNotifiable class!");
        }
        try {
            return (NCGProgressNotifiable) progressBar.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void checkThread() {
        // Compares the current thread with the main looper's thread; any other thread throws
        // IllegalStateException.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("must run in UIThread");
        }
    }

}
