package qsbk.app.live.model;

public class LiveGiftMsgContent extends LiveMessageContent {
    public long g; // 礼物id
    public long c; // 数量
    public long o; // 收礼人来源
    public long r; // 收礼人id
    public int d; // 是否使用钻石
    public long a; // 一次性多个发送
    public int al; // 送给全部麦上用户
    public LiveGiftDoodle gf; // 涂鸦
}
