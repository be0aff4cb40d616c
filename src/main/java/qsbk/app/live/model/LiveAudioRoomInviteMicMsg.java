/*
 * Outgoing message type 212 from the current user. It names the invited user by id and source and
 * copies the invite value unchanged.
 */
package qsbk.app.live.model;

import qsbk.app.core.utils.AppUtils;

public class LiveAudioRoomInviteMicMsg extends LiveMessageBase {
    public LiveAudioRoomInviteMicMsgContent m;

    public LiveAudioRoomInviteMicMsg(long userId, long user_source, int invite) {
        super(AppUtils.getInstance().getUserInfoProvider().getUserId(), 212);
        m = new LiveAudioRoomInviteMicMsgContent();
        m.invite = invite;
        m.user_id = userId;
        m.user_source = user_source;
    }
}
