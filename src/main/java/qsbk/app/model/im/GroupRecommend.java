/*
 * Keeps one process-wide recommendation and a list of observers: parse builds a recommendation
 * from JSON without installing it, setInstance installs it and tells every registered observer,
 * and getInstance returns whatever was installed last.
 */
package qsbk.app.model.im;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The groups currently recommended in the qiushi lists; one shared value that observers follow.
 */
public class GroupRecommend {

    public interface GroupRecommendObserver {
        void onNewGroupRecommend(GroupRecommend gr);
    }

    private static GroupRecommend sInstance;
    private static final List<GroupRecommendObserver> sObservers = new ArrayList<>();

    public final List<GroupInfo> groups = new ArrayList<>();

    /**
     * The current recommendation, or null before one arrived.
     */
    public static GroupRecommend getInstance() {
        return sInstance;
    }

    public static GroupRecommend parse(JSONObject json) {
        GroupRecommend recommend = new GroupRecommend();
        // A null object or a missing "groups" array gives a recommendation with no groups, never
        // null.
        JSONArray array = json == null ? null : json.optJSONArray("groups");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject group = array.optJSONObject(i);
            if (group != null) {
                recommend.groups.add(new GroupInfo(group));
            }
        }
        return recommend;
    }

    public static void setInstance(GroupRecommend recommend) {
        sInstance = recommend;
        // Observers are called over a copy of the list, so one may unregister itself during the
        // callback; a null recommendation is passed on as is.
        for (GroupRecommendObserver observer : new ArrayList<>(sObservers)) {
            observer.onNewGroupRecommend(recommend);
        }
    }

    public static void register(GroupRecommendObserver observer) {
        // Null and already registered observers are ignored, so each is called once per
        // setInstance.
        if (observer != null && !sObservers.contains(observer)) {
            sObservers.add(observer);
        }
    }

    public static void unregister(GroupRecommendObserver observer) {
        sObservers.remove(observer);
    }
}
