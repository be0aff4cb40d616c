/*
 * Outgoing request to grab a red envelope; the four-argument constructor fills the content with
 * the password and envelope id.
 */
package qsbk.app.live.model;

public class LiveRobRedEnvelopesMsg extends LiveMessageBase {
    public LiveRobRedEnvelopesMsgContent m;

    /**
     * The no-argument constructor leaves m null.
     */
    public LiveRobRedEnvelopesMsg() {
        super();
    }

    public LiveRobRedEnvelopesMsg(long id, int type, String password, long envelopeId) {
        super(id, type);
        this.m = new LiveRobRedEnvelopesMsgContent();
        this.m.p = password;
        this.m.i = envelopeId;
    }
}
