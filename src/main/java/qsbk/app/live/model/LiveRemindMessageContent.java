/*
 * Remind payload: kind flag t and text c, read by LiveRemindMessage.
 */
package qsbk.app.live.model;

public class LiveRemindMessageContent extends LiveCommonMessageContent {
    public int t;//1：需要实名，0不需要
    public String c;
}
