/*
 * Outgoing message type 206 from the current user that mutes or unmutes a seat, sending f as 1 for
 * mute and 0 otherwise.
 */
package qsbk.app.live.model;

import qsbk.app.core.utils.AppUtils;

public class LiveAudioRoomMicMuteMsg extends LiveMessageBase {
    public LiveAudioRoomMicMuteMsgContent m;

    public LiveAudioRoomMicMuteMsg(int pos,boolean isMute) {
        super(AppUtils.getInstance().getUserInfoProvider().getUserId(), 206);
        m = new LiveAudioRoomMicMuteMsgContent();
        m.i = pos;
        m.f = isMute ? 1 : 0;
    }
}
