/*
 * Outcome of one mining draw: the item dug out, coin balances and the remaining free shovel uses.
 */
package qsbk.app.live.widget.game.mining;

public class MiningDrawResult {
    public MiningConfig.MineItem draw_item;
    public long coin;
    public long package_coin = -1;
    public int g_free_cnt; // 金铲免费数目
    public int s_free_cnt; // 银铲免费数目
}
