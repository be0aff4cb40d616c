/*
 * Holds product data for a gift-address item: chat-area text, a corner value, a width string, the
 * product id i and entry-animation attributes, among other short fields.
 */
package qsbk.app.core.model;

/**
 * 礼品地址商品数据
 */

public class MarketData {
    public String m; // 聊天区域文本，格式如下：["Tab",{"t":"悄悄话红包Tab","c":"#E75A4B","g":"weixin"}]
    public String r; // 送出礼品后，显示在右上角的数字，如红包金额，话费面额等
    public String w; // 聊天区域宽度，如70%，25%等
    public long i; //商品Id
    public String ak;
    public String nk;
    public int s;
    public int as;
    public String tc;
    public String e;
    public String tp;
    public EnterAnimateAttr animate_attributes;
    public int y;
}
