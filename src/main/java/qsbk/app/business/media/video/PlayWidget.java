/*
 * Contract for a view that hosts a QBBasePlayer: it reports which player kind it needs via the
 * TYPE_ constants, and exposes playback control and on-screen visibility.
 */
package qsbk.app.business.media.video;

import qsbk.app.business.media.common.QBBasePlayer;

public interface PlayWidget {
    int TYPE_NORMAL=1;
    int TYPE_FAKE=2;
    int TYPE_LIVE=3;
    public void setPlayer(QBBasePlayer player);

    public int getPlayerType();

    public void setSoundsEnable(boolean enable);

    public QBBasePlayer getQBPlayer();

    public void autoPlay();

    public void stop();

    public boolean isPlaying();

    public void pause();

    public boolean isDisplayOnScreen();
}
