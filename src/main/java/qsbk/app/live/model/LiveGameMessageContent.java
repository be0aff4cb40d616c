package qsbk.app.live.model;

import java.util.List;

/**
 * Game message body. Which fields are set depends on the message type (round start, data, bet, result).
 */
public class LiveGameMessageContent extends LiveCommonMessageContent {
    public long g; // 游戏id
    public long r; // 局id
    public int s; // 游戏状态
    public long cd; // 倒计时秒数
    public List<GameRole> rb; // 各角色下注
    public List<BestBetResult> bb; // 最佳下注
    public long b; // 余额
    public long pc; // 包裹银币
    public long ri; // 角色id
    public long bt; // 角色下注总数
    public long wn; // 赢得数量
    public boolean w; // 是否赢
    public String ar; // 主播结果文案
}
