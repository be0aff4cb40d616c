/*
 * Adds the app-wide autoplay setting from QsbkApp on top of the selection, data and resume
 * conditions. It finds the target widget through a strategy supplied by setStategy.
 */
package qsbk.app.business.media.common.autoplay;

import android.arch.lifecycle.Lifecycle;

import qsbk.app.QsbkApp;
import qsbk.app.business.media.common.autoplay.strategy.ListViewStrategy;
import qsbk.app.business.media.video.PlayWidget;
import qsbk.app.common.widget.PtrLayout;
import qsbk.app.utils.VideoLoadConfig;

public class NormalListAutoPlayHelper extends PtrListAutoPlayHelper {

    private ListViewStrategy mLisViewStrategy;

    public NormalListAutoPlayHelper(Lifecycle lifecycle, PtrLayout ptrLayout) {
        super(lifecycle, ptrLayout);
    }

    @Override
    public PlayWidget findPlayWidget() {
        // With no strategy set, null is returned. autoPlay then does nothing, and stop only
        // releases the recorded widget.
        if (mLisViewStrategy != null) {
            return mLisViewStrategy.findTargetPlayWidgetOnScreen();
        }
        return null;
    }

    @Override
    public boolean autoPlayEnable() {
        // When the app-wide setting is off, the superclass conditions are not checked and playback
        // is stopped.
        return QsbkApp.getInstance().isAutoPlayConfiged() && super.autoPlayEnable();
    }

    @Override
    protected void onAutoPlay(PlayWidget playWidget) {
        playWidget.setSoundsEnable(VideoLoadConfig.isListVideoSoundsEnable());
        super.onAutoPlay(playWidget);
    }

    /**
     * Setting a strategy does not trigger a check. The next updateAutoPlayState call uses it.
     */
    public void setStategy(ListViewStrategy strategy) {
        mLisViewStrategy = strategy;
    }
}
