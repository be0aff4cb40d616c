/*
 * Common content with three int fields added: l, t and e.
 */
package qsbk.app.live.model;

public class LiveLoveMessageContent extends LiveCommonMessageContent {
    public int l; // 数量
    public int t; // 颜色
    public int e; // 特效
}
