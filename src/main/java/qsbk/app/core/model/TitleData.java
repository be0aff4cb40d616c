package qsbk.app.core.model;

/**
 * Short field names are the JSON keys; renaming breaks parsing.
 */
public class TitleData {
    public String tn; // 称号名字
    public String tk; // 称号key
    public double tr; // 称号比例
    public String tp; // 称号图片
    public String p; // 前缀
}
