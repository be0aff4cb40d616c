/*
 * Activity content that adds string e and integer t to the common content.
 */
package qsbk.app.live.model;

/**
 * 活动
 */
public class LiveActivityMessageContent extends LiveCommonMessageContent {

    public String e;
    public int t;//消息的过期时间
}
