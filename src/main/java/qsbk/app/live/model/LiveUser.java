/*
 * Room user model readable by both Jackson and Gson: Jackson reads the short @JsonProperty keys,
 * while Gson accepts a long primary name plus short alternates. It implements IUser through
 * getters over name, avatar, id and origin. convertToUser copies a subset of those values into a
 * core User. Unknown JSON properties are ignored during Jackson reads.
 */
package qsbk.app.live.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import qsbk.app.core.model.IUser;
import qsbk.app.core.model.User;

/**
 * 直播间用户
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LiveUser implements IUser {
    /**
     * Gson takes "id" as the primary key and "i" as an alternate when reading; Jackson uses "i".
     */
    @JsonProperty("i")
    @SerializedName(alternate = "i", value = "id")
    public long id;

    @JsonProperty("n")
    @SerializedName(alternate = {"n", "nm"}, value = "name")
    public String name;

    @JsonProperty("a")
    @SerializedName(alternate = {"a", "av"}, value = "avatar")
    public String avatar;

    @JsonProperty("l")
    @SerializedName(alternate = "l", value = "level")
    public int level; // 用户等级

    @JsonProperty("gl")
    public int guardLevel; // 守护等级 1 - 2 分别为青铜和白银

    @JsonProperty("or")
    @SerializedName(alternate = "or", value = "origin")
    public long origin;

    @JsonProperty("ms")
    @SerializedName(alternate = "ms", value = "mysteryMan")
    public int mysteryMan; // 1表示神秘人

    @JsonProperty("t")
    @SerializedName(alternate = {"t", "tp"}, value = "template")
    public String template;
    //勋章
    public int m;
    public int ld;    //0：不展示等级，1：展示等级
    public String lb;   //展示等级徽章, 可空
    public String b;
    public int la;

    @JsonIgnore
    public int pos = -1;// 麦位，只用于主播，当然也可以用于PK

    //男女用户，0，男，1 女
    public int s;

    public List<String> pu;

    public int fl; // 家族等级

    public int nl; // 贵族等级
    public int lr;// 进场形式，1展示家族特效

    public int e; //当前等级用户经验进度，=0没有展示
    public int fe; //当前等级下一级升级所需总经验数

    /**
     * Valid only with a non-empty name and a positive level; for example level 0 fails even when a
     * name is present.
     */
    @JsonIgnore
    public boolean isValid() {
        return !TextUtils.isEmpty(name) && level > 0;
    }

    public LiveUser() {

    }

    /**
     * True only when lr is exactly 1.
     */
    @JsonIgnore
    public boolean showFamilyEnterEffect(){
        return lr == 1;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    /**
     * Returns id as the origin id, not the separate origin field.
     */
    @Override
    public long getOriginId() {
        return id;
    }

    @Override
    public long getOrigin() {
        return origin;
    }

    public int getLevelExpProgress() {
        return e;
    }

    public int getLevelExpMax() {
        return fe;
    }

    /**
     * True only when mysteryMan is exactly 1.
     */
    public boolean isMysteryMan() {
        return mysteryMan == 1;
    }

    // 此方法谨慎使用，只可保存部分信息，后续使用建议考虑此处阅读字段是否充足。
    public User convertToUser() {
        // Copies only name, avatar, id, origin and the mystery flag; level, template, badges and
        // the remaining fields are dropped.
        User user = new User();
        user.name = getName();
        user.headurl = getAvatar();
        user.origin_id = getOriginId();
        user.origin = getOrigin();
        user.mysteryer = mysteryMan;
        return user;
    }
}
