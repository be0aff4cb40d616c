/*
 * Holds one topic, read by constructJson and written back by toJson under the same keys, including
 * an optional event window nested under "event". Topics compare and hash by numeric id only, so
 * the shared EMPTY instance with id 0 equals any other topic with id 0. getWebUrl builds the share
 * page address from the id.
 */
package qsbk.app.model.qarticle;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.model.common.ImageInfo;
import qsbk.app.model.common.QbBean;

import static qsbk.app.core.net.UrlConstants.STATIC_DOMAIN;

/**
 * A qiushi topic ("话题") that articles can join.
 */
public class QiushiTopic extends QbBean {
    private static final long serialVersionUID = -6215538839125480016L;

    /**
     * getWebUrl fills %s with the int id: id 25 gives STATIC_DOMAIN followed by
     * /share/topic?id=25.
     */
    public static final String TOPIC_WEB_URL = STATIC_DOMAIN + "/share/topic?id=%s";
    /**
     * Stands for "no topic" where a non-null value is wanted.
     */
    public static final QiushiTopic EMPTY = new QiushiTopic(0);

    public int id;
    public String content;
    public String icon;
    public String introduction;
    public int articleCount;
    public boolean isSubscribed;
    public EventWindow eventWindow;

    public QiushiTopic() {
    }

    public QiushiTopic(int id) {
        this.id = id;
    }

    public QiushiTopic(JSONObject json) {
        constructJson(json);
    }

    /**
     * A null object leaves every field as it was, so the JSON constructor then gives a topic with
     * default values.
     */
    public void constructJson(JSONObject json) {
        if (json == null) {
            return;
        }
        id = json.optInt("id");
        content = json.optString("content");
        // Only icon goes through ImageInfo.toAbsoluteUrl. The other strings are kept as sent, and
        // a missing key gives an empty string.
        icon = ImageInfo.toAbsoluteUrl(json.optString("icon"));
        introduction = json.optString("intro");
        articleCount = json.optInt("article_count");
        isSubscribed = json.optBoolean("subscribed");
        JSONObject event = json.optJSONObject("event");
        // A missing or non-object event sets the window to null, so parsing again replaces any
        // earlier window.
        eventWindow = event == null ? null : EventWindow.parse(event);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("content", content);
            json.put("icon", icon);
            json.put("intro", introduction);
            json.put("article_count", articleCount);
            json.put("subscribed", isSubscribed);
            if (eventWindow != null) {
                json.put("event", eventWindow.toJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public boolean hasEvent() {
        // An event counts only when it has a non-empty icon url, since it is shown as a floating
        // icon.
        return eventWindow != null && !TextUtils.isEmpty(eventWindow.iconUrl);
    }

    public String getWebUrl() {
        return String.format(TOPIC_WEB_URL, id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof QiushiTopic)) return false;
        return id == ((QiushiTopic) o).id;
    }

    @Override
    public int hashCode() {
        // The hash is the id itself, which matches the id-only equals.
        return id;
    }

    @Override
    public String toString() {
        return "QiushiTopic{id=" + id + ", content='" + content + "'}";
    }

    /**
     * An event a topic runs, shown as a floating icon that opens its page.
     */
    public static class EventWindow extends QbBean {
        private static final long serialVersionUID = 2405163397814052707L;

        public String iconUrl;
        public String title;
        public String link;

        public static EventWindow parse(JSONObject json) {
            EventWindow window = new EventWindow();
            window.iconUrl = json.optString("icon_url");
            window.title = json.optString("title");
            window.link = json.optString("link");
            return window;
        }

        /**
         * Unlike the outer toJson, this throws. The outer toJson catches the exception together
         * with the rest of its puts.
         */
        public JSONObject toJson() throws JSONException {
            return new JSONObject().put("icon_url", iconUrl).put("title", title).put("link", link);
        }
    }
}
