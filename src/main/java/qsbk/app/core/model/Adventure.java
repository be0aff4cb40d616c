/*
 * Holds one recommended anchor entry, combining anchor details and room details in public fields
 * that are filled straight from data. Int flag fields are read through boolean helpers. Equality
 * and hashing look only at author, so two entries with different rooms but an equal author count
 * as the same.
 */
package qsbk.app.core.model;

import java.io.Serializable;

/**
 * 官方推荐主播,由主播和直播间的信息两部分组成
 */
public class Adventure implements Serializable {

    public static final int STATUS_OFFILINE = 0;  //不在线
    public static final int STATUS_ONLINE = 1;    //在线
    public static final int STATUS_ON_CALL = 2;       //通话中
    public static final int STATUS_ANCHOR_ON_CALL = 3;// 主播通话中

    public long room_id;
    public User author;        //主播基本信息

    public String content;   //主播信息或者通话标题

    public int score;   //匹配度

    //是否被挑选单独用来显示,0-不选,>0选
    public int pick;

    public long creator_id;

    public int is1v1;

    public int isnew;

    public int isfree;
    public int audio_price;//音频价格
    public String label;
    public int status;  //状态,见STATUS_*常量
    public int show_status;//0-不显示 1-显示

    public int source;//0-普通 1-热聊

    public int price;

    public String cover_url;//封面地址
    public int privilege;//1-开通芝麻铜 2-开通芝麻银 3-开通芝麻金
    public int privilege_on;//主播特权标志:1-主播支持视频 2-主播支持音频 3-主播视频音频都支持

    public String access;//直播实时效果
    public String default_reply;
    public String default_msg;

    public Adventure() {

    }

    public Adventure(long roomId) {
        this.room_id = roomId;
    }

    /**
     * True if any one of three flags is set. For example, is1v1=0, privilege=0 and privilege_on=2
     * still gives true.
     */
    public boolean is1v1Anchor() {
        return is1v1 == 1 || privilege > 0 || privilege_on > 0;
    }

    /**
     * Covers privilege_on 2 (audio only) and 3 (video and audio), so an anchor that supports both
     * also counts.
     */
    public boolean isAudioAnchor() {
        return privilege_on >= 2;
    }

    public boolean isAudioOnly() {
        return privilege_on == 2;
    }

    public boolean isVideoOnly() {
        return privilege_on == 1;
    }

    public boolean isNewAnchor() {
        return isnew == 1;
    }

    public boolean isFree() {
        return isfree == 1;
    }

    public boolean showStatus() {
        return show_status == 1;
    }

    /**
     * Both ON_CALL (2) and ANCHOR_ON_CALL (3) count as busy; OFFILINE (0) and ONLINE (1) do not.
     */
    public boolean isBusy() {
        return status == STATUS_ON_CALL || status == STATUS_ANCHOR_ON_CALL;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Adventure adventure = (Adventure) o;

        // Two entries whose author is null are equal; if only one of them has a null author, they
        // are not.
        return !(author != null ? !author.equals(adventure.author) : adventure.author != null);
    }

    @Override
    public int hashCode() {
        // Hashes on author alone, matching equals; a null author gives 0.
        return author != null ? author.hashCode() : 0;
    }
}
