/*
 * Outgoing comment message; the full constructor stores the text and, when a user is given, that
 * user's original id and its origin.
 */
package qsbk.app.live.model;

import qsbk.app.core.model.User;

public class LiveCommentMsg extends LiveMessage {
    public LiveCommentMsgContent m;

    public LiveCommentMsg(){

    }

    public LiveCommentMsg(long me, int action, String comment, User u){
        super(me, action);

        m = new LiveCommentMsgContent();
        m.c = comment;
        if (u != null) {
            m.a = u.getOriginId();
            m.o = u.getOrigin();
        }
    }
}
