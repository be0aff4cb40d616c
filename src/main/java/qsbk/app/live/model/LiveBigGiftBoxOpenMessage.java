/*
 * Outgoing gift box open request; the full constructor sets the base user id and type and stores
 * the box id in a new content object.
 */
package qsbk.app.live.model;

public class LiveBigGiftBoxOpenMessage extends LiveMessageBase {
    public LiveRobRedEnvelopesMsgContent m;

    public LiveBigGiftBoxOpenMessage(){

    }

    public LiveBigGiftBoxOpenMessage(long userId, int type, long boxId){
        super(userId, type);

        m = new LiveRobRedEnvelopesMsgContent();
        m.i = boxId;
    }
}
