/*
 * An outgoing barrage message that stores the text, then optional barrage and user details in
 * content m.
 */
package qsbk.app.live.model;

import qsbk.app.core.model.User;

public class LiveBarrageMsg extends LiveMessage {
    public LiveBarrageMsg() {}

    public LiveBarrageMsg(long userId, int msgType, String msg, String barrageId, long gold, User user) {
        super(userId,msgType);
        m = new LiveBarrageMsgContent();
        m.c = msg;
        // A barrageId of "on" leaves t null and p zero; any other value sets both.
        if(!"on".equals(barrageId)) {
            m.t = barrageId;
            m.p = gold;
        }
        // A null user leaves a and o at their defaults.
        if (user != null) {
            m.a = user.getOriginId();
            m.o = user.getOrigin();
        }
    }

    public LiveBarrageMsgContent m;
}
