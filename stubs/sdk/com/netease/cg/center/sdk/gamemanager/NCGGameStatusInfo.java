// Stand-in for the NetEase game-centre SDK's local game status value.
package com.netease.cg.center.sdk.gamemanager;

public class NCGGameStatusInfo {

    public enum GameStatus {
        GameInstalledStatus(0),
        GameUnInstalledStatus(1),
        GameDownloadedStatus(2),
        GameDownloadPauseStatus(3),
        GameDownloadingStatus(4),
        GameDownloadFailedStatus(5);

        private final int mCode;

        GameStatus(int code) {
            mCode = code;
        }

        public int getCode() {
            return mCode;
        }
    }

    private final String mPackageName;
    private GameStatus mStatus = GameStatus.GameUnInstalledStatus;
    private float mProgress;

    public NCGGameStatusInfo(String packageName) {
        mPackageName = packageName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public GameStatus getStatus() {
        return mStatus;
    }

    public void setStatus(GameStatus status) {
        mStatus = status;
    }

    public float getProgress() {
        return mProgress;
    }

    public void setProgress(float progress) {
        mProgress = progress;
    }
}
