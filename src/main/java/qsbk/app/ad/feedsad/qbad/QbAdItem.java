/*
 * Holds one ad read from a JSON object and draws it as a list row. getView fills or reuses a row
 * and reports a show; a tap reports a click and opens the link through the app's redirect screen
 * when there is one. The getters hand the same fields to other ad layouts.
 */
package qsbk.app.ad.feedsad.qbad;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

import qsbk.app.R;
import qsbk.app.activity.RedirectActivity;
import qsbk.app.ad.feedsad.BaseAdItemData;
import qsbk.app.ad.feedsad.FeedsAdStat2;
import qsbk.app.image.FrescoImageloader;

/**
 * One of the app's own ads, from its server: a picture, a title and a link opened on tap.
 */
public class QbAdItem extends BaseAdItemData {

    private final String mTitle;
    private final String mDesc;
    private final String mImage;
    private final String mLink;
    private final String mBtnDesc;

    /**
     * optString yields an empty string for an absent key, so no field is null.
     */
    public QbAdItem(JSONObject json) {
        mTitle = json.optString("title");
        mDesc = json.optString("desc");
        mImage = json.optString("image");
        mLink = json.optString("link");
        mBtnDesc = json.optString("btn");
        // Every item, subclasses included, reports under the name QbAd with the JSON id.
        statParams = FeedsAdStat2.buidParams().name("QbAd").adId(json.optString("id"));
    }

    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, final int position) {
        // A recycled row is refilled rather than inflated again.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.qb_ad_item, parent, false);
        ((TextView) view.findViewById(R.id.title)).setText(mTitle);
        FrescoImageloader.displayImage((ImageView) view.findViewById(R.id.image), mImage);
        // The listener is set on each bind so the click carries the row's current position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QbAdItem.this.onClick(v, position);
            }
        });
        // Called on every bind, so a row scrolled back into view counts as another show.
        onShow(view, position);
        return view;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getDesc() {
        return mDesc;
    }

    @Override
    public String getIcon() {
        // The icon and the picture are the same image.
        return mImage;
    }

    @Override
    public String getImage() {
        return mImage;
    }

    @Override
    public String getBtnDesc() {
        return mBtnDesc;
    }

    @Override
    public String getFrom() {
        return "广告";
    }

    @Override
    public boolean isDownload() {
        return false;
    }

    @Override
    public void onShow(View view, int position) {
        FeedsAdStat2.onShow(getStatParams());
    }

    @Override
    public void onClick(View view, int position) {
        FeedsAdStat2.onClick(getStatParams());
        // The click is counted even when there is no link to open.
        if (!TextUtils.isEmpty(mLink)) {
            RedirectActivity.navigateToActivity(view.getContext(), mLink);
        }
    }
}
