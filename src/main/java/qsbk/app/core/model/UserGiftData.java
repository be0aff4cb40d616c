package qsbk.app.core.model;

import java.io.Serializable;

/**
 * Serializable record of one gift's count, name, id and cover image.
 */
public class UserGiftData implements Serializable{
    // 礼物数量
    public int cnt;
    // 礼物名字
    public String gift_name;
    // 礼物id
    public int gift_id;
    // 礼物封面图
    public String ig;
}
