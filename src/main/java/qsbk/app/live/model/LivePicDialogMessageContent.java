package qsbk.app.live.model;

/**
 * 图片弹窗类型消息
 */
public class LivePicDialogMessageContent extends LiveCommonMessageContent{
    /*** 背景图 */
    public String b;
    /*** 跳转类型 , WEB 表示网页*/
    public String rt;
    /*** 如果 rt 是 WEB，该字段表示跳转的H5地址 */
    public String ru;
    /*** 贵族等级 */
    public int nl;
}
