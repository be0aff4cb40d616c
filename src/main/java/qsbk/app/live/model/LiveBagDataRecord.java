/*
 * A bag item record with four TYPE constants. type is transient, so Gson and Java serialization
 * skip it, and it stays TYPE_ENTER until code assigns another constant.
 */
package qsbk.app.live.model;

public class LiveBagDataRecord {
    public static final int TYPE_ENTER = 0;
    public static final int TYPE_COUPON = 1;
    public static final int TYPE_GIFT = 2;
    public static final int TYPE_NOBLE = 3;
    public boolean a;
    public long b;
    public String c;
    public int d;
    public long i;
    public String n;
    public String p;
    public String tp;
    public String s;
    public long e;//过期的时间点
    public int t;//使用的过期时间

    public transient int type = TYPE_ENTER;
}
