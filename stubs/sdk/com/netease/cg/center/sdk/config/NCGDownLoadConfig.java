// Stand-in for the NetEase game-centre SDK's download settings, implemented by the app.
package com.netease.cg.center.sdk.config;

public interface NCGDownLoadConfig {
    String getGameStoragePath();

    Class getNotificationBarClass();

    String getFileProviderAuthority();

    int getMaxParallelTask();
}
