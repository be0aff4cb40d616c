/*
 * Adds barrage id t and price p to outgoing comment content.
 */
package qsbk.app.live.model;

public class LiveBarrageMsgContent extends LiveCommentMsgContent {

    public String t;//弹幕ID
    public long p;//价格
}
