package qsbk.app.live.model;

public class LiveGameBetMsgContent extends LiveMessageContent {
    public long g; // 游戏id
    public long r; // 局id
    public long ri; // 角色id
    public long c; // 下注数量
    public int d; // 1 使用包裹银币
}
