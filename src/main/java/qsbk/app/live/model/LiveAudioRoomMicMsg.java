/*
 * An outgoing mic message from the current user with a type chosen by the caller. The two-argument
 * form targets only a seat and sends user id and source as 0.
 */
package qsbk.app.live.model;

import qsbk.app.core.utils.AppUtils;

public class LiveAudioRoomMicMsg extends LiveMessageBase {
    public LiveAudioRoomMicMsgContent m;

    public LiveAudioRoomMicMsg(int msgType, int pos) {
        this(msgType,pos,0,0);
    }

    public LiveAudioRoomMicMsg(int msgType, int pos, long userId, long userSource) {
        super(AppUtils.getInstance().getUserInfoProvider().getUserId(), msgType);
        m = new LiveAudioRoomMicMsgContent();
        m.i = pos;
        m.u = userId;
        m.s = userSource;
    }
}
