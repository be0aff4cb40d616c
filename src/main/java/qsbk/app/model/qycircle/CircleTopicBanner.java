/*
 * Holds one banner read from a server JSON object and, when asked, opens its link through
 * RedirectActivity.
 */
package qsbk.app.model.qycircle;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import qsbk.app.activity.RedirectActivity;
import qsbk.app.model.common.QbBean;

/**
 * A banner over the circle topic lists; type 4 is the weekly collection.
 */
public class CircleTopicBanner extends QbBean {
    private static final long serialVersionUID = -7071262301451216345L;

    public static final int TYPE_WEEKLY = 4;

    public String id;
    public int type;
    public String title;
    public String subTitle;
    public String picUrl;
    public String bigPicUrl;
    public String link;

    public static CircleTopicBanner parse(JSONObject json) {
        CircleTopicBanner banner = new CircleTopicBanner();
        banner.id = json.optString("id");
        banner.type = json.optInt("type");
        banner.title = json.optString("title");
        banner.subTitle = json.optString("sub_title");
        banner.picUrl = json.optString("pic_url");
        // Without a big_pic_url key, the big picture falls back to the value already read for
        // pic_url. parse uses json at once, so it must not be null.
        banner.bigPicUrl = json.optString("big_pic_url", banner.picUrl);
        banner.link = json.optString("link");
        return banner;
    }

    public void jumpTo(Context context) {
        // A null context or an empty link makes jumpTo do nothing, so a banner without a link is
        // safe to tap.
        if (context != null && !TextUtils.isEmpty(link)) {
            RedirectActivity.navigateToActivity(context, link);
        }
    }
}
