/*
 * Fields of a dial response mapped by Jackson to short JSON keys, covering the dial status, round,
 * text, both parties' ids and sources, mic ids and channel, names, avatars, push address, call and
 * alert types, heart beat status, duration, counts and vip values.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LiveDialResponseMessageContent extends LiveCommonMessageContent {
    /**
     * Holds the dial status that getDialStatus returns.
     */
    @JsonProperty("p")
    public int type;

    @JsonProperty("i")
    public long roundId;

    @JsonProperty("z")
    public String content;

    /**
     * userId and anchorId are longs, while the mic ids further down are ints.
     */
    @JsonProperty("a")
    public long userId;

    @JsonProperty("o")
    public long userSource;

    @JsonProperty("c")
    public long anchorId;

    @JsonProperty("s")
    public long anchorSource;

    @JsonProperty("vd")
    public int retweetUserVideo;
    /**
     * 主播id
     */
    @JsonProperty("m")
    public int micAnchorId;

    /**
     * 用户id
     */
    @JsonProperty("w")
    public int micUserId;

    /**
     * 观众头像
     */
    @JsonProperty("v")
    public String userAvatar;

    /**
     * 观众姓名
     */
    @JsonProperty("n")
    public String userName;

    /**
     * 主播姓名
     */
    @JsonProperty("e")
    public String anchorName;

    /**
     * 主播头像
     */
    @JsonProperty("r")
    public String anchorAvatar;

    /**
     * 推流地址
     */
    @JsonProperty("y")
    public String push;

    /**
     * callType is an int here but a long in the request content.
     */
    @JsonProperty("d")
    public int callType;

    @JsonProperty("b")
    public int alertType;

    /**
     * 心跳状态
     */
    @JsonProperty("j")
    public int status;

    /**
     * 通话时长
     */
    @JsonProperty("t")
    public long duration;

    /**
     * 优惠券总数
     */
    @JsonProperty("f")
    public long couponCount;

    /**
     * 观众送礼数
     */
    @JsonProperty("g")
    public long giftCount;

    /**
     * 连麦通道
     */
    @JsonProperty("l")
    public String micChannel;

    /**
     * 观众vip
     */
    @JsonProperty("vf")
    public int userVip;

    /**
     * 主播vip
     */
    @JsonProperty("vt")
    public int anchorVip;
}
