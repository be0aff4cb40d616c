/*
 * A message-base variant of the beauty signal with the same fields f and b, but no content getter.
 */
package qsbk.app.live.model;

public class LiveBeautyMsg extends LiveMessageBase {
    public LiveBeautyMsg() {}

    public LiveBeautyMsg(long userId, int msgType, String filterTex, boolean beautySkin) {
        super(userId, msgType);
        m = new LiveBeautyMsgContent();
        m.f = filterTex;
        m.b = beautySkin;
    }

    public LiveBeautyMsgContent m;
}
