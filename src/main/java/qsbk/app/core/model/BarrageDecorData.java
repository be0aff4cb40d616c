package qsbk.app.core.model;

/**
 * 弹幕的装饰数据
 */

public class BarrageDecorData {

    /**
     * Decoration strings for one user's barrage, cards and chat.
     */
    public String cd; // 用户卡片里面的小描述
    public String c; // 用户昵称的颜色
    public String cu; // 封面地址。
    public String ce; // 挂件效果资源地址
    public String u; // 私信会话顶部的挂件
}
