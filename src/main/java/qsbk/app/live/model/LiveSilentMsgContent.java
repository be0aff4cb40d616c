package qsbk.app.live.model;

public class LiveSilentMsgContent extends LiveMessageContent {
    public long s; // 被禁言用户来源
    public long t; // 被禁言用户id
}
