/*
 * Describes one choice for how many of a gift to send. It holds a type (custom or all), the count
 * as a string, and a description. Gson accepts the short keys c and d.
 */
package qsbk.app.core.model;

import com.google.gson.annotations.SerializedName;

/**
 * 礼物赠送数量的详情
 */

public class GiftSendCount {

    /**
     * Named codes for the type field: 1 is a custom count and 2 is all.
     */
    public static final int TYPE_CUSTOM = 1;
    public static final int TYPE_ALL = 2;

    /**
     * 赠送数量的类型
     */
    public int type;

    /**
     * 对应的数量
     */
    @SerializedName(value = "count", alternate = "c")
    public String count;

    /**
     * 描述
     */
    @SerializedName(value = "desc", alternate = "d")
    public String desc;

    public GiftSendCount() {
    }

    public GiftSendCount(int type, String count, String desc) {
        this.type = type;
        this.count = count;
        this.desc = desc;
    }
}
