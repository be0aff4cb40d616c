package qsbk.app.core.model;

/**
 * 粉丝团装饰的格式。
 */

public class LiveDecoration {
    /**
     * Colours and texts used for fan club cards and avatar frames.
     */
    public String t; // 普通粉丝的文案
    public String ucc; // 卡片的"进入直播间"的背景色。
    public String nc; // 粉丝卡片上的用户名字的颜色
    public String a_bg; // 头像底板的颜色
    public String ftc; // 头像框下面的文字颜色
    public String fbc; // 头像框的颜色
    public String a_fg; // 灵魂伴侣的大头像外层框
    public String b_bg; // 灵魂伴侣进入直播间的条幅底色
}
