/*
 * Holds one official account row: its id, name, cover and avatar URLs, whether the user follows it
 * and whether they may unfollow it, exposed through the IUser accessors that the list adapter and
 * image helper read.
 */
package qsbk.app.im;

import org.json.JSONObject;

import qsbk.app.model.me.IUser;

public class OfficialSubscribeListItem implements IUser {
    //  原始数据
    private String id;
    private String name;
    private String icon; //pcover
    private String thumbUrl;
    private String mediumUrl;

    public boolean isSubscribe;
    public boolean canCancel;

    /**
     * Leaves thumbUrl and mediumUrl null.
     */
    OfficialSubscribeListItem(String pid, String pname, String picon, boolean subscribe, boolean cancel) {
        id = pid;
        name = pname;
        icon = picon;
        isSubscribe = subscribe;
        canCancel = cancel;
    }

    /**
     * Missing keys give empty strings, and a subscribe or cancel value that is missing or not 1
     * gives false; for example {"subscribe":1,"cancel":0} is followed but locked.
     */
    public OfficialSubscribeListItem(JSONObject item) {
        id = item.optString("pid");
        name = item.optString("pname");
        icon = item.optString("pcover");
        thumbUrl = item.optString("thumb");
        mediumUrl = item.optString("medium");
        isSubscribe=item.optInt("subscribe")==1;
        canCancel=item.optInt("cancel")==1;
    }

    @Override
    public String icon() {
        return icon;
    }

    @Override
    public String thumbUrl() {
        return thumbUrl;
    }

    @Override
    public String mediumUrl() {
        return mediumUrl;
    }

    @Override
    public String uid() {
        return id;
    }

    @Override
    public String name() {
        return name;
    }
}
