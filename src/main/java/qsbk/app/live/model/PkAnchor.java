/*
 * Plain data holder for one anchor in a PK match, with identity, room, mic seat, points, visitor
 * count, result and top gift senders.
 */
package qsbk.app.live.model;

import java.util.List;

/**
 * PK主播
 */
public class PkAnchor {

    public long AnchorId;
    public long AnchorSource;
    public String Name;
    public String Avatar;
    public String NewbieIcon;

    public long room_id;

    public int mic_id; //麦位：0左 1右

    /**
     * Following its comment, 5 points equal 500 coins.
     */
    public long point; // 一个点为100个金币
    public long visitor; // 游客数

    public long win_time;
    public int PKStatus; // PK结果： 1胜利，-1失败，0无结果
    public int CoolDown; // 是否已被邀请：1是，0否

    public List<LiveOnlineUser> gift_rank; //送礼物前三名
}
