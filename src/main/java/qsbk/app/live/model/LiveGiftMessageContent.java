package qsbk.app.live.model;

public class LiveGiftMessageContent extends LiveCommonMessageContent {
    public long g; // 礼物id
    public int c; // 数量
    public int cc; // 连击数
    public long t; // 收礼人id
    public String tn; // 收礼人昵称
    public int gs; // 1 群发
    public String sc; // 礼物展示文案
    public String gc; // 礼物描述
    public long lr; // 幸运奖励
    public LiveGiftDoodle gf;
}
