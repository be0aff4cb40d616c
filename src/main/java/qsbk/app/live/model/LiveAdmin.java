/*
 * A plain record of a room administrator, with terse single-letter fields plus p_id and s_id.
 */
package qsbk.app.live.model;

public class LiveAdmin {
    /**
     * 用户在哪个房间成为的房管
     */
    public long p_id;
    public String i;
    public String n;
    public String a;

    public long s;
    /**
     * 用户上次活跃的时间点
     */
    public int la;
    /**
     * 铂金，红心称号
     */
    public int l;
    public long s_id;
}
