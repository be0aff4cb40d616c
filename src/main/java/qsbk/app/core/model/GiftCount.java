/*
 * Pairs a gift id with a send count. Gson accepts either the full keys or the short keys g and c.
 */
package qsbk.app.core.model;

import com.google.gson.annotations.SerializedName;

public class GiftCount {

    /**
     * 礼物id
     */
    @SerializedName(value = "giftId", alternate = "g")
    public long giftId;

    /**
     * 赠送数量
     */
    @SerializedName(value = "count", alternate = "c")
    public int count;
}
