/*
 * A Gson response holding bag item lists and a template string map. Each annotated field accepts
 * either its readable key or its alternate short key when parsing, while noble matches only its
 * own field name.
 */
package qsbk.app.live.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class LiveBagDataRecordResponse {
    @SerializedName(value = "gifts", alternate = "giftdata")
    public List<LiveBagDataRecord> gifts;
    @SerializedName(value = "coupons", alternate = "chgcp")
    public List<LiveBagDataRecord> coupons;
    @SerializedName(value = "items", alternate = "ujse")
    public List<LiveBagDataRecord> items;
    public List<LiveBagDataRecord> noble;
    @SerializedName(value = "template", alternate = "t")
    public Map<String, String> template;
}
