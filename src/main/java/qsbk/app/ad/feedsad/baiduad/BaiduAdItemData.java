/*
 * Adapts a Baidu feed ad response to the app's common feed-ad item, so list cells can read its
 * text, images and download flag and pass on clicks and impressions. The display getters swap
 * fields for download ads. onShow and onClick each send their stat through FeedsAdStat2 once per
 * item, using the StatParams built in the constructor with the current position. onShow then
 * records the SDK impression only on that first call. onClick passes every tap to the SDK, first
 * asking for confirmation when an app download would start on a network that needs it.
 */
package qsbk.app.ad.feedsad.baiduad;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.mobad.feeds.NativeResponse;
import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.ad.feedsad.BaseAdItemData;
import qsbk.app.ad.feedsad.FeedsAdStat2;
import qsbk.app.ad.feedsad.FeedsAdUtils;
import qsbk.app.ad.feedsad.StatParams;
import qsbk.app.utils.HttpUtils;
import qsbk.app.utils.ReportAdForMedalUtil;

public class BaiduAdItemData extends BaseAdItemData {
    private NativeResponse ref;
    private StatParams mStatParams;
    private boolean isShowReported;
    private boolean isClickReported;

    public BaiduAdItemData(NativeResponse nativeResponse, StatParams p) {
        this.ref = nativeResponse;
        // The stored params are whatever p.type("pic") returns, and each stat call applies
        // pos(pos) to them.
        mStatParams = p.type("pic");
    }

    public NativeResponse getRef() {
        return ref;
    }

    /**
     * The helper methods check ref for null, but the getters below dereference it directly, so
     * those getters need a non-null response.
     */
    public void handleClick(View clickView) {
        if (ref != null) {
            ref.handleClick(clickView);
        }
    }

    public void recordImpression(RelativeLayout relativeLayout) {
        if (ref != null) {
            ref.recordImpression(relativeLayout);
        }
    }

    @Override
    public String getTitle() {
        // For a download ad the brand name becomes the title and the ad title moves into the
        // description (see getDesc). Other ads show their title and description unchanged.
        return ref.isDownloadApp() ? ref.getBrandName() : ref.getTitle();
    }

    @Override
    public String getDesc() {
        return ref.isDownloadApp() ? ref.getTitle() : ref.getDesc();
    }

    @Override
    public String getImage() {
        return ref.getImageUrl();
    }

    @Override
    public String getBtnDesc() {
        return "";
    }

    @Override
    public String getFrom() {
        return "本广告由百度广告提供";
    }

    @Override
    public String getIcon() {
        return ref.getIconUrl();
    }

    @Override
    public boolean isDownload() {
        return ref.isDownloadApp();
    }

    @Override
    public void onClick(final View v, int pos) {
        // The click stat is sent only on the first tap; every tap still reaches the SDK below.
        if (!isClickReported) {
            FeedsAdStat2.onClick(mStatParams.pos(pos));
            isClickReported = true;
        }
        // The click stat above is sent before this null check, so a tap is counted even when there
        // is no response to forward it to.
        if (ref == null) return;

        Context ctx = v.getContext();
        if (ref.isDownloadApp()) {
            String network = HttpUtils.getNetwork(ctx);
            // A download on a network that needs confirmation starts only from the positive dialog
            // button; after cancelling, a later tap asks again.
            if (FeedsAdUtils.notNeedShowConfirm(network)) {
                ref.handleClick(v);
                // Every path that forwards the tap to the SDK files the same medal report right
                // after it: here, in the confirm button and in the non-download branch.
                ReportAdForMedalUtil.report(ReportAdForMedalUtil.AD_PROVIDER.BAIDU, ReportAdForMedalUtil.AD_TYPE.QIUYOUQUANLIST);
            } else {
                // Ask before starting an app download on this network
                AlertDialog alertDialog = new AlertDialog.Builder(ctx)
                        .setTitle("温馨提示")
                        .setCancelable(true)
                        .setMessage("当前为" + network + "网络，开始下载应用？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                VdsAgent.onClick(this, dialog, which);
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                VdsAgent.onClick(this, dialog, which);
                                // The tapped view v is captured as final, so the download starts
                                // from the original view once the user confirms.
                                ref.handleClick(v);
                                dialog.dismiss();
                                ReportAdForMedalUtil.report(ReportAdForMedalUtil.AD_PROVIDER.BAIDU, ReportAdForMedalUtil.AD_TYPE.QIUYOUQUANLIST);
                            }
                        }).create();
                alertDialog.show();
                VdsAgent.showDialog(alertDialog);
            }
        } else {
            ref.handleClick(v);
            ReportAdForMedalUtil.report(ReportAdForMedalUtil.AD_PROVIDER.BAIDU, ReportAdForMedalUtil.AD_TYPE.QIUYOUQUANLIST);
        }
    }

    @Override
    public void onShow(final View v, int pos) {
        // Repeat calls return early, so the SDK impression is recorded at most once per item.
        if (!isShowReported) {
            FeedsAdStat2.onShow(mStatParams.pos(pos));
            isShowReported = true;
        } else {
            return;
        }
        if (ref != null) {
            ref.recordImpression(v);
        }

    }

    @Override
    public StatParams getStatParams() {
        return mStatParams;
    }
}
