/*
 * Recycler cell for circle pages that draws one ad item in the circle layout, binds it to the SDK
 * and plays video ads in a MediaView. onCreate looks up the views, rounds the image frame and
 * single-image layout, and sets the tiled ad background drawable. onUpdate fills in the title,
 * description, source, button text, avatar and image, and shows the image or the video view by
 * pattern type. It then registers the clickable views and an event listener that sends exposures
 * and clicks back to the item with the container view and the current position. The video listener
 * only logs.
 */
package qsbk.app.ad.feedsad.gdtad;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.R;
import qsbk.app.common.widget.BaseRecyclerCell;
import qsbk.app.common.widget.RatingView;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.utils.TileBackground;
import qsbk.app.utils.UIHelper;
import qsbk.app.utils.VideoLoadConfig;

/**
 * Same bind flow as GdtAd2Cell, but the main layout is not one of the clickable views, and reports
 * use the ad container as their view.
 */
public class GdtAd2CircleCell extends BaseRecyclerCell {
    private static final String TAG = GdtAd2CircleCell.class.getSimpleName();

    protected TextView mNameView;
    /**
     * Container view that the SDK ad object is bound to in onUpdate.
     */
    public NativeAdContainer mAdContainer;
    protected ImageView mAvatarView;
    protected TextView mContentView;
    protected TextView playersView;
    protected TextView downBtn;
    public View mMainLayout;


    //图片和视频
    protected View oneImageLayout; //单图图片布局
    protected ImageView imageView; //单图
    protected ImageView playVideo; //播放视频icon
    protected MediaView gdtVideo; //视频播放
    protected RatingView ratingView;

    @Override
    public int getLayoutId() {
        return R.layout.cell_qiuyoucircle_gdt2_ad;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        UIHelper.setCornerAfterLollipop(findViewById(R.id.fl_image), UIHelper.dip2px(getContext(), 5f));
        mAdContainer = findViewById(R.id.ad_container);
        mMainLayout = findViewById(R.id.mainLayout);
        mAvatarView = findViewById(R.id.avatar);
        mNameView = findViewById(R.id.nickname);
        mContentView = findViewById(R.id.content);
        imageView = findViewById(R.id.image);
        gdtVideo = findViewById(R.id.video);
        playVideo = findViewById(R.id.play_video);
        ratingView = findViewById(R.id.ratting);
        playersView = findViewById(R.id.players);
        downBtn = findViewById(R.id.downbt);
        // Assigns the inherited defaultDrawable field the tiled background of the AD type, built
        // from this cell's context.
        defaultDrawable = TileBackground.getBackgroud(getContext(), TileBackground.BgImageType.AD);
        oneImageLayout = findViewById(R.id.imageLayout);
        // Rounds the single-image layout with a 5dp radius, converted to pixels for the current
        // density.
        UIHelper.setCornerAfterLollipop(oneImageLayout, UIHelper.dip2px(getContext(), 5f));
    }


