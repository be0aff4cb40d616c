package qsbk.app.live.model;

public class LiveGlobalGiftMessageContent extends LiveCommonMessageContent {
    public long g; // 礼物id
    public int c; // 数量
    public String tn; // 收礼主播昵称
    public long r; // 直播间id
    public long ai; // 主播id
    public long ao; // 主播来源
}
