/*
 * Outgoing message type 205 from the current user. It carries a target user id and source, with
 * the set flag encoded as 1 for true and 0 for false.
 */
package qsbk.app.live.model;

import qsbk.app.core.utils.AppUtils;

public class LiveAudioRoomEmceeMicMsg extends LiveMessage {
    public LiveAudioRoomEmceeMicMsgContent m;

    public LiveAudioRoomEmceeMicMsg(boolean set, long userId, long userSource) {
        super(AppUtils.getInstance().getUserInfoProvider().getUserId(), 205);
        m = new LiveAudioRoomEmceeMicMsgContent();
        m.set = set ? 1 : 0;
        m.user_id = userId;
        m.user_source = userSource;
    }
}
