package qsbk.app.live.model;

import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppUtils;

/**
 * Mic connect message; m.o is the operation (LiveMicMessageContent.MIC_*), m.i/m.l the mic user.
 */
public class LiveMicMessage extends LiveMessage {
    public LiveMicMessageContent m;

    public LiveMicMessage() {
    }

    public LiveMicMessage(long userId, int type, int operation, String channel, long origin, long originId) {
        super(userId, type);
        m = new LiveMicMessageContent();
        m.o = operation;
        m.c = channel;
        m.l = (int) origin;
        m.i = originId;
        m.s = AppUtils.getInstance().getUserInfoProvider().getUserId();
    }

    @Override
    public LiveMicMessageContent getLiveMessageContent() {
        return m;
    }

    public int getOperation() {
        return m != null ? m.o : 0;
    }

    public String getChannel() {
        return m != null ? m.c : null;
    }

    public long getSourceId() {
        return m != null ? m.i : 0;
    }

    public long getSource() {
        return m != null ? m.l : 0;
    }

    public User getMicUser() {
        if (m == null) {
            return null;
        }
        User user = new User();
        user.id = m.i;
        user.origin = m.l;
        user.name = m.n;
        user.headurl = m.a;
        return user;
    }

    public boolean isMicMsgFromMe() {
        return m != null && m.s == AppUtils.getInstance().getUserInfoProvider().getUserId();
    }
}
