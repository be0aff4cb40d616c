/*
 * Picks which player to build from a static type flag, EXO (0) by default or FFMPEG (1), and lets
 * that flag be switched while the app runs.
 */
package qsbk.app.business.media.common;

import qsbk.app.business.media.video.SimpleQBVideoPlayer;
import qsbk.app.business.media.video.exo.QBExoPlayer;
import qsbk.app.utils.SharePreferenceUtils;

public class QBPlayerFactory {
    public static final String TAG = QBPlayerFactory.class.getSimpleName();
    private static int mPlayerType = QBPlayerFactory.EXO;
    public static final int FFMPEG = 1;
    public static final int EXO = 0;

    public static QBBasePlayer createPlayer() {
        if (getCurrentPlayerType() == FFMPEG) {
            return new SimpleQBVideoPlayer();
        }
        // exo 现为默认播放器
        return new QBExoPlayer();
    }

    public static int getCurrentPlayerType() {
        return mPlayerType;
    }

    /**
     * Switching rebuilds the manager's shared player at once, so the new core takes effect right
     * away. Any value other than FFMPEG gives the exo player.
     */
    public static void setCurrentPlayerType(int playerType) {
        mPlayerType = playerType;
        QBPlayerManager.getInstance().reCreatePlayer();
        SharePreferenceUtils.setSharePreferencesValue("player_core_setting", true);
    }
}
