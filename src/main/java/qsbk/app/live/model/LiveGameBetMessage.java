/*
 * Reads bet data from the inherited game content. The role, its bet total, the win amount, the win
 * flag and the anchor's result text all come from it. Each getter falls back to 0, false or null
 * when the content is missing or is not game content, and the bettor comes from the message user.
 */
package qsbk.app.live.model;

/**
 * A bet or its outcome; the bettor is the message's user.
 */
public class LiveGameBetMessage extends LiveGameMessage {
    public long getGameUserId() {
        return getUserId();
    }

    public long getGameUserOrigin() {
        return getOrigin();
    }

    public long getRoleId() {
        LiveGameMessageContent c = getGameContent();
        return c != null ? c.ri : 0;
    }

    public long getGameRoleBetTotal() {
        LiveGameMessageContent c = getGameContent();
        return c != null ? c.bt : 0;
    }

    public long getWinNum() {
        LiveGameMessageContent c = getGameContent();
        return c != null ? c.wn : 0;
    }

    public boolean isWin() {
        LiveGameMessageContent c = getGameContent();
        return c != null && c.w;
    }

    public String getAnchorResult() {
        LiveGameMessageContent c = getGameContent();
        return c != null ? c.ar : null;
    }
}
