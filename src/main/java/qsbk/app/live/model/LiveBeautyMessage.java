/*
 * A filter signal message carrying the filter texture name and the skin-beauty flag in content m,
 * for a sender and type given by the caller.
 */
package qsbk.app.live.model;

/**
 * 滤镜信令
 */

public class LiveBeautyMessage extends LiveMessage {
    public LiveBeautyMessage() {}

    public LiveBeautyMessage(long userId, int msgType, String filterTex, boolean beautySkin) {
        super(userId, msgType);
        m = new LiveBeautyMessageContent();
        m.f = filterTex;
        m.b = beautySkin;
    }

    public LiveBeautyMessageContent m;

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return m;
    }
}
