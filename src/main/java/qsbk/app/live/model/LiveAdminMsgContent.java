/*
 * Base content with a target user's id and origin added.
 */
package qsbk.app.live.model;

public class LiveAdminMsgContent extends LiveMessageContent {
    public long t; // 用户id
    public long s; // 用户来源
}
