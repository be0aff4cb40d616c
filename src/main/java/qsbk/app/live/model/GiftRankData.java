/*
 * A serializable gift-rank entry with terse fields. The fixed serialVersionUID keeps
 * Java-serialized copies readable after compatible class changes.
 */
package qsbk.app.live.model;

import java.io.Serializable;

public class GiftRankData implements Serializable {
    private static final long serialVersionUID = 1064771070792860736L;
    public String n;
    public String a, d;
    public long c;
    public int r, u, l, fl;
    public long b;// 返利
    public long p;
    public boolean live;
    public int nj;//下一这个贵族称号
    public long s; //用户实际送出的礼物总数
    public int nl;
    public int la;//用户上次活跃的时间点
    public String t;
}
