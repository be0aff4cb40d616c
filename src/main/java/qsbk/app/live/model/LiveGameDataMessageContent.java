/*
 * Game content with ls and the two fields cr and cs added.
 */
package qsbk.app.live.model;

public class LiveGameDataMessageContent extends LiveGameMessageContent {
    public long ls; // 剩余时间
    public long cr;
    public long cs;
}
