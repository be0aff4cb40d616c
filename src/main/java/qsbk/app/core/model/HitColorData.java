/*
 * Pairs a combo count threshold with the name colour used from that count onward.
 */
package qsbk.app.core.model;

/**
 * 礼物连击的名字颜色。
 */

public class HitColorData {

    public String color; // 是颜色的string，如果是空字符串就要走原来的衰减
    public int count; // 表示这个装饰从什么数开始

    public HitColorData(int count, String color) {
        this.count = count;
        this.color = color;
    }
}
