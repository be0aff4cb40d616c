/*
 * Recycler cell that renders one IFlyAdItemData. onCreate sizes the image area from the screen and
 * binds the views, onUpdate fills text and images from the item and installs a click handler, and
 * onShowOnScreen forwards exposure to the item. For download ads on networks that FeedsAdUtils
 * says need confirmation, a dialog appears first, and the click reaches the item only after the
 * user confirms. Every click forwarded to the item is also reported to ReportAdForMedalUtil.
 */
package qsbk.app.ad.feedsad.iflytekad;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.ad.feedsad.FeedsAdStat;
import qsbk.app.ad.feedsad.FeedsAdUtils;
import qsbk.app.common.widget.BaseRecyclerCell;
import qsbk.app.common.widget.RatingView;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.utils.HttpUtils;
import qsbk.app.utils.ReportAdForMedalUtil;
import qsbk.app.utils.TileBackground;
import qsbk.app.utils.UIHelper;

public class IFlyAdCell extends BaseRecyclerCell {

    ImageView mAdIV;
    TextView mDescTV;
    TextView mDownLoadTV;
    ImageView mLogoIV;
    TextView mPlayersTV;
    TextView mTitleTV;
    RelativeLayout mAdView;

    RatingView mStarRV;

    TextView downbt;

    /*允许最大高度*/
    private int mMaxHeight;
    /*图片的合理长度*/
    private int mImageWidth;
    private int mImageHeight;
    private int mRequestWidth;

    @Override
    public int getLayoutId() {
        return R.layout.feeds_ifly;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Sizes are computed before any binding, because setImageViewLayoutParam in onUpdate reads
        // them.
        initAdSize();
        UIHelper.setCornerAfterLollipop(findViewById(R.id.fl_image), UIHelper.dip2px(getContext(), 5.0F));
        mAdIV = findViewById(R.id.image);
        mDescTV = findViewById(R.id.content);
        mDownLoadTV = findViewById(R.id.downbt);
        mLogoIV = findViewById(R.id.userIcon);
        mPlayersTV = findViewById(R.id.players);
        mTitleTV = findViewById(R.id.userName);
        mAdView = findViewById(R.id.mainLayout);

        downbt = findViewById(R.id.downbt);

    }

    @Override
    public void onUpdate() {
        // A cell can be bound with no item, and then its views keep whatever they showed before.
        final IFlyAdItemData data = (IFlyAdItemData) getItem();
        if (data == null)
            return;
        mDescTV.setText(data.getDesc());
        // The text size follows the app-wide content setting, so it is reapplied on every bind.
        mDescTV.setTextSize(QsbkApp.getInstance().getCurrentContentTextSize());
        mDownLoadTV.setText(data.getBtnDesc());
        mTitleTV.setText(data.getTitle());
        mPlayersTV.setText(data.getFrom());

        FrescoImageloader.displayAvatar(mLogoIV, data.getIcon());

        // A tiled placeholder is shown until the ad image loads.
        Drawable backgroud = TileBackground.getBackgroud(mAdIV.getContext(), TileBackground.BgImageType.AD);

        FrescoImageloader.displayImage(mAdIV, data.getImage(),backgroud);
        setImageViewLayoutParam(mAdIV);
        // Each bind replaces the previous listener, so the handler always captures the current
        // item.
        mAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                String network = HttpUtils.getNetwork(getContext());
                // Non-download ads, and download ads on networks where notNeedShowConfirm returns
                // true, skip the dialog and go straight to the item.
                if(data.isDownload() && !FeedsAdUtils.notNeedShowConfirm(network)) {
                    AlertDialog dialog = new AlertDialog.Builder(getContext())
                            .setTitle("温馨提示").setCancelable(true)
                            .setMessage("当前为" + network + "网络，开始下载应用？")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    VdsAgent.onClick(this, dialog, which);
                                    dialog.dismiss();
                                }
                            }).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    VdsAgent.onClick(this, dialog, which);
                                    // Only this confirmed path also records the FeedsAdStat click
                                    // event under the ifly_native tag.
                                    FeedsAdStat.onClick(getContext(), "ifly_native");
                                    data.onClick(mAdView, getPosition());
                                    dialog.dismiss();
                                    //加入积分计划
                                    ReportAdForMedalUtil.report(ReportAdForMedalUtil.AD_PROVIDER.IFLY, ReportAdForMedalUtil.AD_TYPE.QIUSHILIST);
                                }
                            }).create();
                    dialog.show();
                    VdsAgent.showDialog(dialog);
                }else {
                    data.onClick(mAdView, getPosition());
                    //加入积分计划
                    ReportAdForMedalUtil.report(ReportAdForMedalUtil.AD_PROVIDER.IFLY, ReportAdForMedalUtil.AD_TYPE.QIUSHILIST);
                }
            }
        });
    }

    private void initAdSize(){
        Resources resources = getContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Example: a 1080×1920 screen with a 30 px margin gives a request width of 1020, a max
        // height of 2880, and an image height of (int)(1020 / 1.6) = 637.
        mRequestWidth = dm.widthPixels - resources.getDimensionPixelSize(R.dimen.profile_item_margin) * 2;
        mMaxHeight = (int) (dm.heightPixels * 1.5);
        mImageWidth = mRequestWidth;
        mImageHeight = (int)(mImageWidth / 1.6f);
    }

    private void setImageViewLayoutParam(ImageView imageView) {
        if (imageView == null)
            return;
        int[] arr = new int[2];
        // The fixed sizes from initAdSize are used rather than the loaded image's real size, so
        // every ad image gets the same box.
        caculateImageSize(arr, mImageWidth, mImageHeight);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(arr[0], arr[1]);
        imageView.setLayoutParams(rlp);
    }

    private void caculateImageSize(int[] result, int imgWidth, int imgHeight) {
        if (result == null) {
            throw new IllegalArgumentException("Param cannot be null.");
        }
        int width = mRequestWidth;
        // The height is scaled by mRequestWidth/imgWidth. Here imgWidth equals mRequestWidth, so
        // 637 stays 637, and it is then capped at mMaxHeight unless that value is -1.
        int height = (int) (imgHeight * ((float) mRequestWidth / (float) imgWidth));
        if (mMaxHeight != -1 && height > mMaxHeight) {
            height = mMaxHeight;
        }
        result[0] = width;
        result[1] = height;
    }

    @Override
    public void onShowOnScreen(View view) {
        super.onShowOnScreen(view);
        IFlyAdItemData data = (IFlyAdItemData)getItem();
        // This step is skipped before onCreate has bound mAdView, or when no item is set. The item
        // itself limits how often exposure is reported.
        if(data != null && mAdView != null){
            data.onShow(mAdView,getPosition());
        }
    }
}
