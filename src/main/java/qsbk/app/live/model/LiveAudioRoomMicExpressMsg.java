/*
 * Outgoing message type 208 from the current user, carrying the chosen gift id in content field i.
 */
package qsbk.app.live.model;

import qsbk.app.core.utils.AppUtils;

public class LiveAudioRoomMicExpressMsg extends LiveMessageBase {
    public LiveAudioRoomMicExpressMsgContent m;

    public LiveAudioRoomMicExpressMsg(long giftId) {
        super(AppUtils.getInstance().getUserInfoProvider().getUserId(), 208);
        m = new LiveAudioRoomMicExpressMsgContent();
        m.i = giftId;
    }
}
