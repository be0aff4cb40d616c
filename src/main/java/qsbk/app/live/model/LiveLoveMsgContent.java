/*
 * Holds the same l and t as LiveLoveMessageContent, without e.
 */
package qsbk.app.live.model;

public class LiveLoveMsgContent extends LiveMessageContent {
    public int l;
    public int t;
}
