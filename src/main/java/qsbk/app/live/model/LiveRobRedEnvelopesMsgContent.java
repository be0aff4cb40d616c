/*
 * Grab request payload: password p and envelope id i, set by LiveRobRedEnvelopesMsg.
 */
package qsbk.app.live.model;

public class LiveRobRedEnvelopesMsgContent extends LiveMessageContent {
    public String p;
    public long i;
}
