/*
 * Content holding only the id of the gift being given.
 */
package qsbk.app.live.model;

public class LiveFreeGiftAvailableMessageContent extends LiveCommonMessageContent {
    public long g; // 赠送的礼物id
}
