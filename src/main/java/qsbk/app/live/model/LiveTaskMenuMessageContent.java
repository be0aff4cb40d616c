package qsbk.app.live.model;

/**
 * r defaults to 0 (show the dot) when the key is missing from a present body.
 */
public class LiveTaskMenuMessageContent extends LiveCommonMessageContent {
    public String p; // 菜单图标类型
    public String d; // 悬浮提示语
    public int r; // 红点是否显示 0 显示，1 隐藏，2 不操作
    public long t; // 倒计时时间
}
