/*
 * Gson fills the record list and string template map from either the long or the short JSON key.
 */
package qsbk.app.live.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class LiveMarketDataRecordResponse {
    @SerializedName(value = "items", alternate = "jse")
    public List<LiveMarketDataRecord> items;
    @SerializedName(value = "template", alternate = "t")
    public Map<String, String> template;
}
