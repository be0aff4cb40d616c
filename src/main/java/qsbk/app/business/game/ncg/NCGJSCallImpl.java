/*
 * Handles requests that the SDK raises from game-center web pages. These cover starting and
 * pausing game downloads, installing a downloaded APK, opening an installed game, setting the page
 * title, opening URLs in a new NCGWebViewActivity, and reporting each game's install or download
 * status. It keeps the Context passed in, which onDestroy finishes and onSetPageTitle casts to an
 * Activity. Download and install calls use the SDK's global app context instead.
 */
package qsbk.app.business.game.ncg;

import android.app.Activity;
import android.content.Context;

import com.netease.cg.center.sdk.GlobalInfo;
import com.netease.cg.center.sdk.api.NCGCallback;
import com.netease.cg.center.sdk.gamemanager.NCGGameInfo;
import com.netease.cg.center.sdk.gamemanager.NCGGameStatusInfo;
import com.netease.cg.center.sdk.gamemanager.NCGJSCall;
import com.netease.cg.center.sdk.model.NCGShareContent;
import com.netease.cg.center.sdk.model.NCGShareResult;
import com.netease.cg.filedownload.DownloadTaskManager;
import com.netease.cg.filedownload.FileDownloadHelper;
import com.netease.cg.filedownload.utils.InstallUtil;

import java.io.File;

import qsbk.app.utils.ToastAndDialog;

public class NCGJSCallImpl implements NCGJSCall {

    private Context mContext;

    public NCGJSCallImpl(Context ncgWebViewActivity) {
        mContext = ncgWebViewActivity;
    }

    @Override
    public void onStartDownloadGame(NCGGameInfo ncgGameInfo) {
        ToastAndDialog.makeText(mContext, "开始下载 " + ncgGameInfo.getGameName()).show();
        // The toast uses the held context, while the download itself is started with the SDK's
        // application context.
        DownloadTaskManager.getInstance().startDownloadWithCheck(GlobalInfo.getApp(),ncgGameInfo);

    }

    @Override
    public void onPauseDownloadGame(NCGGameInfo ncgGameInfo) {
        DownloadTaskManager.getInstance().pauseDownload(ncgGameInfo);
        // Tip:暂停下载已经 onStartDownloadGame 启动的游戏下载任务
    }

    @Override
    public void onInstallGame(NCGGameInfo ncgGameInfo) {
        // Installation is skipped when the package is already present. Otherwise the APK is read
        // from the destination path that FileDownloadHelper derives for that game.
        if (InstallUtil.isAppInstalled(GlobalInfo.getApp(), ncgGameInfo.getPackageName())) {
            // nothing
        } else {
            File apkFile = new File(FileDownloadHelper.getDestFilePath(ncgGameInfo));
            InstallUtil.installApk(GlobalInfo.getApp(), apkFile);
        }

    }

    @Override
    public void onOpenGame(NCGGameInfo ncgGameInfo) {
        // Opens the game only when its package is installed; otherwise nothing happens.
        if (InstallUtil.isAppInstalled(GlobalInfo.getApp(), ncgGameInfo.getPackageName())) {
            InstallUtil.openApp(GlobalInfo.getApp(), ncgGameInfo.getPackageName());
        } else {
            // nothing
        }
    }

    @Override
    public void onDestroy() {
        if (mContext instanceof Activity) {
            ((Activity) mContext).finish();
        }
    }

    @Override
    public void onShare(NCGShareContent ncgShareContent, final NCGCallback<NCGShareResult> ncgCallback) {
        // Tip:分享暂未实现
    }

    @Override
    public void onSetPageTitle(String s) {
        ((Activity) mContext).setTitle(s);
    }

    @Override
    public boolean onOpenImages(String[] strings, int i) {
        return false;
    }

    @Override
    public boolean onOpenURL(String s) {
        // 在新的 NCGWebViewActivity 中打开 url
        NCGWebViewActivity.start(mContext, s);
        return true;
    }

    @Override
    public boolean onOpenVideo(String url, String title) {
        return false;
    }

    @Override
    public NCGGameStatusInfo onGetGameStatusInfo(NCGGameInfo ncgGameInfo) {
        // Tip:获取游戏的状态信息（安装/下载状态、下载进度）

        NCGGameStatusInfo nsi = new NCGGameStatusInfo(ncgGameInfo.getPackageName());
        // An installed game reports installed regardless of any download progress. Otherwise the
        // progress picks the status: 0 means not installed, exactly 100 means downloaded, and any
        // other value, e.g. 42.5, is reported as paused. The float comparisons are exact, so 99.99
        // still counts as paused.
        if (InstallUtil.isAppInstalled(mContext, ncgGameInfo.getPackageName())) {
            nsi.setStatus(NCGGameStatusInfo.GameStatus.GameInstalledStatus);
        } else {
            // The raw progress is set before the status is chosen, so the page receives it in
            // every branch that is not installed.
            float progress = FileDownloadHelper.getLocalFileDownloadProgress(ncgGameInfo);
            nsi.setProgress(progress);
            if (progress == 0) {
                nsi.setStatus(NCGGameStatusInfo.GameStatus.GameUnInstalledStatus);
            } else if (progress == 100) {
                nsi.setStatus(NCGGameStatusInfo.GameStatus.GameDownloadedStatus);
            } else {
                nsi.setStatus(NCGGameStatusInfo.GameStatus.GameDownloadPauseStatus);
            }
        }
        return nsi;
    }
}
