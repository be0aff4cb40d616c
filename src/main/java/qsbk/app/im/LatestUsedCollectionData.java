package qsbk.app.im;

import org.json.JSONObject;

import qsbk.app.im.CollectEmotion.CollectImageDomain;

/**
 * A collected picture as last used in a chat: its kind, when it was used, and the picture.
 */
public class LatestUsedCollectionData {
    public static final int TYPE_COLLECT_IMAGE = 1;

    public long id;
    public int type = TYPE_COLLECT_IMAGE;
    public long usedTime;
    public CollectImageDomain image;

    public LatestUsedCollectionData() {
    }

    public LatestUsedCollectionData(CollectImageDomain image) {
        this.image = image;
        this.usedTime = System.currentTimeMillis();
    }

    public String dataToJson() {
        return image == null ? "{}" : image.toJson().toString();
    }

    public void parseData(String json) {
        try {
            image = CollectImageDomain.fromJson(new JSONObject(json));
        } catch (Exception e) {
            image = null;
        }
    }
}
