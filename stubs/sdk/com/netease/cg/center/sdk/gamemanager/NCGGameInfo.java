// Stand-in for the NetEase game-centre SDK's game description, parsed from the page's JSON.
package com.netease.cg.center.sdk.gamemanager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class NCGGameInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mGameId;
    private String mGameName;
    private String mUrl;
    private String mVersion;
    private String mMd5;
    private String mPackageName;
    private long mFileSize;

    public static NCGGameInfo fromJson(String json) {
        try {
            return fromJson(new JSONObject(json));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public static NCGGameInfo[] fromJsonArray(String json) {
        try {
            JSONArray array = new JSONArray(json);
            NCGGameInfo[] infos = new NCGGameInfo[array.length()];
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                infos[i] = obj == null ? null : fromJson(obj);
            }
            return infos;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    private static NCGGameInfo fromJson(JSONObject obj) {
        NCGGameInfo info = new NCGGameInfo();
        info.mGameId = obj.optString("gameId");
        info.mGameName = obj.optString("gameName");
        info.mUrl = obj.optString("url");
        info.mVersion = obj.optString("version");
        info.mMd5 = obj.optString("md5");
        info.mPackageName = obj.optString("packageName");
        info.mFileSize = obj.optLong("fileSize");
        return info;
    }

    public String getGameId() {
        return mGameId;
    }

    public String getGameName() {
        return mGameName;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getMd5() {
        return mMd5;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public long getFileSize() {
        return mFileSize;
    }
}
