/*
 * Holds the mining game's setup: the gold and silver mines, each with a round id and its items,
 * plus the shovel cost and free-use count for each mine, coin balances and image URLs.
 */
package qsbk.app.live.widget.game.mining;

import java.util.List;

public class MiningConfig {

    public class MineInfo {
        public String mine_tp;
        public long round_id;
        public List<MineItem> items;
    }

    public class MineItem {
        public int big;
        public int i;
        public String gi;
        /**
         * The adapter only lets an item be clicked while this is zero or below.
         */
        public long g;
        public int c;
        public String n;
    }

    public String big_url; // 大图
    public long coin; // 银币
    /**
     * Starts at -1, so a value the data never set stays apart from a real zero.
     */
    public long package_coin = -1; // 包裹银币
    public String my_url; // 我的图片
    public MineInfo g_mine_info; // 金矿
    public int g_cost; // 金铲消耗数目
    public int g_free_cnt; // 金铲免费次数
    public MineInfo s_mine_info; // 银矿
    public int s_cost; // 银铲消耗数目
    public int s_free_cnt; //银铲免费次数
    public int show_g; // 是否显示金矿
}
