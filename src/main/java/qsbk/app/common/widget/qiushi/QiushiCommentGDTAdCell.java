/*
 * Shows one native feed ad inside a comment list, filling the title, description, icon and image
 * from a GdtAdItemData2 and handing the views to the ad SDK. onCreate finds the views once and
 * tags the cell on its root view. onUpdate runs for each bound item: it picks the image or video
 * view by the ad's pattern type, registers the clickable views and forwards the SDK's exposure and
 * click callbacks to the item. Video ads also get a media binding configured by getVideoOption.
 */
package qsbk.app.common.widget.qiushi;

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
import qsbk.app.ad.feedsad.gdtad.GdtAdItemData2;
import qsbk.app.common.widget.BaseCell;
import qsbk.app.common.widget.FriendTextView;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.utils.MobileTransformationMethod;
import qsbk.app.utils.UIHelper;
import qsbk.app.utils.VideoLoadConfig;

/**
 * The public view fields are set in onCreate, so onUpdate must only run after it.
 */
public class QiushiCommentGDTAdCell extends BaseCell {
    public View mMainLayout;
    public TextView mContentView;
    public TextView likeCount;
    public FriendTextView mTitleView;
    public ImageView mIConView;
    /**
     * The ad mark view is hidden as soon as the layout is inflated.
     */
    public View adMark;
    public NativeAdContainer mAdContainer;
    public MediaView mAdVideo;
    public ImageView mAdIV;

    @Override
    public void onCreate() {
        setCellView(R.layout.qiushi_comment_gdt_ad);
        mMainLayout = findViewById(R.id.mainLayout);
        mTitleView = findViewById(R.id.userName);
        mContentView = findViewById(R.id.content);
        mContentView.setTransformationMethod(new MobileTransformationMethod());
        mIConView = findViewById(R.id.userIcon);
        adMark = findViewById(R.id.ad_mark);
        adMark.setVisibility(View.GONE);
        mAdContainer = findViewById(R.id.ad_container);
        mAdIV = findViewById(R.id.image);
        // The image and the video views get the same 5dp corner radius, so both ad styles share
        // one shape.
        UIHelper.setCornerAfterLollipop(mAdIV, UIHelper.dip2px(5.0f));
        mAdVideo = findViewById(R.id.video);
        UIHelper.setCornerAfterLollipop(mAdVideo, UIHelper.dip2px(5.0f));
        // Tags the root view with this cell, so code holding only the view can get back to the
        // cell.
        getCellView().setTag(this);
    }

    @Override
    public void onUpdate() {
        // The item must be a GdtAdItemData2, or the cast throws a ClassCastException.
        final GdtAdItemData2 item = (GdtAdItemData2) getItem();
        mTitleView.setText(item.getTitle());
        mContentView.setText(item.getDesc());
        FrescoImageloader.displayAvatar(mIConView, item.getIcon());
        // The static image is loaded even for video ads. Only its visibility changes below.
        FrescoImageloader.displayImage(mAdIV, item.getImage(), QsbkApp.getInstance().getResources().getDrawable(UIHelper.getDefaultImagePlaceHolder()));
        NativeUnifiedADData videoAdData = item.get();
        // Pattern type 2 is handled as video. It shows the MediaView and hides the image, and any
        // other value does the reverse. The same check later decides whether the media is bound.
        if (videoAdData.getAdPatternType() == 2) {
            mAdIV.setVisibility(View.GONE);
            mAdVideo.setVisibility(View.VISIBLE);
        } else {
            mAdIV.setVisibility(View.VISIBLE);
            mAdVideo.setVisibility(View.GONE);
        }

        // Taps on any of these views, including the whole main layout, go to the SDK as ad clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(mTitleView);
        clickableViews.add(mContentView);
        clickableViews.add(mAdIV);
        clickableViews.add(mAdVideo);
        clickableViews.add(mIConView);
        clickableViews.add(mMainLayout);
        // Binds the ad data to the container that wraps the cell's views, passing null for the
        // third argument.
        videoAdData.bindAdToView(getContext(), mAdContainer, null, clickableViews);
        // Exposure and click are passed on to the item with the main layout and the cell's
        // position. Errors and status changes are ignored.
        videoAdData.setNativeAdEventListener(new NativeADEventListener() {

            @Override
            public void onADExposed() {
                item.onShow(mMainLayout, getPosition());
            }

            @Override
            public void onADClicked() {
                item.onClick(mMainLayout, getPosition());
            }

            @Override
            public void onADError(AdError adError) {

            }

            @Override
            public void onADStatusChanged() {

            }
        });
        // 绑定视频广告
        if (videoAdData.getAdPatternType() == 2) {
            // Playback options are read from the user's auto-play setting each time a video ad is
            // bound.
            VideoOption videoOption = getVideoOption();
            // Each media callback only writes a debug log line under TAG, so playback state never
            // changes the cell.
            videoAdData.bindMediaView(mAdVideo, videoOption, new NativeADMediaListener() {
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
                public void onVideoLoaded(int videoDuration) {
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
                public void onVideoError(AdError adError) {
                    Log.d(TAG, "onVideoError: ");

                }
            });
        }

    }

    /**
     * Builds the video options. The auto-play policy is 1 when VideoLoadConfig reports auto-play
     * for this context and 0 otherwise. Playback always starts muted, whatever the setting.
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

    private static final String TAG = QiushiCommentGDTAdCell.class.getSimpleName();

}
