/*
 * Player view that installs a fake timer player and always plays through the shared FakePlayer.F.
 * Unlike the GDT variant it installs a player during initWidget and has no playable flag;
 * getQBPlayer returns null and getPlayerType reports 2.
 */
package qsbk.app.business.media.video;

import android.content.Context;
import android.util.AttributeSet;

import qsbk.app.business.media.common.QBBasePlayer;

public class FakePlayerView2 extends QBPlayerView {

    /**
     * Duration in milliseconds passed to each FakePlayer made by createPlayerInstance.
     */
    public static int DEFAULT_DURATION = 5000;

    public FakePlayerView2(Context context) {
        super(context);
    }

    public FakePlayerView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FakePlayerView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initWidget(int playStyleType) {
        super.initWidget(playStyleType);

        QBBasePlayer player = createPlayerInstance();

        // Goes through the overridden setPlayer below, so the new FakePlayer is dropped and
        // FakePlayer.F is installed.
        setPlayer(player);
    }

    public QBBasePlayer createPlayerInstance() {

        return new FakePlayer(DEFAULT_DURATION);
    }

    @Override
    public QBBasePlayer getQBPlayer() {
        return null;
    }

    @Override
    public void setPlayer(QBBasePlayer qbBasePlayer, boolean isSetPlayerInfo) {
        // Both overloads ignore the argument and install the shared FakePlayer.F.
        super.setPlayer(FakePlayer.F, isSetPlayerInfo);
    }

    @Override
    public void setPlayer(QBBasePlayer player) {
        super.setPlayer(FakePlayer.F);
    }

    @Override
    public int getPlayerType() {
        return 2;
    }

}
