/*
 * Json-mapped user of the live part, with platform id, source, id in the source, profile fields,
 * levels and media lists. Identity rests on origin and origin_id together with the platform id:
 * equals compares all three. isMe checks the source pair against the signed-in user from AppUtils'
 * provider. The helpers read raw fields, such as the gender, admin and emcee flags, and the avatar
 * url without its query.
 */
package qsbk.app.core.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Random;

import qsbk.app.core.utils.AppUtils;

/**
 * A user of the live part. Field names are the json keys.
 */
public class User implements IUser, Serializable {

    public long id; // platform id
    public long origin; // source
    public long origin_id; // id in the source
    public String name;
    public String headurl;
    public String nick_id;
    public String intro;
    public String location;
    public String astrology;
    public String gender; // "F" or "M"
    public int age;
    public int level;
    public int level_anchor;
    public int level_anchor_1v1;
    public int family_level;
    public String badge;
    public int vip;
    public long nl; // noble level
    public int is_admin;
    public int emcee;
    public int mysteryer;
    public boolean is_follow;
    public boolean is_block;
    public int follow_count;
    public int followed_count;
    public int code; // real-name verification state
    public int manual;
    public Profile profile;
    public Adventure adventure;
    public CoverVideo coverVideo;
    public List<Gallery> gallerie;
    public List<String> gallery_urls;
    public List<String> video_urls;
    public List<UserGiftData> giftDatas;

    @Override
    public long getOriginId() {
        return origin_id;
    }

    @Override
    public long getOrigin() {
        return origin;
    }

    @Override
    public String getAvatar() {
        return headurl;
    }

    @Override
    public String getName() {
        return name;
    }

    public long getPlatformId() {
        return id;
    }

    public String getLocation() {
        return location;
    }

    /**
     * The avatar without the resize query of its url.
     */
    public String getAvatarOriginUrl() {
        if (TextUtils.isEmpty(headurl)) {
            return headurl;
        }
        int index = headurl.indexOf('?');
        // Cuts at the first '?', e.g. a.jpg?w=100 gives a.jpg. A '?' at index 0, or no '?' at all,
        // leaves the url unchanged.
        return index > 0 ? headurl.substring(0, index) : headurl;
    }

    public boolean isMe() {
        AppUtils.UserInfoProvider provider = AppUtils.getInstance().getUserInfoProvider();
        // False when no provider is set or nobody is signed in; otherwise both origin_id and
        // origin must match the signed-in user.
        return provider != null && provider.isLogin() && provider.getUserId() == origin_id && provider.getUserOrigin() == origin;
    }

    public boolean isFollow() {
        return is_follow;
    }

    public boolean isVip() {
        return vip > 0;
    }

    public boolean isFemale() {
        // Case-insensitive and null-safe: any gender other than F, including null, is not female.
        return "F".equalsIgnoreCase(gender);
    }

    public boolean isAdmin() {
        return is_admin == 1;
    }

    public boolean isEmcee() {
        return emcee == 1;
    }

    public int getNobleLevel() {
        // nl is a long narrowed to int, so only levels within int range come back unchanged.
        return (int) nl;
    }

    public boolean hasGalleryUrls() {
        return gallery_urls != null && !gallery_urls.isEmpty();
    }

    public boolean hasVideoUrls() {
        return video_urls != null && !video_urls.isEmpty();
    }

    public String getRandomVideoUrl() {
        // A new Random on each call picks an index from 0 to size-1; the result is null when the
        // list is null or empty.
        return hasVideoUrls() ? video_urls.get(new Random().nextInt(video_urls.size())) : null;
    }

    public void setVerifyCode(int code, int manual) {
        this.code = code;
        this.manual = manual;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof User)) return false;
        User user = (User) o;
        // Two users are equal only when origin, origin_id and platform id all match.
        return origin == user.origin && origin_id == user.origin_id && id == user.id;
    }

    @Override
    public int hashCode() {
        // Hashes only origin_id and origin, a subset of what equals compares, so equal users
        // always hash alike. For example, origin_id 5 and origin 2 give 5*31+2 = 157.
        return (int) (origin_id ^ (origin_id >>> 32)) * 31 + (int) origin;
    }
}
