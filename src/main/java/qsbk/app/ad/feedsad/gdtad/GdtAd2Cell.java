/*
 * Recycler cell that draws one queued ad item in the feed layout. onCreate looks up the views and
 * rounds the corners of the image frame, the image and the video view. onUpdate copies the item's
 * text and images into the views and shows either the image or the video view, depending on the
 * ad's pattern type. It then hands the ad container and a list of clickable views to the SDK, and
 * sends exposure and click callbacks back to the item for reporting. Video ads are also bound to
 * the MediaView, with playback options taken from getVideoOption.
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

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.common.widget.BaseRecyclerCell;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.utils.UIHelper;
import qsbk.app.utils.VideoLoadConfig;

public class GdtAd2Cell extends BaseRecyclerCell {

    private static final String TAG = GdtAd2Cell.class.getSimpleName();

    /**
     * Container view that the SDK ad object is bound to in onUpdate.
     */
    public NativeAdContainer mAdContainer;

    public ImageView mIConView;
    public TextView mTitleView;
    public TextView mContentView;
    public TextView mSourceView;
    public TextView mDownloadView;
    public View mMainLayout;

    public ImageView mAdIV;
    public MediaView mAdVideo;

    @Override
    public int getLayoutId() {
        return R.layout.feeds_gdt_2;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Rounds the image frame with a 5dp radius, converted to pixels for the current density.
        UIHelper.setCornerAfterLollipop(findViewById(R.id.fl_image), UIHelper.dip2px(getContext(), 5f));
        mAdContainer = findViewById(R.id.ad_container);
        mAdIV = findViewById(R.id.image);
        UIHelper.setCornerAfterLollipop(mAdIV, UIHelper.dip2px(5f));
        mAdVideo = findViewById(R.id.video);
        UIHelper.setCornerAfterLollipop(mAdVideo, UIHelper.dip2px(5f));
        mTitleView = findViewById(R.id.userName);
        mContentView = findViewById(R.id.content);
        mSourceView = findViewById(R.id.players);
        mMainLayout = findViewById(R.id.mainLayout);
        mDownloadView = findViewById(R.id.downbt);
        mIConView = findViewById(R.id.userIcon);

    }

    @Override
    public void onUpdate() {
        // The bound item must be a GdtAdItemData2, or this cast throws; a null item leaves the
        // views as they were.
        final GdtAdItemData2 item = (GdtAdItemData2) getItem();
        if (item != null) {
            mTitleView.setText(item.getTitle());
            mContentView.setText(item.getDesc());
            mSourceView.setText(item.getFrom());
            mDownloadView.setText(item.getBtnDesc());


            // 设置图文图片
            FrescoImageloader.displayAvatar(mIConView, item.getIcon());
            // Loads the cover image at half the screen width in both dimensions, with the app's
            // default placeholder drawable shown until it is ready.
            FrescoImageloader.displayImage(mAdIV, item.getImage(), QsbkApp.getInstance().getResources().getDrawable(UIHelper.getDefaultImagePlaceHolder()), false, UIHelper.getScreenWidth() / 2, UIHelper.getScreenWidth() / 2);
            // The local holds the raw SDK ad object taken from the item; the binding, listener and
            // media calls below all go through it.
            NativeUnifiedADData GdtAdItemData2 = item.get();
            // 2 为视频广告
            if (GdtAdItemData2.getAdPatternType() == 2) {
                // Both branches set both visibilities, so a reused cell never keeps the image or
                // the video view from the ad it showed before.
                mAdIV.setVisibility(View.GONE);
                mAdVideo.setVisibility(View.VISIBLE);
            } else {
                mAdIV.setVisibility(View.VISIBLE);
                mAdVideo.setVisibility(View.GONE);
            }

            // Every visible part of the cell, the main layout included, is passed in, so a tap
            // anywhere on the cell reaches the SDK as an ad click.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(mDownloadView);
            clickableViews.add(mTitleView);
            clickableViews.add(mContentView);
            clickableViews.add(mAdIV);
            clickableViews.add(mAdVideo);
            clickableViews.add(mIConView);
            clickableViews.add(mSourceView);
            clickableViews.add(mMainLayout);
            // 绑定可点击区域，点击事件由回调NativeADEventListener处理
            GdtAdItemData2.bindAdToView(getContext(), mAdContainer, null, clickableViews);
            // 设置广告的展示和点击回调
            GdtAdItemData2.setNativeAdEventListener(new NativeADEventListener() {
                // getPosition is read when the SDK fires this callback, not when the view is
                // bound, so the reported position is the cell's position at that moment.
                @Override
                public void onADExposed() {
                    // 广告展示上报
                    item.onShow(mMainLayout, getPosition());
                }

                // Reports with mMainLayout as the view, as onADExposed does.
                @Override
                public void onADClicked() {
                    // 广告点击上报
                    item.onClick(mMainLayout, getPosition());
                }

                // 广告展示失败
                @Override
                public void onADError(AdError error) {
                }

                // 当广告为下载类广告时，如果广告当前状态发生变化，会回调此接口
                @Override
                public void onADStatusChanged() {
                    mDownloadView.setText(item.getBtnDesc());// 更新广告状态文案
                }
            });
            // 视频广告绑定MediaView来展示视频素材
            if (GdtAdItemData2.getAdPatternType() == 2) {
                // The option is rebuilt on every bind, so a change to the autoplay setting takes
                // effect the next time the cell is updated.
                VideoOption option = getVideoOption();
                // Each media callback only writes a debug log line and changes no state.
                GdtAdItemData2.bindMediaView(mAdVideo, option, new NativeADMediaListener() {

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
     * Sets the autoplay policy value to 1 when VideoLoadConfig.isAutoPlay is true for this context
     * and to 0 otherwise, and always starts playback muted.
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
