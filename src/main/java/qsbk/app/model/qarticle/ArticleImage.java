/*
 * Reads one picture or clip of an article into an ImageInfo with extra video fields, and writes it
 * back out. construct lets the inherited fromJson fill the base fields first, then passes every
 * url through getCorrectUrl and toAbsoluteUrl and reads the video keys. toJson adds those same
 * video keys to the base object. getVideoUrl falls back from the high url to the low url to the
 * picture url.
 */
package qsbk.app.model.qarticle;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.model.common.ImageInfo;
import qsbk.app.model.common.MediaFormat;

/**
 * One picture (or GIF clip) of a qiushi article.
 */
public class ArticleImage extends ImageInfo {
    private static final long serialVersionUID = -1857322310598327716L;

    public int id;
    public String videoLowUrl;
    public String videoHighUrl;
    public int duration;
    public int size;

    public ArticleImage() {
    }

    /**
     * Protocol-relative urls ("//host/x.jpg") get https, so a downloader can open them.
     */
    public static String getCorrectUrl(String url) {
        // Null passes through. Any url without the leading double slash, such as one already
        // starting with http, comes back unchanged.
        if (url != null && url.startsWith("//")) {
            return "https:" + url;
        }
        return url;
    }

    public void construct(JSONObject json) {
        if (json == null) {
            return;
        }
        fromJson(json);
        url = toAbsoluteUrl(getCorrectUrl(url));
        // bigUrl falls back to url, which the line above has already corrected, so an item with no
        // big picture opens its normal one.
        bigUrl = toAbsoluteUrl(getCorrectUrl(TextUtils.isEmpty(bigUrl) ? url : bigUrl));
        downloadUrl = toAbsoluteUrl(getCorrectUrl(downloadUrl));
        id = json.optInt("id");
        videoLowUrl = toAbsoluteUrl(getCorrectUrl(json.optString("low_url")));
        videoHighUrl = toAbsoluteUrl(getCorrectUrl(json.optString("high_url")));
        duration = json.optInt("duration");
        size = json.optInt("size");
        JSONArray imageSize = json.optJSONArray("image_size");
        // image_size fills the size only when the base fields left width or height at zero or
        // below, and the array has at least two values. A nested first element, as in [[w,h],...],
        // is skipped so inner arrays are not read as numbers.
        if ((width <= 0 || height <= 0) && imageSize != null && imageSize.length() > 1 && !(imageSize.opt(0) instanceof JSONArray)) {
            width = imageSize.optInt(0);
            height = imageSize.optInt(1);
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("id", id);
            json.put("low_url", videoLowUrl);
            json.put("high_url", videoHighUrl);
            json.put("duration", duration);
            json.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String getImageUrl() {
        return url;
    }

    @Override
    public String getVideoUrl() {
        // High quality comes first, then low. When neither video url is set, callers get the still
        // picture url.
        if (!TextUtils.isEmpty(videoHighUrl)) {
            return videoHighUrl;
        }
        return TextUtils.isEmpty(videoLowUrl) ? url : videoLowUrl;
    }

    @Override
    public boolean isGif() {
        return mediaFormat == MediaFormat.IMAGE_GIF || mediaFormat == MediaFormat.IMAGE_GIF_VIDEO || mediaFormat == MediaFormat.GIF_ORIGIN;
    }
}
