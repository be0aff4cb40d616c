/*
 * Balance content with five numeric fields: c, cn, g, n and p.
 */
package qsbk.app.live.model;

public class LiveBalanceMessageContent extends LiveCommonMessageContent {
    public long c;
    public long cn;
    public long g;
    public int n;
    public long p;
}
