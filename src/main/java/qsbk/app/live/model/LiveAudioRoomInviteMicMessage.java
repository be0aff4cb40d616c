/*
 * A message wrapping mic invitation content in field m; it adds no getters.
 */
package qsbk.app.live.model;

public class LiveAudioRoomInviteMicMessage extends LiveMessage {
    public LiveAudioRoomInviteMicMessageContent m;
}
