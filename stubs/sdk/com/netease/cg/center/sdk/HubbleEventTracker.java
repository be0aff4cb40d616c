// Stand-in for the NetEase game-centre SDK's analytics tracker: records nothing.
package com.netease.cg.center.sdk;

public class HubbleEventTracker {
    private static final HubbleEventTracker sInstance = new HubbleEventTracker();

    public static HubbleEventTracker getInstance() {
        return sInstance;
    }

    public void trackEvent(String event, String gameId, String gameName) {
    }

    public void setUserId(String userId) {
    }
}
