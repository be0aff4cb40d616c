/*
 * Shows a full-screen ad whose player is a FakeGdtPlayerView2 over a still picture. The shared ad
 * parent fills the icon, title, text and button, and then this class puts the ad's image into the
 * player's preview. The host gets the fake player from getPlayWidget.
 */
package qsbk.app.common.widget.video.immersion2;

import qsbk.app.R;
import qsbk.app.ad.feedsad.AdItemData;
import qsbk.app.business.media.video.FakeGdtPlayerView2;
import qsbk.app.business.media.video.QBPlayerView;
import qsbk.app.image.FrescoImageloader;

/**
 * A full-screen ad of the ad network's native kind; its player only counts down.
 */
public class AdGdt2ImmersionCell2 extends AdImmersionCell2 {

    public FakeGdtPlayerView2 fakePlayerView;

    public AdGdt2ImmersionCell2(OnImmersionHostListener hostListener) {
        super(hostListener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cell_ad_gdt_immersion;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        fakePlayerView = findViewById(R.id.playerview);
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        // Skipped when the layout's player has no preview view.
        if (fakePlayerView.getPreviewView() != null) {
            FrescoImageloader.displayImage(fakePlayerView.getPreviewView(), ((AdItemData) getItem()).getImage());
        }
    }

    @Override
    public QBPlayerView getPlayWidget() {
        return fakePlayerView;
    }
}
