/*
 * Holds one ranked entry parsed from single-letter JSON fields. The @JsonIgnore getters read those
 * fields without adding extra JSON properties. getUser builds a fresh User from the id, name,
 * avatar and source.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import qsbk.app.core.model.User;

public class BestBetResult {
    public long u;//用户ID
    public String n;//昵称
    public String a;//头像
    public String t;//头像模板
    public long s;//用户来源

    public int l;
    public int r;//排名
    public int p;
    public long w;//赢取数

    @JsonIgnore
    public int getRank(){
        return r;
    }

    @JsonIgnore
    public User getUser() {
        // A new User is made on each call. headurl takes the raw avatar a, not the template t.
        User user = new User();
        user.id = u;
        user.name = getName();
        user.headurl = getAvatar();
        user.origin = s;
        return user;
    }

    @JsonIgnore
    public String getName() {
        return n;
    }

    @JsonIgnore
    public String getAvatar() {
        return a;
    }

    @JsonIgnore
    public String getAvatarTemplate() {
        return t;
    }

    @JsonIgnore
    public void setAvatar(String avatar) {
        this.a = avatar;
    }

    @JsonIgnore
    public long getWinNum() {
        return w;
    }
}
