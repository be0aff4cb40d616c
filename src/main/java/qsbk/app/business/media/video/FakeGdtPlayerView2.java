/*
 * Player view that always plays through the shared FakePlayer.F, whatever player is passed in.
 * Automatic play happens only after setPlayable(true); getQBPlayer returns null and getPlayerType
 * reports 2.
 */
package qsbk.app.business.media.video;

import android.content.Context;
import android.util.AttributeSet;

import qsbk.app.business.media.common.QBBasePlayer;

public class FakeGdtPlayerView2 extends QBPlayerView {

    /**
     * Duration in milliseconds given to FakePlayer.F when FakePlayer's class initializes; changing
     * it afterwards does not change F.
     */
    public static int DEFAULT_DURATION = 5000;
    //是否可进行播放
    private boolean mPlayable;

    public FakeGdtPlayerView2(Context context) {
        super(context);
    }

    public FakeGdtPlayerView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FakeGdtPlayerView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initWidget(int playStyleType) {
        super.initWidget(playStyleType);
    }

    public void setPlayable(boolean playable) {
        this.mPlayable = playable;
    }

    @Override
    public QBBasePlayer getQBPlayer() {
        return null;
    }

    @Override
    public void setPlayer(QBBasePlayer qbBasePlayer) {
        // The argument is ignored, so every fake view shares the one FakePlayer.F and its position
        // and state.
        super.setPlayer(FakePlayer.F);
    }

    @Override
    public void setPlayer(QBBasePlayer player, boolean isSetPlayerInfo) {
        super.setPlayer(FakePlayer.F, isSetPlayerInfo);
    }

    @Override
    public void autoPlay() {
        if (mPlayable) {
            super.autoPlay();
        }
    }

    @Override
    public int getPlayerType() {
        return 2;
    }
}
