/*
 * Supplies the game-center SDK's download settings: games are saved to a "download" folder under a
 * directory named after the app's package in external storage, notifications use NCGNotifiable,
 * and the maximum parallel task count is three.
 */
package qsbk.app.business.game.ncg;

import android.os.Environment;

import com.netease.cg.center.sdk.GlobalInfo;
import com.netease.cg.center.sdk.config.NCGDownLoadConfig;

import java.io.File;

public class GameDownloadConfig implements NCGDownLoadConfig {
    @Override
    public String getGameStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + GlobalInfo.getApp().getPackageName() + File.separator + "download";
    }

    @Override
    public Class getNotificationBarClass() {
        return NCGNotifiable.class;
    }

    @Override
    public String getFileProviderAuthority() {
        return "qsbk.app.filedownload.fileprovider";
    }

    @Override
    public int getMaxParallelTask() {
        return 3;
    }
}
