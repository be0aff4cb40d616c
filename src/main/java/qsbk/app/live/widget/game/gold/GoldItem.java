/*
 * Gson model for one entry in the gold item list, where each field accepts either its long JSON
 * key or a short alternate. Identity is the id alone, so a copy refreshed from the server matches
 * the item it replaces.
 */
package qsbk.app.live.widget.game.gold;

import com.google.gson.annotations.SerializedName;

public class GoldItem {
    @SerializedName(value = "id", alternate = "eid")
    public long id;

    public int type;

    @SerializedName(value = "title", alternate = "na")
    public String title;

    @SerializedName(value = "value", alternate = "bd")
    public long value;

    @SerializedName(value = "icon", alternate = "p")
    public String icon;

    @SerializedName(value = "price", alternate = "dc")
    public int price;

    @SerializedName(value = "total", alternate = "sr")
    public int total;

    @SerializedName(value = "progress", alternate = "rs")
    public int progress;

    @SerializedName(value = "status", alternate = "sta")
    public int status;

    @SerializedName(value = "join", alternate = "us")
    public int join;

    @SerializedName(value = "period", alternate = "rid")
    public String period;

    @SerializedName(value = "show_period", alternate = "sid")
    public String show_period;

    @SerializedName(value = "package_price", alternate = "zc")
    public int package_price;

    @SerializedName(value = "refId", alternate = "refid")
    public long refId;

    public boolean isJoinEnable() {
        // The item can be joined only when status is exactly 1.
        return status == 1;
    }

    public int getProgress() {
        // Returns total minus the "progress" field. For example, a total of 100 and a progress of
        // 30 give 70.
        return total - progress;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GoldItem item = (GoldItem) o;

        // Every field except id is ignored, which lets list lookups find the refreshed copy of an
        // item.
        return id == item.id;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does, so it stays consistent
        // with equals.
        return (int) (id ^ (id >>> 32));
    }
}
