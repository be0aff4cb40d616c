/*
 * Notice data for the mining ticker: a server poll interval in seconds and separate recent-draw
 * records for gold and silver mines.
 */
package qsbk.app.live.widget.game.mining;

import java.util.List;

public class MiningNotice{

    public int itv_ts;// refresh interval in seconds
    public List<MiningRecord> g_records;
    public List<MiningRecord> s_records;

    public class MiningRecord {
        public String dt;
        public String un;
        public String ua;
        public String gn;
        public int gc;
        public long gid;
        public String img;
    }
}
