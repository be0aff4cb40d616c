/*
 * Content holding only the id of the gift box to open.
 */
package qsbk.app.live.model;

public class LiveBigGiftBoxOpenMessageContent extends LiveMessageContent {
    public long i; // 宝箱id
}
