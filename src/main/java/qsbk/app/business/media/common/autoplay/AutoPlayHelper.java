/*
 * Decides whether one on-screen video widget should be playing, and moves a player onto that
 * widget. Subclasses supply autoPlayEnable and findPlayWidget. checkPlayOrStop, reached through
 * updateAutoPlayState or updateTask, calls autoPlay when playing is allowed and stop otherwise.
 * mPlayingWidget records which widget currently holds the player, and both autoPlay and stop read
 * and clear it.
 */
package qsbk.app.business.media.common.autoplay;

import qsbk.app.business.media.common.QBBasePlayer;
import qsbk.app.business.media.common.QBPlayerManager;
import qsbk.app.business.media.video.PlayWidget;
import qsbk.app.business.media.video.PlayWidgetManager;

public abstract class AutoPlayHelper {

    protected PlayWidget mPlayingWidget;

    /**
     * Subclasses post this one instance to their views so the check runs later on the view's
     * queue, and the same instance can be removed again with removeCallbacks.
     */
    protected Runnable updateTask = () -> checkPlayOrStop();

    public void updateAutoPlayState() {
        checkPlayOrStop();
    }

    private void checkPlayOrStop() {
        boolean autoPlayEnable = autoPlayEnable();
        if (autoPlayEnable) {
            autoPlay();
        } else {
            stop();
        }
    }

    protected void autoPlay() {
        PlayWidget playWidget = findPlayWidget();
        if (playWidget == null) {
            return;
        }
        // The target is already the recorded widget, so it is only resumed if paused, and the
        // player is not rebound.
        if (playWidget.equals(mPlayingWidget)) {
            if (!playWidget.isPlaying()) {
                playWidget.autoPlay();
            }
        } else {
            // When no widget is recorded, PlayWidgetManager.getLast() is used instead, so a player
            // left on some earlier widget is still stopped and detached before it is reused.
            PlayWidget stopWidget = mPlayingWidget != null ? mPlayingWidget : PlayWidgetManager.getLast();
            QBBasePlayer oldPlayer = null;
            if (stopWidget != null) {
                oldPlayer = stopWidget.getQBPlayer();
                if (stopWidget.isPlaying()) {
                    stopWidget.stop();
                }
                stopWidget.setPlayer(null);
            }
            // If the old widget had no player, one is taken from QBPlayerManager by the new
            // widget's player type. Its event listeners are cleared so callbacks attached for
            // another widget are dropped.
            if (oldPlayer == null) {
                oldPlayer = QBPlayerManager.getInstance().getPlayer(playWidget.getPlayerType());
                if (oldPlayer != null && oldPlayer.isPlaying()) {
                    oldPlayer.stop();
                }
                if (oldPlayer != null) {
                    oldPlayer.clearEventListeners();
                }
            }
            // With no player from either source, the new widget is not started.
            if (oldPlayer != null) {
                playWidget.setPlayer(oldPlayer);
                // onAutoPlay runs before autoPlay so subclasses can configure the widget, such as
                // its sound, before playback begins.
                onAutoPlay(playWidget);
                playWidget.autoPlay();
                mPlayingWidget = playWidget;
            }
        }

    }

    public void setPlayingWidget(PlayWidget widget) {
        mPlayingWidget = widget;
    }

    protected void onAutoPlay(PlayWidget playWidget) {

    }

    protected void stop() {
        if (mPlayingWidget != null) {
            if (mPlayingWidget.isPlaying()) {
                mPlayingWidget.stop();
            }
            mPlayingWidget.setPlayer(null);
            mPlayingWidget = null;
        }
        // After clearing the recorded widget, whatever widget findPlayWidget reports is also
        // stopped, in case it is playing without being recorded here.
        PlayWidget playWidget = findPlayWidget();
        if (playWidget != null && playWidget.isPlaying()) {
            playWidget.stop();
        }
    }

    public abstract boolean autoPlayEnable();

    public abstract PlayWidget findPlayWidget();
}
