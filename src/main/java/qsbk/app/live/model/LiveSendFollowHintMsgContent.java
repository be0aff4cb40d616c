/*
 * Follow-hint payload that holds only the hint type t.
 */
package qsbk.app.live.model;

public class LiveSendFollowHintMsgContent extends LiveMessageContent {
    public int t;
}
