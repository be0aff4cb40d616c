/*
 * Collects a topic, a title and a preview URL through setters and writes them out as a JSON string
 * keyed topic_id, topic, title and preview.
 */
package qsbk.app.business.share.message;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.model.qycircle.CircleTopic;

/**
 * A circle topic shared into a chat: the topic, a title and a preview picture.
 */
public class ShareMsgData {

    private CircleTopic mCircleTopic;
    private String mTitle;
    private String mPreviewImageURL;

    /**
     * Reads the topic's id and content directly, so setCircleTopic has to be called first; an
     * unset title or preview simply drops its key.
     */
    public static String toJsonString(ShareMsgData data) {
        JSONObject json = new JSONObject();
        try {
            json.put("topic_id", data.mCircleTopic.id);
            json.put("topic", data.mCircleTopic.content);
            json.put("title", data.mTitle);
            json.put("preview", data.mPreviewImageURL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public void setCircleTopic(CircleTopic circleTopic) {
        mCircleTopic = circleTopic;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setPreviewImageURL(String previewImageURL) {
        mPreviewImageURL = previewImageURL;
    }
}
