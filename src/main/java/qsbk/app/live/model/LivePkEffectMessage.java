/*
 * Wraps a PK effect message: getType and getRoomId read s and tr, and getGiftUser builds a User
 * from the message's sender.
 */
package qsbk.app.live.model;

import qsbk.app.core.model.User;

public class LivePkEffectMessage extends LiveMessage {
    public LivePkEffectMessageContent m;

    @Override
    public LivePkEffectMessageContent getLiveMessageContent() {
        return m;
    }

    public int getType(){
        return m != null ? m.s : 0;
    }

    public long getRoomId(){
        return m != null ? m.tr : 0;
    }

    /**
     * Converts the sender returned by getUser, then overwrites origin_id and origin with the
     * content's d and o; returns null when there is no sender.
     */
    public User getGiftUser(){
        LiveUser user = getUser();
        if (null != user){
            User u = user.convertToUser();
            u.origin_id = m.d;
            u.origin = m.o;
            return u;
        }
        return null;
    }
}
