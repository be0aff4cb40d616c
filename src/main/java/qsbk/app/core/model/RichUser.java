/*
 * Holds two strings under the short field names shown.
 */
package qsbk.app.core.model;

public class RichUser {
    public String i; // 头像
    public String s; // 自定义签名
}
