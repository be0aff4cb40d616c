/*
 * Fills a picture from server JSON. Each url passes through toAbsoluteUrl, the size accepts either
 * short or long keys, and the format string picks the media format. toJson adds this class's
 * fields to what the parent writes, and getVideoUrl prefers the high url, then the low url, then
 * the plain url.
 */
package qsbk.app.model.qycircle;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.model.common.ImageInfo;
import qsbk.app.model.common.MediaFormat;

/**
 * A picture of a circle article or topic; createAt is the owner's creation time, used to build
 * the picture's cdn urls.
 */
public class PicUrl extends ImageInfo {
    private static final long serialVersionUID = 5129021775012350867L;

    public int createAt;
    public String highUrl;
    public String lowUrl;

    public PicUrl() {
    }

    public PicUrl(int createAt) {
        this.createAt = createAt;
    }

    public static PicUrl parse(JSONObject json, int createAt) {
        PicUrl picUrl = new PicUrl(createAt);
        picUrl.constructJson(json);
        return picUrl;
    }

    public void constructJson(JSONObject json) {
        if (json == null) {
            return;
        }
        url = toAbsoluteUrl(json.optString("url"));
        // When big_url is absent, the url already converted on the line above becomes the
        // fallback.
        bigUrl = toAbsoluteUrl(json.optString("big_url", url));
        downloadUrl = toAbsoluteUrl(json.optString("download_url"));
        webpUrl = toAbsoluteUrl(json.optString("webp_url"));
        highUrl = toAbsoluteUrl(json.optString("high_url"));
        lowUrl = toAbsoluteUrl(json.optString("low_url"));
        // The short keys w and h win when present. Otherwise width and height are read, giving 0
        // when neither key exists.
        width = json.has("w") ? json.optInt("w") : json.optInt("width");
        height = json.has("h") ? json.optInt("h") : json.optInt("height");
        String format = json.optString("format");
        // A missing format means a static image, while any other value is mapped by its mime type.
        mediaFormat = TextUtils.isEmpty(format) ? MediaFormat.IMAGE_STATIC : MediaFormat.getMediaFormatFromMimeType(format);
    }

    @Override
    public JSONObject toJson() {
        // The size is written under w and h, which constructJson checks first, so a round trip
        // keeps it.
        JSONObject json = super.toJson();
        try {
            json.put("w", width);
            json.put("h", height);
            json.put("high_url", highUrl);
            json.put("low_url", lowUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public boolean isImage() {
        // A null media format counts as an image, just as static and long images do.
        return mediaFormat == null || mediaFormat == MediaFormat.IMAGE_STATIC || mediaFormat == MediaFormat.IMAGE_LONG;
    }

    @Override
    public String getVideoUrl() {
        // Example: an empty highUrl with lowUrl set gives lowUrl, and when both are empty the
        // plain url is returned.
        if (!TextUtils.isEmpty(highUrl)) {
            return highUrl;
        }
        return TextUtils.isEmpty(lowUrl) ? url : lowUrl;
    }
}
