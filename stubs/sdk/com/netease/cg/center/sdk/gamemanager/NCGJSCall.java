// Stand-in for the NetEase game-centre SDK's page callbacks, implemented by the app.
package com.netease.cg.center.sdk.gamemanager;

import com.netease.cg.center.sdk.api.NCGCallback;
import com.netease.cg.center.sdk.model.NCGShareContent;
import com.netease.cg.center.sdk.model.NCGShareResult;

public interface NCGJSCall {
    void onSetPageTitle(String title);

    void onStartDownloadGame(NCGGameInfo gameInfo);

    void onPauseDownloadGame(NCGGameInfo gameInfo);

    void onInstallGame(NCGGameInfo gameInfo);

    void onOpenGame(NCGGameInfo gameInfo);

    void onShare(NCGShareContent shareContent, NCGCallback<NCGShareResult> callback);

    boolean onOpenURL(String url);

    boolean onOpenVideo(String url, String title);

    boolean onOpenImages(String[] urls, int current);

    void onDestroy();

    NCGGameStatusInfo onGetGameStatusInfo(NCGGameInfo gameInfo);
}
