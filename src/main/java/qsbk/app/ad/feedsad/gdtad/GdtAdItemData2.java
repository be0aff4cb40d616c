/*
 * Wraps one native ad object from the com.qq.e SDK as a feed item. The getters pass its title,
 * text, image and icon straight through, and getBtnDesc turns an app ad's status into a button
 * label. onShow and onClick each send at most one stat per item through FeedsAdStat2, using the
 * StatParams given at construction. onResume and onDestory forward lifecycle calls to the wrapped
 * ad.
 */
package qsbk.app.ad.feedsad.gdtad;

import android.view.View;

import com.qq.e.ads.nativ.NativeUnifiedADData;

import qsbk.app.ad.feedsad.BaseAdItemData;
import qsbk.app.ad.feedsad.FeedsAdStat2;
import qsbk.app.ad.feedsad.StatParams;
import qsbk.app.utils.LogUtil;

public class GdtAdItemData2 extends BaseAdItemData {

    /**
     * The wrapped SDK ad. Every getter dereferences it, so it must be non-null for anything beyond
     * construction.
     */
    NativeUnifiedADData mInternalAd;
    StatParams statParams;
    private boolean isShowReported; //曝光上报过了
    private boolean isClickReported; //点击上报过了

    public GdtAdItemData2(NativeUnifiedADData ad, StatParams params) {
        this.mInternalAd = ad;
        this.statParams = params;
        // Both values must be present to tag the params. If either is null, the type is left
        // unset.
        if (mInternalAd != null && statParams != null) {
            // 广告类型 2 为视频广告
            statParams.type(mInternalAd.getAdPatternType() == 2 ? "video" : "pic");
        }
    }

    @Override
    public String getTitle() {
        return mInternalAd.getTitle();
    }

    @Override
    public String getDesc() {
        return mInternalAd.getDesc();
    }

    @Override
    public String getImage() {
        return mInternalAd.getImgUrl();
    }

    @Override
    public String getIcon() {
        return mInternalAd.getIconUrl();
    }

    @Override
    public String getBtnDesc() {
        // Non-app ads always get the fixed label. App ads pick a label from getAppStatus, and any
        // status not listed falls back to that same label.
        if(!mInternalAd.isAppAd()){
            return "浏览";
        }else{
            int status = mInternalAd.getAppStatus();
            switch (status) {
                case 0:
                    return "下载";
                case 1:
                    return "启动";
                case 2:
                    return "更新";
                case 4://下载中，
                    return mInternalAd.getProgress() + "%";
                case 8://下载完成，安装
                    return "安装";
                case 16://下载失败，重新下载
                    return "下载失败，重新下载";
                default:
                    return "浏览";
            }
        }
    }

    @Override
    public boolean isDownload() {
        return mInternalAd.isAppAd();
    }

    @Override
    public String getFrom() {
        return "本广告由腾讯广点通提供";
    }

    @Override
    public StatParams getStatParams() {
        return statParams;
    }

    @Override
    public void onClick(View view, int p) {
        LogUtil.d("gdt ad onClick p = " + p);
        // Only the first click on an item is counted; later clicks are logged but report nothing.
        // pos(p) stamps the current list position onto the params.
        if (!isClickReported) {
            FeedsAdStat2.onClick(getStatParams().pos(p));
            isClickReported = true;
        }
    }

    @Override
    public void onShow(View view, int p) {
        LogUtil.d("gdt ad onExposured p = " + p);
        // Exposure is also reported once per item, however often the cell calls onShow.
        if (!isShowReported) {
            FeedsAdStat2.onShow(getStatParams().pos(p));
            isShowReported = true;
        }
    }

    public void onResume() {
        mInternalAd.resume();
    }

    public void onDestory() {
        mInternalAd.destroy();
    }

    public NativeUnifiedADData get() {
        return mInternalAd;
    }
}
