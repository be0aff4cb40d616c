/*
 * Site-wide gift box message whose content carries a list of boxes; the list accessors fold a
 * missing content, a null list and an empty list into null, so callers only need a null check.
 */
package qsbk.app.live.model;

import java.util.List;

/**
 * 壕气宝箱的全站消息
 */

public class LiveBigGiftBoxMessage extends LiveMessage {
    public LiveBigGiftBoxMessageContent m;

    /**
     * 返回所有的全站宝箱数据，没有数据时返回 null
     */
    public List<LiveBigGiftBox> getBigGiftBoxes() {
        if (m == null || m.items == null || m.items.isEmpty()) return null;
        return m.items;
    }

    /**
     * 获得全站宝箱中的第一个宝箱数据
     */
    public LiveBigGiftBox getFirstBigGiftBox() {
        List<LiveBigGiftBox> data = getBigGiftBoxes();
        if (data == null || data.isEmpty()) return null;
        return data.get(0);
    }

    public int getNum() {
        // Counts a missing or empty list as 0, matching the null that getBigGiftBoxes returns for
        // the same cases.
        return m == null || m.items == null ? 0 : m.items.size();
    }
}
