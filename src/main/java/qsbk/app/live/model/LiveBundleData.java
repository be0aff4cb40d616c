/*
 * Plain data holder for a downloadable bundle with its id, name, image and download address
 * fields.
 */
package qsbk.app.live.model;

public class LiveBundleData {
    public String sid;
    public String name;
    public String img;
    public String dwn; // 下载地址
    public String m;
}
