/*
 * Maps server tags and mime types onto a fixed set of media kinds and gives some of them a
 * thumbnail corner icon. Parsing from a tag goes through getMediaFormatFromStr, which the Gson
 * hook deserialize also uses, while serialize writes the tag back, so a value survives a round
 * trip unchanged.
 */
package qsbk.app.model.common;

import android.text.TextUtils;

import java.util.Locale;

import qsbk.app.R;
import qsbk.app.utils.json.GsonTypeInterface;

/**
 * Kind of a picture or clip; the server sends the short tag returned by serialize().
 */
public enum MediaFormat implements GsonTypeInterface<MediaFormat> {
    UNKNOW("unknow"), IMAGE_STATIC("image"), IMAGE_GIF("gif"), IMAGE_GIF_VIDEO("gif_video"), IMAGE_LONG("long"),
    GIF_ORIGIN("gif_origin"), VIDEO("video");

    private final String mTag;

    MediaFormat(String tag) {
        mTag = tag;
    }

    public String getTag() {
        return mTag;
    }

    /**
     * Matches either the tag or the constant name, ignoring case, in declaration order; "GIF" and
     * "image_gif" both give IMAGE_GIF, and null, empty or unmatched input gives UNKNOW.
     */
    public static MediaFormat getMediaFormatFromStr(String str) {
        if (!TextUtils.isEmpty(str)) {
            for (MediaFormat f : values()) {
                if (f.mTag.equalsIgnoreCase(str) || f.name().equalsIgnoreCase(str)) {
                    return f;
                }
            }
        }
        return UNKNOW;
    }

    /**
     * Accepts a mime type ("image/gif", "video/mp4") as well as one of the short tags.
     */
    public static MediaFormat getMediaFormatFromMimeType(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return UNKNOW;
        }
        String type = mimeType.toLowerCase(Locale.US);
        // A bare tag without a slash goes through the tag lookup, but an unmatched tag, including
        // "unknow" itself, falls back to IMAGE_STATIC rather than UNKNOW.
        if (!type.contains("/")) {
            MediaFormat format = getMediaFormatFromStr(type);
            return format == UNKNOW ? IMAGE_STATIC : format;
        }
        // Any video type becomes IMAGE_GIF_VIDEO, never VIDEO; "image/GIF" was lowercased above,
        // so it still reaches the gif check.
        if (type.startsWith("video/")) {
            return IMAGE_GIF_VIDEO;
        }
        if (type.endsWith("/gif")) {
            return IMAGE_GIF;
        }
        return IMAGE_STATIC;
    }

    public static boolean isNotGifFormat(MediaFormat format) {
        // Three formats count as gif; null and VIDEO both return true.
        return format != IMAGE_GIF && format != IMAGE_GIF_VIDEO && format != GIF_ORIGIN;
    }

    /**
     * Corner tag drawn on a thumbnail, or 0 when the format needs none.
     */
    public static int getFormatTagImage(MediaFormat format) {
        if (format == null) {
            return 0;
        }
        switch (format) {
            case IMAGE_GIF:
            case IMAGE_GIF_VIDEO:
            case GIF_ORIGIN:
                return R.drawable.ic_media_tag_gif;
            case IMAGE_LONG:
                return R.drawable.ic_media_tag_long;
            default:
                return 0;
        }
    }

    @Override
    public String serialize() {
        return mTag;
    }

    @Override
    public MediaFormat deserialize(String input) {
        return getMediaFormatFromStr(input);
    }
}
