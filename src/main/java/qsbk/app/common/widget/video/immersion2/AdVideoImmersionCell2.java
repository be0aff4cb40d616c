/*
 * Plays a video ad full-screen in an ImmersionPlayerView2, on top of the shared ad text and button
 * that the parent binds. onUpdate sizes the player to the ad's aspect ratio, sets the video and
 * shows the ad's image as the preview picture.
 */
package qsbk.app.common.widget.video.immersion2;

import qsbk.app.R;
import qsbk.app.ad.feedsad.BaseVideoAdItemData;
import qsbk.app.business.media.video.QBPlayerView;
import qsbk.app.image.FrescoImageloader;

/**
 * A full-screen video ad.
 */
public class AdVideoImmersionCell2 extends AdImmersionCell2 {

    public ImmersionPlayerView2 playerView;

    public AdVideoImmersionCell2(OnImmersionHostListener hostListener) {
        super(hostListener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cell_video_immersion;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        playerView = findViewById(R.id.playerview);
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        BaseVideoAdItemData ad = (BaseVideoAdItemData) getItem();
        // The size mode and ratio go in before setVideo, the same order ImmersionPlayerView2.bind
        // uses for posts.
        playerView.setVideoSizeMode(QBPlayerView.VideoSizeMode_Exactly);
        playerView.setAspectRatio(ad.getVideoAspectRatio());
        playerView.setVideo(ad.getVideo());
        if (playerView.getPreviewView() != null) {
            FrescoImageloader.displayImage(playerView.getPreviewView(), ad.getImage());
        }
    }

    @Override
    public QBPlayerView getPlayWidget() {
        return playerView;
    }
}
