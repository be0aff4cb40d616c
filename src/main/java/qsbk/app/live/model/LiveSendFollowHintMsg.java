/*
 * Outgoing follow-hint message; the three-argument constructor hands id and type to the base and
 * stores the hint type in the content.
 */
package qsbk.app.live.model;

public class LiveSendFollowHintMsg extends LiveMessageBase {
    public LiveSendFollowHintMsgContent m;

    public LiveSendFollowHintMsg() {
        super();
    }

    public LiveSendFollowHintMsg(long id, int type, int hintType) {
        super(id, type);
        this.m = new LiveSendFollowHintMsgContent();
        this.m.t = hintType;
    }

}
