/*
 * Callbacks the app implements to receive Agora RTC engine events: remote video decoded, channel
 * joined, users joining, leaving or muting video, stream publishing, camera readiness and network
 * quality.
 */
package qsbk.app.live.ui.mic;

/**
 * Agora流事件监听接口,当agora rtc sdk流事件发生变化时，应该通知到app用户层
 */

public interface MicAGEventHandler {
     void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

     void onJoinChannelSuccess(String channel, int uid, int elapsed);

     void onUserOffline(int uid, int reason);

     void onUserJoined(int uid, int elapsed);

     void onStreamPublished(String url, int error);

     void onCameraReady();

     void onNetworkQuality(int uid, int txQuality, int rxQuality);

     void onUserMuteVideo(int uid, boolean muted);
}
