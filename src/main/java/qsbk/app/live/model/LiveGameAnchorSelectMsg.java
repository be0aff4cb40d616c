/*
 * Outgoing request to pick a position; the full constructor copies the game id, round id and
 * position into a new content object.
 */
package qsbk.app.live.model;

//主播发给服务端选位置的上行消息体
public class LiveGameAnchorSelectMsg extends LiveMessageBase {
    public LiveGameAnchorSelectMsgContent m;

    public LiveGameAnchorSelectMsg(){

    }

    public LiveGameAnchorSelectMsg(long userId, int action, long gameId, long roundId, int pos){
        super(userId, action);

        m = new LiveGameAnchorSelectMsgContent();
        this.m.g = gameId;
        this.m.r = roundId;
        this.m.p = pos;

    }
}
