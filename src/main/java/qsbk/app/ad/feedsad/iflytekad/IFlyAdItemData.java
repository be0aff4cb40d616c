/*
 * Feed item built around one voiceads NativeADDataRef. The getters read the ref, and the icon
 * falls back to a bundled logo when the ref's icon is empty. onShow and onClick both notify the
 * ref and send FeedsAdStat2 stats with the params passed in.
 */
package qsbk.app.ad.feedsad.iflytekad;

import android.text.TextUtils;
import android.view.View;

import com.iflytek.voiceads.NativeADDataRef;

import qsbk.app.R;
import qsbk.app.ad.feedsad.BaseAdItemData;
import qsbk.app.ad.feedsad.FeedsAdStat2;
import qsbk.app.ad.feedsad.StatParams;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.utils.LogUtil;

public class IFlyAdItemData extends BaseAdItemData {

    public static final String STATISTIC_TAG = IFlyAd.STAT_TAG;

    NativeADDataRef ref;
    private boolean isExposured;
    private boolean isClickReported;
    private String location = "";

   public IFlyAdItemData(NativeADDataRef ref, StatParams params){
        super();
        this.ref = ref;
        // Items are always tagged as picture ads, whatever the ref contains.
        statParams = params.type("pic");
    }

    @Override
    public String getTitle() {
        return ref.getTitle();
    }

    @Override
    public String getDesc() {
        return ref.getSubTitle();
    }

    @Override
    public String getImage() {
        return ref.getImage();
    }

    @Override
    public String getIcon() {
        if(TextUtils.isEmpty(ref.getIcon())) {
            return FrescoImageloader.getDrawableUri(R.drawable.ic_ifly_logo);
        }
        return ref.getIcon();
    }

    @Override
    public String getBtnDesc() {
        return "";
    }

    @Override
    public boolean isDownload() {
        // Download ads are those whose ad type is exactly "download". This decides whether
        // IFlyAdCell may show its confirm dialog.
        return "download".equals(ref.getAdtype());
    }

    @Override
    public String getFrom() {
        return "此广告由voiceads提供";
    }

    @Override
    public void onClick(View view, int p) {
        if (ref != null && view != null) {
            LogUtil.d("ifly onclicked");
            // The SDK is told of every click, while the stat is sent only for the first one.
            ref.onClicked(view);
            if (!isClickReported) {
                FeedsAdStat2.onClick(statParams);
                isClickReported = true;
            }
        }
    }

    @Override
    public void onShow(View view, int p) {
        if (!isExposured && ref != null && view != null) {
            LogUtil.d("ifly exposured");
            FeedsAdStat2.onShow(statParams);
            // isExposured takes the SDK's return value, so if onExposured returns false, the show
            // stat is sent again the next time the item is shown.
            isExposured = ref.onExposured(view);
        }
    }
}
