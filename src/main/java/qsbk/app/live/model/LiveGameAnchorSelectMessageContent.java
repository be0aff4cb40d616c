/*
 * Adds an int anchor position to its game content base.
 */
package qsbk.app.live.model;

public class LiveGameAnchorSelectMessageContent extends LiveGameMessageContent{
    public int p;  // 主播位置
}
