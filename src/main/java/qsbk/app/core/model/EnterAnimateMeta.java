package qsbk.app.core.model;

/**
 * 进入动画数据结构
 */

public class EnterAnimateMeta {
    /**
     * Positions are fractions of the canvas, not pixels.
     */
    public int index; // 头像的位置序号。从最左边用户头像为0，依次往右递增1。
    public float l; // 头像距离左边位置，范围是0~1。例如: 0表示头像在最左边，1表示头像在最右边；
    public float t; // 距离顶部的位置 ，范围是0~1。例如: 0.5表示头像在中间，头像顶部与顶边对齐则为0 ，头像底部与底边对齐则为1。
    public float alpha; // 头像透明度，范围是0~1；
    /**
     * Parsed as two numbers split by a comma.
     */
    public String rect; // 遮罩矩形的尺寸参数，格式"width,height"，例如: "112,48"；
}
