/*
 * Started service that acts on a tapped download entry: it reads a serialized DownloadInfo from
 * the intent and, depending on its state, installs the finished APK, pauses an active download, or
 * resumes a paused or failed one through DownloadTaskManager. Each tap first passes a debounce.
 * The debounce keeps the last game id and tap time, and it drops a repeat tap on the same game
 * that arrives within 1.5 seconds.
 */
package com.netease.cg.filedownload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.cg.filedownload.model.DownloadInfo;
import com.netease.cg.filedownload.model.GameDownLoadState;
import com.netease.cg.filedownload.notification.NCGNotificationManager;
import com.netease.cg.filedownload.utils.InstallUtil;

import java.io.File;

public class NCGGameDownloadService extends Service {


    /**
     * Extra key under which callers must put the DownloadInfo; handleIntent ignores intents
     * without it.
     */
    public static final String DOWNLOAD_INFO = "downloadInfo";
    private String mLastGame;
    private long mLastUpdateTime;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VdsAgent.onServiceStartCommand(this, intent, flags, startId);
        int onStartCommand = super.onStartCommand(intent, flags, startId);
        handleIntent(intent);
        return onStartCommand;
    }

    void handleIntent(Intent intent) {

        if (intent == null) {
            return;
        }
        DownloadInfo downloadInfo = (DownloadInfo) intent.getSerializableExtra(DOWNLOAD_INFO);
        if (downloadInfo == null) {
            return;
        }
        if (checkClickFreq(downloadInfo)) {
            return;
        }
        if (downloadInfo.isDownloadFinish()) {
            installApk(downloadInfo);
        } else if (downloadInfo.isDownloadPendingOrWorking()) {
            getDownloader().pauseDownload(downloadInfo.getKey());
        } else if (downloadInfo.isDownloadPause() || downloadInfo.isDownloadError()) {
            getDownloader().startDownload(downloadInfo.getKey());
        }
    }

    /**
     * Returns true when this tap repeats the previous game within 1500 ms. The record is
     * overwritten even for dropped taps, so taps at t, t+1.2 s and t+2.4 s on one game drop both
     * later taps. The time starts at 0, so the first tap always passes.
     */
    private boolean checkClickFreq(DownloadInfo downloadInfo) {
        long lastUpdateTime = mLastUpdateTime;
        String lastGame = mLastGame;
        mLastGame = downloadInfo.getGameId();
        mLastUpdateTime = System.currentTimeMillis();

        boolean quickClick = mLastUpdateTime - lastUpdateTime < 1500 && TextUtils
            .equals(mLastGame, lastGame);
        if (quickClick) {
            Toast toast = Toast.makeText(this, "不要点击太快哦！", Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
        }
        return quickClick;
    }

    private void installApk(DownloadInfo downloadInfo) {
        try {
            InstallUtil.installApk(this, new File(downloadInfo.getDownloadTargetPath()));
            InstallUtil.collapseStatusBar(getApplicationContext());
            // After the installer is launched, the entry is marked CANCEL and its notification
            // refreshed. An exception from the install call is only printed and leaves the state
            // as it was.
            downloadInfo.setDownLoadState(GameDownLoadState.CANCEL);
            NCGNotificationManager.getInstance().notifyStateChange(downloadInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    protected DownloadTaskManager getDownloader() {
        return DownloadTaskManager.getInstance();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }
}
