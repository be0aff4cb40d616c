package qsbk.app.live.model;

public class LiveGameMVPData {
    public int r; // 排名
    public String n; // 昵称
    public long p; // 赢得的数量
}
