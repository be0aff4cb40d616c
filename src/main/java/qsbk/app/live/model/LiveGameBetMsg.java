package qsbk.app.live.model;

/**
 * Upstream bet of the current user on a role of the running game round.
 */
public class LiveGameBetMsg extends LiveMessageBase {
    public LiveGameBetMsgContent m;

    public LiveGameBetMsg() {
    }

    public LiveGameBetMsg(long userId, long gameId, long roundId, long roleId, long count, boolean usingDiamond) {
        super(userId, 46);
        m = new LiveGameBetMsgContent();
        m.g = gameId;
        m.r = roundId;
        m.ri = roleId;
        m.c = count;
        m.d = usingDiamond ? 0 : 1;
    }
}
