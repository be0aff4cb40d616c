package qsbk.app.model.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import static qsbk.app.core.net.UrlConstants.STATIC_DOMAIN;

/**
 * A picture as the server describes it: a display url, the big and download variants, and its size.
 */
public class ImageInfo extends QbBean {
    private static final long serialVersionUID = 4790112233012984512L;

    /**
     * Height over width past which a static picture is shown as a long image.
     */
    public static final float LONG_IMAGE_RATIO = 3.0F;
    /**
     * Where a bare media file name the server sends ("88006.jpg") is fetched from.
     */
    public static final String MEDIA_URL = STATIC_DOMAIN + "/media/%s";

    public String url;
    public String bigUrl;
    public String webpUrl;
    public String downloadUrl;
    public String originUrl;
    public MediaFormat mediaFormat = MediaFormat.IMAGE_STATIC;
    public int width;
    public int height;
    public String localUserId;
    public String localSourceId;

    public ImageInfo() {
    }

    public ImageInfo(String url, String bigUrl) {
        this.url = url;
        this.bigUrl = bigUrl;
    }

    public ImageInfo(String url, MediaFormat mediaFormat) {
        this.url = url;
        this.bigUrl = url;
        this.mediaFormat = mediaFormat;
    }

    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        url = json.optString("url");
        bigUrl = json.optString("big_url", url);
        webpUrl = json.optString("webp_url");
        downloadUrl = json.optString("download_url");
        originUrl = json.optString("origin_url");
        String format = json.optString("format");
        if (!TextUtils.isEmpty(format)) {
            mediaFormat = MediaFormat.getMediaFormatFromMimeType(format);
        }
        width = json.optInt("width");
        height = json.optInt("height");
    }

    /**
     * A full url for a bare file name; urls with a scheme or an absolute path stay as they are.
     */
    public static String toAbsoluteUrl(String url) {
        if (TextUtils.isEmpty(url) || url.contains("://") || url.contains(":/") || url.startsWith("/")) {
            return url;
        }
        return String.format(MEDIA_URL, url);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("url", url);
            json.put("big_url", bigUrl);
            json.put("webp_url", webpUrl);
            json.put("download_url", downloadUrl);
            json.put("origin_url", originUrl);
            json.put("format", mediaFormat == null ? null : mediaFormat.serialize());
            json.put("width", width);
            json.put("height", height);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getImageUrl() {
        return url;
    }

    public String getBigImageUrl() {
        return TextUtils.isEmpty(bigUrl) ? getImageUrl() : bigUrl;
    }

    public String getDownloadUrl() {
        return TextUtils.isEmpty(downloadUrl) ? getBigImageUrl() : downloadUrl;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public String getVideoUrl() {
        return url;
    }

    /**
     * Url to share: the animated file for a GIF, else the big picture.
     */
    public String getShareUrl(boolean animated) {
        if (animated) {
            return getDownloadUrl();
        }
        return getBigImageUrl();
    }

    /**
     * Width over height, 1 while the size is unknown.
     */
    public float getAspectRatio() {
        if (width <= 0 || height <= 0) {
            return 1.0F;
        }
        return width * 1.0F / height;
    }

    public boolean isLong() {
        return mediaFormat == MediaFormat.IMAGE_LONG || (width > 0 && height * 1.0F / width > LONG_IMAGE_RATIO);
    }

    public boolean isGif() {
        return !MediaFormat.isNotGifFormat(mediaFormat);
    }

    /**
     * Local file behind a picked picture's content:// or file:// url, or null for a remote one.
     */
    public String getFilePath(Context context) {
        String imageUrl = getImageUrl();
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        Uri uri = Uri.parse(imageUrl);
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equals(uri.getScheme()) && context != null) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }
        return uri.getScheme() == null ? imageUrl : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ImageInfo)) return false;
        return TextUtils.equals(url, ((ImageInfo) o).url);
    }

    @Override
    public int hashCode() {
        return url != null ? url.hashCode() : 0;
    }
}
