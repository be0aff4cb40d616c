/*
 * Base of the game messages. Every getter goes through getGameContent and yields 0 when that
 * returns null.
 */
package qsbk.app.live.model;

public class LiveGameMessage extends LiveMessage {
    public LiveGameMessageContent m;

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return m;
    }

    /**
     * Because subclasses override getLiveMessageContent to return their own m, this reads the
     * subclass field. The instanceof test returns null for missing content and for content that is
     * not game content, rather than failing the cast.
     */
    protected LiveGameMessageContent getGameContent() {
        LiveCommonMessageContent content = getLiveMessageContent();
        return content instanceof LiveGameMessageContent ? (LiveGameMessageContent) content : null;
    }

    public long getGameId() {
        LiveGameMessageContent c = getGameContent();
        return c != null ? c.g : 0;
    }

    public long getGameRoundId() {
        LiveGameMessageContent c = getGameContent();
        return c != null ? c.r : 0;
    }

    public long getBalance() {
        LiveGameMessageContent c = getGameContent();
        return c != null ? c.b : 0;
    }

    public long getPackageCoin() {
        LiveGameMessageContent c = getGameContent();
        return c != null ? c.pc : 0;
    }

    public long getCountDownDuration() {
        LiveGameMessageContent c = getGameContent();
        return c != null ? c.cd : 0;
    }
}
