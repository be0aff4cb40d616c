/*
 * Content for a free gift start, holding the gift id and its duration.
 */
package qsbk.app.live.model;

/**
 * 全站免费礼物开启消息内容
 */

public class LiveFreeGiftStartMessageContent extends LiveCommonMessageContent {
    public long g; // 赠送的礼物id
    public long d; // 礼物持续时间
}
