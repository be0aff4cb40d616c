/*
 * Game content extended with the fields p, n, c and b besides t and i.
 */
package qsbk.app.live.model;

public class LiveGameMiningUpdateMessageContent extends LiveGameMessageContent {
    public long t; // 宝箱id
    public int i; // 位置
    public String p;
    public String n;
    public int c;
    public int b;
}