    @Override
    public void onUpdate() {
        // The bound item must be a GdtAdItemData2, or the cast throws; when it is null, nothing is
        // updated.
        final GdtAdItemData2 item = (GdtAdItemData2) getItem();
        if (item != null) {
            mNameView.setText(item.getTitle());//设置广告title
            mContentView.setText(item.getDesc());
            playersView.setText(item.getFrom());//设置广告来源
            downBtn.setText(item.getBtnDesc());
            FrescoImageloader.displayAvatar(mAvatarView, item.getIcon());
            // Unlike the feed cell, the image is loaded with no size limit and no placeholder.
            FrescoImageloader.displayImage(imageView, item.getImage());
            // The local holds the raw SDK ad object taken from the item; the visibility check,
            // binding and media calls all use it.
            NativeUnifiedADData GdtAdItemData2 = item.get();
            // 2 为视频广告
            if (GdtAdItemData2.getAdPatternType() == 2) {
                // Both branches set both visibilities, so a reused cell never shows the image or
                // the video left over from its previous ad.
                imageView.setVisibility(View.GONE);
                gdtVideo.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                gdtVideo.setVisibility(View.GONE);
            }
            // mMainLayout is left out here, so taps on the layout outside these views do not count
            // as ad clicks.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(downBtn);
            clickableViews.add(mNameView);
            clickableViews.add(mContentView);
            clickableViews.add(imageView);
            clickableViews.add(gdtVideo);
            clickableViews.add(mAvatarView);
            clickableViews.add(playersView);
            GdtAdItemData2.bindAdToView(getContext(), mAdContainer, null, clickableViews);
            GdtAdItemData2.setNativeAdEventListener(new NativeADEventListener() {
                @Override
                public void onADExposed() {
                    // 上报广告曝光
                    if (item != null) {
                        // The report uses mAdContainer as its view, and getPosition is read when
                        // the exposure fires rather than when the view was bound.
                        item.onShow(mAdContainer, getPosition());
                    }
                }

                @Override
                public void onADClicked() {
                    // 上报广告点击
                    if (item != null) {
                        item.onClick(mAdContainer, getPosition());
                    }

                }

                @Override
                public void onADError(AdError error) {
                    // Only logs the SDK error code and message; the cell stays as it is.
                    Log.d(TAG, "onADError error code :" + error.getErrorCode() + "  error msg: " + error.getErrorMsg());
                }

                @Override
                public void onADStatusChanged() {
                    // Refreshes the button text when a download ad changes state; item cannot be
                    // null here because this listener is only set inside the null check.
                    downBtn.setText(item.getBtnDesc());
                }
            });
            // 视频广告绑定MediaView来展示视频素材
            if (GdtAdItemData2.getAdPatternType() == 2) {
                // Built on each bind, so the current autoplay setting applies to every newly bound
                // video.
                VideoOption option = getVideoOption();
                // The media callbacks below only write debug log lines.
                GdtAdItemData2.bindMediaView(gdtVideo, option, new NativeADMediaListener() {

                    @Override
                    public void onVideoInit() {
                        Log.d(TAG, "onVideoInit: ");
                    }

                    @Override
                    public void onVideoLoading() {
                        Log.d(TAG, "onVideoLoading: ");
                    }

                    @Override
                    public void onVideoReady() {
                        Log.d(TAG, "onVideoReady: ");
                    }

                    @Override
                    public void onVideoLoaded(int i) {
                        Log.d(TAG, "onVideoLoaded: ");
                    }

                    @Override
                    public void onVideoStart() {
                        Log.d(TAG, "onVideoStart: ");
                    }

                    @Override
                    public void onVideoPause() {
                        Log.d(TAG, "onVideoPause: ");
                    }

                    @Override
                    public void onVideoStop() {
                        Log.d(TAG, "onVideoStop: ");
                    }

                    @Override
                    public void onVideoClicked() {
                        Log.d(TAG, "onVideoClicked: ");
                    }

                    @Override
                    public void onVideoResume() {
                        Log.d(TAG, "onVideoResume: ");
                    }

                    @Override
                    public void onVideoCompleted() {
                        Log.d(TAG, "onVideoCompleted: ");
                    }

                    @Override
                    public void onVideoError(AdError error) {
                        Log.d(TAG, "onVideoError: ");
                    }
                });
            }
        }
    }

    /**
     * Sets the autoplay policy value to 1 when VideoLoadConfig.isAutoPlay is true and to 0
     * otherwise; video always starts muted.
     */
    public VideoOption getVideoOption() {
        VideoOption.Builder builder = new VideoOption.Builder();
        if (VideoLoadConfig.isAutoPlay(getContext())) {
            builder.setAutoPlayPolicy(1);
        } else {
            builder.setAutoPlayPolicy(0);
        }
        builder.setAutoPlayMuted(true);
        return builder.build();
    }

}
