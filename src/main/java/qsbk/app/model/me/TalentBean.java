/*
 * Holds a talent entry's description and command code, passes it between Android components
 * through a Parcel, and turns a list of entries into a JSON array. The Parcel constructor must
 * read fields in the same order that writeToParcel writes them.
 */
package qsbk.app.model.me;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.model.common.QbBean;
import qsbk.app.utils.json.JsonParserUtils;

public class TalentBean extends QbBean implements Parcelable {

    public String cmd_desc;
    public int cmd;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cmd_desc);
        dest.writeInt(this.cmd);
    }

    public TalentBean() {
    }

    /**
     * Reads cmd_desc and then cmd, matching writeToParcel. Reading them in a different order would
     * misread the string and the int.
     */
    protected TalentBean(Parcel in) {
        this.cmd_desc = in.readString();
        this.cmd = in.readInt();
    }

    public static final Parcelable.Creator<TalentBean> CREATOR = new Parcelable.Creator<TalentBean>() {
        @Override
        public TalentBean createFromParcel(Parcel source) {
            return new TalentBean(source);
        }

        @Override
        public TalentBean[] newArray(int size) {
            return new TalentBean[size];
        }
    };

    /**
     * Each non-null bean is serialized by JsonParserUtils and reparsed into a JSONObject. Null
     * entries are skipped, and so are beans whose JSON fails to parse. For example, three beans
     * with one null give two entries.
     */
    public static JSONArray toJsonArray(List<TalentBean> list){
        JSONArray array = new JSONArray();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                TalentBean bean = list.get(i);
                if (bean != null){
                    try {
                        JSONObject object = new JSONObject(JsonParserUtils.toJson(bean));
                        array.put(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return array;
    }
}
