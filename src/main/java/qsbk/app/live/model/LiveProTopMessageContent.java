/*
 * Message content with one string field d and one int field r.
 */
package qsbk.app.live.model;

public class LiveProTopMessageContent extends LiveCommonMessageContent {
    public String d;
    public int r;
}
