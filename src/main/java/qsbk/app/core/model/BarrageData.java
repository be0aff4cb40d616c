package qsbk.app.core.model;

/**
 * 弹幕数据。
 */

public class BarrageData {
    /**
     * Meaning of this field is not described; kept as received.
     */
    public long p;
    public int s;// 弹幕的样式 0 普通弹幕 1 avatar的挂件 2 边框上顶头像 3 边框下从头像发射（真爱气泡）  5  气泡
    public String t;// 弹幕过程中飘过的文本
    public String n;// 特指发这条弹幕的人的昵称 （带逗号）
    public String c;// 字体的颜色
    public String h;// 高亮部分的字
    public String b;// 气泡的资源地址
    public String e;// 特效的资源地址
}
