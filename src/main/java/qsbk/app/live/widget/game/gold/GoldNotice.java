/*
 * Gson model for one winner notice shown in the ticker, with the same long-key or short-key
 * mapping. Identity is the id plus the period, so the same id in a later period counts as a new
 * notice. toString formats a localized line from name, value and title.
 */
package qsbk.app.live.widget.game.gold;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.live.R;

public class GoldNotice {
    @SerializedName(value = "id", alternate = "eid")
    public long id;

    @SerializedName(value = "name", alternate = "wn")
    public String name;

    public int type;

    @SerializedName(value = "join", alternate = "need")
    public int join;

    @SerializedName(value = "title", alternate = "na")
    public String title;

    @SerializedName(value = "source", alternate = "src")
    public long source;

    @SerializedName(value = "source_id", alternate = "wid")
    public long source_id;

    @SerializedName(value = "status", alternate = "isw")
    public boolean status;

    @SerializedName(value = "period", alternate = "rid")
    public String period;

    @SerializedName(value = "show_period", alternate = "sid")
    public String show_period;

    @SerializedName(value = "value", alternate = "bd")
    public long value;

    @Override
    public String toString() {
        // The format arguments are passed in the order name, value, title, which must match the
        // placeholders in game_gold_win_tips.
        return AppUtils.getString(R.string.game_gold_win_tips, name, value, title);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GoldNotice notice = (GoldNotice) o;

        if (id != notice.id) return false;
        // TextUtils.equals treats two null periods as equal, so notices that have no period match
        // on id alone.
        return TextUtils.equals(period, notice.period);

    }

    @Override
    public int hashCode() {
        int result = (int) (id ^ (id >>> 32));
        // A null period contributes 0, which matches the null handling in equals.
        result = 31 * result + (period != null ? period.hashCode() : 0);
        return result;
    }
}
