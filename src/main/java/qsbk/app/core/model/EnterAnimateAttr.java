/*
 * Holds the entry-animation parameters returned with a product. These cover canvas size and
 * fullscreen flag, avatar size, one EnterAnimateMeta per avatar, and font sizes, colours, alphas
 * and positions for the name and welcome text.
 */
package qsbk.app.core.model;

import java.util.List;

/**
 * 商品返回的进场动画参数
 */

public class EnterAnimateAttr {
    public int canvas_full; // 画布是否全屏，0 不，1 是
    public int canvas_size_w; // 画布宽度
    public int canvas_size_h; // 画布高度
    public int avatar_size; // 头像尺寸
    public List<EnterAnimateMeta> animate_meta; // 动画参数数据

    public int font_size; // 用户昵称的字体尺寸，单位px
    public String font_color;// 用户昵称的颜色，16进制颜色值
    public int name_font_size; // 从动画头像右边起，显示欢迎用户加入的字体尺寸
    public String name_font_color;// 欢迎用户加入的字体颜色，16进制颜色值

    public float name_alpha; // 0~1
    public float text_alpha;
    public float text_left;
    public float text_top;
    public float avatar_top;
    public float avatar_left;
    public float avatar_alpha; // 0~1

}
