package qsbk.app.live.ui.guard;

import java.io.Serializable;

// Field names are the JSON keys of the server response.
public class GuardRankData implements Serializable {

    // bonus
    public long b;
    public int l;

    public long s;
    // 用户头像
    public String a;
    // 排行榜
    public int r;
    // 金币数
    public long p;
    // 昵称
    public String n;

    public int il;

    public int iy;

    public int ig;

    public int nj;

    public int la;
}
