/*
 * Wraps the online-user list message; getOnlineUsers returns the content's r list, or null when no
 * content arrived.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

public class LiveOnlineUserMessage extends LiveMessage{
    public LiveOnlineUserMessageContent m;

    @Override
    public LiveOnlineUserMessageContent getLiveMessageContent() {
        return m;
    }

    @JsonIgnore
    public List<LiveOnlineUser> getOnlineUsers(){
        return m != null ? m.r : null;
    }
}
