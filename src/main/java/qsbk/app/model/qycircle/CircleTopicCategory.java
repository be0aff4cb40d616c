/*
 * Turns a JSON array of objects into a list of categories, reading only id and name from each. A
 * null array gives an empty list, and entries that are not objects are skipped. Equality and
 * hashing go by id only, so two categories with the same id collapse in sets and match in list
 * lookups.
 */
package qsbk.app.model.qycircle;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.model.common.QbBean;

/**
 * A category of circle topics; equal when the ids are.
 */
public class CircleTopicCategory extends QbBean {
    private static final long serialVersionUID = 4410291733071652183L;

    public String id;
    public String name;

    public static ArrayList<CircleTopicCategory> parseJsonArray(JSONArray array) {
        ArrayList<CircleTopicCategory> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                CircleTopicCategory category = new CircleTopicCategory();
                category.id = json.optString("id");
                category.name = json.optString("name");
                list.add(category);
            }
        }
        return list;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CircleTopicCategory)) return false;
        // Two categories with null ids count as equal, and hashCode gives 0 for a null id to stay
        // consistent with that.
        return TextUtils.equals(id, ((CircleTopicCategory) o).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
