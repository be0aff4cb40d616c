/*
 * Describes one noble tier, with its decoration fields and an optional NoblePrice. Tiers sort by
 * level, and the price getters stay usable when price is missing.
 */
package qsbk.app.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * 贵族信息
 */

public class NobleData implements Serializable, Comparable<NobleData> {
    public long level;
    public String medal;
    public String name;
    public String logo;
    public String card_border;   // 用户卡片顶部装饰
    public String avatar_border; // 头像及昵称装饰
    public String chat_border;   // 聊天文字气泡
    public List<String> chat_background; // 高级贵族特权的背景渐变色
    public boolean hide; // 是否隐藏贵族
    public NoblePrice price;

    @Override
    public int compareTo(NobleData another) {
        // Orders tiers by level difference cast to int; for example, level 5 against 3 gives 2, so
        // sorting puts lower levels first.
        return (int) (level - another.level);
    }

    /**
     * When price is null, this gives 0, and the present getters give an empty string.
     */
    public int getFirstPrice() {
        return price != null ? price.first : 0;
    }

    public String getFirstPresent() {
        return price != null ? price.first_present : "";
    }

    public int getRenewPrice() {
        return price != null ? price.renew : 0;
    }

    public String getRenewPresent() {
        return price != null ? price.renew_present : "";
    }
}
