/*
 * Holds one shared, in-memory list of recently used topics, reached through getInstance, and
 * offers a static parser for topic-list answers.
 */
package qsbk.app.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedList;

import qsbk.app.model.qycircle.CircleTopic;

/**
 * The circle topics the user took part in most recently (at most 10, newest first).
 */
public class CircleTopicManager {

    private static final int MAX_RECENT = 10;
    private static CircleTopicManager sInstance;

    private final LinkedList<CircleTopic> mRecent = new LinkedList<>();

    public static synchronized CircleTopicManager getInstance() {
        if (sInstance == null) {
            sInstance = new CircleTopicManager();
        }
        return sInstance;
    }

    /** The topics of a list answer ({"data": [...]}). */
    public static ArrayList<CircleTopic> parseTopics(JSONObject json) throws JSONException {
        ArrayList<CircleTopic> topics = new ArrayList<>();
        // Throws JSONException when "data" is missing or is not an array; entries for which
        // CircleTopic.parse returns null are dropped.
        JSONArray array = json.getJSONArray("data");
        for (int i = 0; i < array.length(); i++) {
            CircleTopic topic = CircleTopic.parse(array.optJSONObject(i));
            if (topic != null) {
                topics.add(topic);
            }
        }
        return topics;
    }

    public synchronized void insertTopicToLRU(CircleTopic topic) {
        if (topic == null) {
            return;
        }
        // Removing the topic first, matched by equals, moves a known topic to the front instead of
        // listing it twice. With 10 entries, adding a new one makes 11 and the loop drops the
        // oldest.
        mRecent.remove(topic);
        mRecent.addFirst(topic);
        while (mRecent.size() > MAX_RECENT) {
            mRecent.removeLast();
        }
    }
}
