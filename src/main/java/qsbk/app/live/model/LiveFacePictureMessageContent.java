/*
 * Bundle fields of a face picture message; tp 2 marks a punishment picture.
 */
package qsbk.app.live.model;

public final class LiveFacePictureMessageContent extends LiveCommonMessageContent {

    public long t;
    public String name;
    public int sid;
    public String dwn;

    public String md5;
    /**
     * 图片类型，2 表示是惩罚图片
     */
    public int tp;

}
