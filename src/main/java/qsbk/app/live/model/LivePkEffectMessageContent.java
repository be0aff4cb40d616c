package qsbk.app.live.model;

public class LivePkEffectMessageContent extends LiveCommonMessageContent{
    /**
     * Matches PK_EFFECT_FIRST_GIFT and PK_EFFECT_MVP.
     */
    public int s; //1-第一个有礼物的用户 2-mvp pk用户
    public long tr;//房间id
    public long d;//送礼物id
    public long o;//送礼物source
}
