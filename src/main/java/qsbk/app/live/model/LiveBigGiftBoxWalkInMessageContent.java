/*
 * Parsed content of the walk-in message; fields with JsonProperty read short JSON keys, and the
 * rest are read under their own names.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 全站宝箱流浪到房间的消息内容
 */

public class LiveBigGiftBoxWalkInMessageContent extends LiveCommonMessageContent {
    @JsonProperty("i")
    public long id;

    @JsonProperty("c")
    public long anchorId;

    /**
     * Keeps 2 when the JSON has no cs key.
     */
    @JsonProperty("cs")
    public long anchorOrigin = 2;

    @JsonProperty("d")
    public String desc;

    /**
     * Kept when stc is absent; getBackgroundStrokeColor parses it into a colour int.
     */
    @JsonProperty("stc")
    public String strokeColor = "#00000000";

    @JsonProperty("stw")
    public int strokeWidth = 0;

    public String sc; // 背景渐变起始色
    public String ec; // 背景渐变结束色
    public String wu; // 网页地址
    public String hw; // 宽高比，格式为 "宽:高"
    public String t;  // 标题
    public String h;  // 提示文案
    public String p;  // 礼物图标

    @JsonProperty("g")
    public int tag; // redirectType, 0是直播间，1是语音直播间
}
