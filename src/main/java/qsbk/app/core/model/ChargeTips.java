/*
 * Carries the text returned by the proxy top-up call and a redirect link.
 */
package qsbk.app.core.model;

import java.io.Serializable;

public class ChargeTips implements Serializable{
	public String res;//代充接口返回的文本
	public String redirect;//redirect 跳转链接地址
}
