/*
 * Shows a full-screen picture ad. The shared ad parent binds the icon, title, text and button, and
 * this class shows the ad's image in the preview of a FakePlayerView2, which it also hands to the
 * host as the play widget.
 */
package qsbk.app.common.widget.video.immersion2;

import qsbk.app.R;
import qsbk.app.ad.feedsad.AdItemData;
import qsbk.app.business.media.video.FakePlayerView2;
import qsbk.app.business.media.video.QBPlayerView;
import qsbk.app.image.FrescoImageloader;

/**
 * A full-screen picture ad; its player only counts down, so autoplay moves on as after a video.
 */
public class AdImageImmersionCell2 extends AdImmersionCell2 {

    public FakePlayerView2 playerView;

    public AdImageImmersionCell2(OnImmersionHostListener hostListener) {
        super(hostListener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cell_ad_image_immersion;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        playerView = findViewById(R.id.playerview);
    }

    @Override
    public void onUpdate() {
        // The parent runs first so the ad text is bound before the picture; the cast below assumes
        // the item is an AdItemData.
        super.onUpdate();
        if (playerView.getPreviewView() != null) {
            FrescoImageloader.displayImage(playerView.getPreviewView(), ((AdItemData) getItem()).getImage());
        }
    }

    @Override
    public QBPlayerView getPlayWidget() {
        return playerView;
    }
}
