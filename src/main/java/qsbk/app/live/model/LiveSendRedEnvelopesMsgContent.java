/*
 * Send payload: password p, envelope id ii, size s and coin c.
 */
package qsbk.app.live.model;

public class LiveSendRedEnvelopesMsgContent extends LiveMessageContent {
    public String p;
    public long ii;
    public long s;
    public long c;
}
