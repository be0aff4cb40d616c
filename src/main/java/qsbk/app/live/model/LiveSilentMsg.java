/*
 * Outgoing mute message; the constructor hands id and uid to LiveMessage and stores s and t in a
 * new content object.
 */
package qsbk.app.live.model;

public class LiveSilentMsg extends LiveMessage {
    public LiveSilentMsgContent m;

    public LiveSilentMsg() {
        super();
    }

    public LiveSilentMsg(long id, int uid, long s, long t) {
        super(id, uid);
        this.m = new LiveSilentMsgContent();
        this.m.t = t;
        this.m.s = s;
    }

}
