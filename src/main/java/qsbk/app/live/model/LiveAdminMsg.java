/*
 * An outgoing admin message. The full constructor sets the sender and type, then puts time and
 * status into new content.
 */
package qsbk.app.live.model;

public class LiveAdminMsg extends LiveMessageBase {
    public LiveAdminMsg(){}
    public LiveAdminMsg(long userId, int type, long time, long status) {
        super(userId, type);
        m = new LiveAdminMsgContent();
        m.t = time;
        m.s = status;
    }

    public LiveAdminMsgContent m;
}
