/*
 * Turns user icon and content image file names into absolute URLs. It fills a Constants URL
 * template with the id divided by 10000, the id, a size name and the file name, usually rewriting
 * ".jpg" to ".webp". User lookups prefer a URL the IUser already carries, and the medium-icon path
 * keeps built URLs in a shared LRU cache. Ids must be decimal integers; otherwise Integer.valueOf
 * throws NumberFormatException.
 */
package qsbk.app.utils;

import android.support.v4.util.LruCache;
import android.text.TextUtils;

import qsbk.app.Constants;
import qsbk.app.model.me.IUser;

/**
 * 在糗百有关图片URL的生成逻辑
 */
public class QbImageHelper {
    /**
     * The 2048 limit counts bytes of cached URL text through sizeOf, not entries.
     */
    private static LruCache<String, String> sAbsUrlCache = new LruCache<String, String>(2048) {
        @Override
        protected int sizeOf(String key, String value) {
            return value.getBytes().length;
        }
    };

    /*
     * 用户头像部份 Start
     */

    /**
     * 获取用户小头像的绝对地址
     */
    public static String absoluteUrlOfMediumUserIcon(IUser user) {
        if (user == null) {
            return null;
        }

        // A thumbUrl carried by the user wins over building one from icon and uid.
        if (!TextUtils.isEmpty(user.thumbUrl())) {
            return user.thumbUrl();
        }

        return absoluteUrlOfMediumUserIcon(user.icon(), user.uid());
    }

    /**
     * 缓存中获取用户小头像的绝对地址
     *
     * @param icon 当QbUserCache和user为null时需要的兜底参数
     * @param uid  当QbUserCache和user为null时需要的兜底参数
     */
    public static String absoluteUrlOfMediumUserIconWithUserCache(String icon, String uid) {
        // A cached user with a thumbUrl or icon is preferred. The passed icon and uid are used
        // only when that gives an empty result.
        IUser mUser = QbUserCache.get(uid);
        String iconUrl = absoluteUrlOfMediumUserIcon(mUser);
        if (TextUtils.isEmpty(iconUrl)) {
            iconUrl = absoluteUrlOfMediumUserIcon(icon, uid);
        }
        return iconUrl;
    }


    /**
     * 获取用户小头像的绝对地址
     * <p>
     *
     * @param icon 用户的默认格式头像（包括格式的文件名）
     * @param uid  用户的UID
     * @return null, if any of theirs param is null or blank
     */
    public static String absoluteUrlOfMediumUserIcon(String icon, String uid) {
        if (TextUtils.isEmpty(icon) || "null".equalsIgnoreCase(icon.trim()) || TextUtils.isEmpty(uid)) {
            return null;
        }

        // The cache key is the icon name alone; uid is not part of it.
        String absUrl = sAbsUrlCache.get(icon);
        if (absUrl != null && absUrl.length() > 0) {
            return absUrl;
        }

        // "a.jpg" becomes "a.webp". The length check leaves a bare ".jpg" unchanged.
        if (icon.length() > 4 && icon.endsWith(".jpg")) {
            icon = icon.substring(0, icon.length() - 4) + ".webp";
        }

        // For example, uid "1234567" gives 123 as the first template argument, followed by the
        // uid, "thumb" and the icon.
        int uidNumber = Integer.valueOf(uid) / 10000;
        absUrl = String.format(Constants.ARATAR_URL, uidNumber, uid, "thumb", icon);

        sAbsUrlCache.put(icon, absUrl);
        return absUrl;
    }

    /**
     * 获取用户大头像的绝对地址
     */
    public static String absoluteUrlOfLargeUserIcon(IUser user) {
        if (user == null) {
            return null;
        }

        // A mediumUrl carried by the user wins. Large-icon URLs are built each time and not
        // cached.
        if (!TextUtils.isEmpty(user.mediumUrl())) {
            return user.mediumUrl();
        }

        return absoluteUrlOfLargeUserIcon(user.icon(), user.uid());
    }

    /**
     * 获取用户大头像的绝对地址
     * <p>
     *
     * @param icon 用户的默认格式头像（包括格式的文件名）
     * @param uid  用户的UID
     * @return null, if any of theirs param is null or blank
     */
    public static String absoluteUrlOfLargeUserIcon(String icon, String uid) {
        if (TextUtils.isEmpty(icon) || "null".equalsIgnoreCase(icon.trim()) || TextUtils.isEmpty(uid)) {
            return null;
        }

        if (icon.length() > 4 && icon.endsWith(".jpg")) {
            icon = icon.substring(0, icon.length() - 4) + ".webp";
        }

        int uidNumber = Integer.valueOf(uid) / 10000;
        return String.format(Constants.ARATAR_URL, uidNumber, uid, "medium", icon);
    }

    /*
     * 用户头像部份 End
     */


    /*
     * 内容图片部份 Start
     */
    public static String absoluteUrlOfMediumContentImage(String id, String icon) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(icon) || "null".equalsIgnoreCase(icon.trim())) {
            return null;
        }

        // Unlike the user icon methods there is no length check, so an icon of exactly ".jpg"
        // becomes ".webp".
        if (icon.endsWith(".jpg")) {
            icon = icon.substring(0, icon.length() - 4) + ".webp";
        }

        int idNumber = Integer.valueOf(id) / 10000;
        return String.format(Constants.CONTENT_IMAGE_URL, idNumber, id, "medium", icon);
    }

    /**
     * Builds the same medium content URL but keeps the file extension as given.
     */
    public static String ManageqiushiAbsoluteUrlOfMediumContentImage(String id, String icon) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(icon) || "null".equalsIgnoreCase(icon.trim())) {
            return null;
        }

        int idNumber = Integer.valueOf(id) / 10000;
        return String.format(Constants.CONTENT_IMAGE_URL, idNumber, id, "medium", icon);
    }

    public static String absoluteUrlOfSmallContentImage(String id, String icon) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(icon) || "null".equalsIgnoreCase(icon.trim())) {
            return null;
        }

        if (icon.endsWith(".jpg")) {
            icon = icon.substring(0, icon.length() - 4) + ".webp";
        }

        int idNumber = Integer.valueOf(id) / 10000;
        return String.format(Constants.CONTENT_IMAGE_URL, idNumber, id, "small", icon);
    }

    /*
     * 工具类,动图
     */
    public static String absoluteUrlOfCircleWebpImage(String icon, int duration) {
        if (icon != null) {
            // Adds ".webp" when duration is 0 or when the current epoch ms exceeds (duration +
            // 300) * 1000. The suffix goes before any query string, so "x?a=1" becomes
            // "x.webp?a=1".
            if (duration == 0 || System.currentTimeMillis() > (duration + 300) * 1000L) {
                int index = icon.indexOf("?");
                if (index != -1) {
                    icon = icon.substring(0, index) + ".webp" + icon.substring(index, icon.length());
                } else {
                    icon += ".webp";
                }
            }
        }
        return icon;
    }

    /**
     * 矫正群Icon请求URL
     */
    public static String absoluteUrlOfGroupIcon(String icon) {
        // Appends the suffix once; a URL already ending in "/format/webp", or null, is returned
        // unchanged.
        if (icon != null && ! icon.endsWith("/format/webp")) {
            icon += "/format/webp";
        }
        return icon;

    }
}
