/*
 * Parses banner and ad items from JSON and handles their click and impression reporting. paserJson
 * builds one banner, with an aspect ratio held at 2.46 or more and optional lists of tracking
 * URLs; parseJsonArray applies it to each array element. For items of type "ad", onShowOnScreen
 * and reportClick each send their statistic at most once per instance, guarded by two flags.
 * reportClick also requests the click URLs one after another. jumpTo reports the click for ads and
 * then navigates to the deeplink target for every type.
 */
package qsbk.app.model.qarticle;

import android.content.Context;
import android.text.TextUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.activity.RedirectActivity;
import qsbk.app.ad.feedsad.FeedsAdStat2;
import qsbk.app.ad.feedsad.StatParams;
import qsbk.app.common.rx.DisposeSubscriber;
import qsbk.app.model.common.QbBean;
import qsbk.app.utils.HttpRequester;
import qsbk.app.utils.Statistic;

public class QBBanner extends QbBean {
    public static final String TYPE_BANNER = "banner";
    public static final String TYPE_AD = "ad";
    /**
     * Lower bound for the banner's width-to-height ratio; flatter images are never made taller
     * than this.
     */
    public static final float MIN_ASPECTRATIO = 2.46F;
    public String title;
    public String target;
    public String type;
    public String id;
    public float ratio;
    public String imageUrl;
    public String adProvider;
    public String[] impressionUrls;
    public String[] clickUrls;
    private boolean isReportedClick;
    private boolean isReportedShow;


    public static QBBanner paserJson(JSONObject json) {
        if (json != null) {
            QBBanner banner = new QBBanner();
            banner.id = json.optString("id");
            banner.target = json.optString("deeplink");
            banner.title = json.optString("title");
            banner.imageUrl = json.optString("pic_url");
            // Starts from 2.8 when width or height is missing or not positive. For example,
            // 750x300 gives 2.5 and is kept, while 600x300 gives 2.0 and is raised to 2.46.
            banner.ratio = 2.8F;
            int width = json.optInt("width");
            int height = json.optInt("height");
            if (width > 0 && height > 0) {
                banner.ratio = width * 1.0F / height;
            }
            if (banner.ratio < MIN_ASPECTRATIO) {
                banner.ratio = MIN_ASPECTRATIO;
            }
            // Items without a "type" key are treated as plain banners, so they are never reported
            // as ads.
            banner.type = json.optString("type", TYPE_BANNER);
            banner.adProvider = json.optString("ad_provider");
            try {
                // The URL arrays stay null when their keys are absent. A JSONException while
                // reading an entry ends all URL parsing, yet the banner is still returned,
                // possibly with null entries or no click URLs.
                if(json.has("impression_urls")){
                    JSONArray impressionjs = json.optJSONArray("impression_urls");
                    int length = impressionjs.length();
                    banner.impressionUrls = new String[length];
                    for(int i=0;i<length;i++){
                        banner.impressionUrls[i] = impressionjs.getString(i);
                    }
                }
                if(json.has("click_urls")){
                    JSONArray clickJson = json.optJSONArray("click_urls");
                    int length = clickJson.length();
                    banner.clickUrls = new String[length];
                    for(int i=0;i<length;i++){
                        banner.clickUrls[i] = clickJson.getString(i);
                    }
                }
            }catch (JSONException x){
                x.printStackTrace();
            }
            return banner;
        }
        return null;
    }

    public void jumpTo(Context context, String pageCode, int position) {
        if(TextUtils.equals(type,TYPE_AD)){
            reportClick(pageCode,position);
        }
        RedirectActivity.navigateToActivity(context, target);

    }

    /**
     * Returns null, not an empty list, for null or empty input. A JSONException stops the loop and
     * returns the banners parsed up to that point.
     */
    public static List<QBBanner> parseJsonArray(JSONArray bannerJson)  {
        if (bannerJson != null && bannerJson.length() != 0) {
            List<QBBanner> list = new ArrayList<>();
            try{
                for (int i = 0; i < bannerJson.length(); i++) {
                    JSONObject json = bannerJson.getJSONObject(i);
                    if (json != null) {
                        QBBanner banner = paserJson(json);
                        list.add(banner);
                    }
                }
            }catch (JSONException x){
                x.printStackTrace();
            }
            return list;
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QBBanner banner = (QBBanner) o;

        if (!TextUtils.equals(id, banner.id)) return false;
        return TextUtils.equals(target, banner.target);

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (target != null ? target.hashCode() : 0);
        return result;
    }

    public void onShowOnScreen(String pageCode, int position) {
        // The position label is "b" plus the index, so position 2 becomes "b2".
        if(TextUtils.equals(type,TYPE_AD) && !isReportedShow){
            StatParams statParams=new StatParams().browseType(Statistic.getAdBrowseType(pageCode))
                       .type("pic").name("58").pos("b"+position);
            FeedsAdStat2.onShow(statParams);
            isReportedShow=true;
        }
    }

    public void reportClick(String pageCode,int position){
        if(TextUtils.equals(type,TYPE_AD) && ! isReportedClick){
            StatParams statParams=new StatParams().browseType(Statistic.getAdBrowseType(pageCode))
                    .type("pic").name("58").pos("b"+position);
            FeedsAdStat2.onClick(statParams);
            if(clickUrls != null){
                // Prepares one GET request per click URL.
                Observable<String >[] observables=new Observable[clickUrls.length];
                //点击汇报
                for(int i=0;i<clickUrls.length;i++){
                    observables[i] = HttpRequester.getInstance().get(clickUrls[i],null);
                }
                // Starting from an empty Observable and concatenating each request chains them, so
                // one finishes before the next starts. The subscribe below starts the chain.
                Observable target=Observable.empty();
                for(Observable observable: observables){
                    target=target.concatWith(observable);
                }

                target.subscribeWith(new DisposeSubscriber<String>(){

                    @Override
                    public void onNext(String o) {
                        super.onNext(o);

                    }
                });
            }
            // Set even when clickUrls is null, so later calls on this instance report nothing.
            isReportedClick=true;
        }
    }

}
