/*
 * Free gift content with a gift id, a count and a received flag that defaults to false.
 */
package qsbk.app.live.model;

public class LiveFreeGiftGetMessageContent extends LiveCommonMessageContent{
    public long g; // 礼物id
    public int n; // 赠送数量
    public boolean r = false; // 是否已领取
}
