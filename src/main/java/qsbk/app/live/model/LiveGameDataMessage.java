/*
 * This class's own m hides the parent's m and is returned by getLiveMessageContent. The inherited
 * getGameContent therefore casts this m, so status, role bets and best bets are read from this
 * data content.
 */
package qsbk.app.live.model;

import java.util.List;

public class LiveGameDataMessage extends LiveGameMessage {
    public LiveGameDataMessageContent m;

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return m;
    }

    public int getGameStatus() {
        LiveGameMessageContent c = getGameContent();
        return c != null ? c.s : 0;
    }

    public List<GameRole> getGameRoleBetData() {
        LiveGameMessageContent c = getGameContent();
        return c != null ? c.rb : null;
    }

    public List<BestBetResult> getBestBetResult() {
        LiveGameMessageContent c = getGameContent();
        return c != null ? c.bb : null;
    }
}
