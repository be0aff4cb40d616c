/*
 * Holds the title, content, thumbnail URL and link of a share, built from a page's JSON by
 * fromJson and read through getters.
 */
package com.netease.cg.center.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class NCGShareContent {

    /**
     * Expects the string keys title, content, thumburl and url. The object is created before any
     * key is read, so malformed JSON returns null, but a missing key returns a partly filled
     * object: with url absent, the first three fields are set and url stays null.
     */
    public static NCGShareContent fromJson(String json) {
        NCGShareContent shareContent = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            shareContent = new NCGShareContent();
            shareContent.mTitle = jsonObject.getString("title");
            shareContent.mContent = jsonObject.getString("content");
            shareContent.mThumbUrl = jsonObject.getString("thumburl");
            shareContent.mUrl = jsonObject.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return shareContent;
    }

    private String mTitle;
    private String mContent;
    private String mThumbUrl;
    private String mUrl;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getThumbUrl() {
        return mThumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        mThumbUrl = thumbUrl;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public String toString() {
        return "NCGShareContent{" +
                "mTitle='" + mTitle + '\'' +
                ", mContent='" + mContent + '\'' +
                ", mThumbUrl='" + mThumbUrl + '\'' +
                ", mUrl='" + mUrl + '\'' +
                '}';
    }
}
