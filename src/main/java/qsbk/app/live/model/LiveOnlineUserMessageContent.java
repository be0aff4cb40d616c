/*
 * Content of the online-user message; r is returned by LiveOnlineUserMessage.getOnlineUsers.
 */
package qsbk.app.live.model;

import java.util.List;

public class LiveOnlineUserMessageContent extends LiveCommonMessageContent{
    public List<LiveOnlineUser> r;
}
