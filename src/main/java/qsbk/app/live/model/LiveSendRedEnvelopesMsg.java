/*
 * Outgoing message announcing a sent red envelope, copying the password plus the envelope's id,
 * coin and size into its content.
 */
package qsbk.app.live.model;

import qsbk.app.core.model.RedEnvelopes;

public class LiveSendRedEnvelopesMsg extends LiveMessageBase {
    public LiveSendRedEnvelopesMsgContent m;

    public LiveSendRedEnvelopesMsg() {
        super();
    }

    /**
     * redEnvelopes must be non-null, since its fields are read directly.
     */
    public LiveSendRedEnvelopesMsg(long id, int type, String password, RedEnvelopes redEnvelopes) {
        super(id, type);
        this.m = new LiveSendRedEnvelopesMsgContent();
        this.m.p = password;
        this.m.ii = redEnvelopes.id;
        this.m.c = redEnvelopes.coin;
        this.m.s = redEnvelopes.size;
    }

}
