package qsbk.app.core.model;

public class LevelData {
	/**
	 * Level display data; c and z carry encoded strings in the formats noted on those lines.
	 */
	public String l;

	public String t;

	public String d;

	public String a;//url地址

	public String c;//格式 a=2,s=[[1777E0,1777E3,1777E6,1777E9]],l=[1777E0 1777E4 1777E7 1777E9]

	public String z;//[(5,E0C1FF)],5代表右下角位置

	public String zm;//0-不放大,1-缩放50%,2-缩放150%

	public String la;//图片资源,用于替换财富等级文字资源的webp

	public String ra;//图片资源,用于替换守护等级文字资源的webp

	public String r;//用于替换守护等级等级图标的url

	public String m;//粉丝勋章颜色
}
