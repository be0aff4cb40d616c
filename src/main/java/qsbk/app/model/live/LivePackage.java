package qsbk.app.model.live;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A card of recommended lives inserted into a list.
 */
public class LivePackage {
    public final List<Live> lives = new ArrayList<>();

    public static LivePackage parse(JSONArray array) {
        LivePackage livePackage = new LivePackage();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                livePackage.lives.add(Live.parse(json));
            }
        }
        return livePackage.lives.isEmpty() ? null : livePackage;
    }

    /**
     * The packages of a live recommendation: first the lives of followed anchors ("follow"), then
     * the others ("recommend"); a bare array gives only the first. The second element is always a
     * LivePackage; callers that only read first may name it as any type.
     */
    @SuppressWarnings("unchecked")
    public static <S> Pair<LivePackage, S> getLiveRecommendPackages(Object recommend) {
        LivePackage first = null;
        LivePackage second = null;
        if (recommend instanceof JSONObject) {
            JSONObject json = (JSONObject) recommend;
            first = parse(json.optJSONArray("follow"));
            second = parse(json.optJSONArray("recommend"));
        } else if (recommend instanceof JSONArray) {
            first = parse((JSONArray) recommend);
        }
        if (first == null && second == null) {
            return null;
        }
        if (first == null) {
            first = second;
            second = null;
        }
        return (Pair) new Pair<Object, Object>(first, second);
    }
}
