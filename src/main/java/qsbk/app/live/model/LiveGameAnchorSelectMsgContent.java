/*
 * Upstream content carrying the game id, round and chosen anchor position.
 */
package qsbk.app.live.model;

public class LiveGameAnchorSelectMsgContent extends LiveMessageContent{
    public long g; // 游戏id
    public long r; // 游戏场次
    public int p;  // 主播位置
}
