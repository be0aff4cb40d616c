/*
 * Groups gift data, gift ids, a string-to-string button map and an explanation string.
 */
package qsbk.app.core.model;

import java.util.List;
import java.util.Map;

public class GameConfig {
    public List<GiftData> giftDatas;
    public List<Long> gifts;
    public Map<String, String> buttons;
    public String explain_str;
}
