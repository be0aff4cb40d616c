/*
 * Dial request message whose full constructor fills every call field of a new content object and
 * sends it as action 121 from the current platform id.
 */
package qsbk.app.live.model;

import qsbk.app.core.utils.AppUtils;

public class LiveDialRequestMessage extends LiveMessageBase {
    /**
     * Named request codes such as dial, close, accept, reconnect and heart beat, held as plain
     * static ints.
     */
    public static int DIAL = 1;
    public static int CLOSE = 2;
    public static int ACCEPT = 3;
    public static int RECONNECT = 4;
    public static int ANCHOR_DIAL = 5;
    public static int CHARGE_SUCCESS = 7;
    public static int HEART_BEAT = 999;

    public static int USER_ACCEPT = 6;

    public LiveDialRequestMessageContent m;

    public LiveDialRequestMessage(){

    }

    /**
     * The userId argument lands only in the content; the base sender id comes from the user-info
     * provider.
     */
    public LiveDialRequestMessage(int type, long roundId, long anchorId, long anchorSource, long userId, long userSource, int callType){
        super(AppUtils.getInstance().getUserInfoProvider().getPlatformId(), 121);

        m = new LiveDialRequestMessageContent();
        m.type = type;
        m.roundId = roundId;
        m.anchorId = anchorId;
        m.anchorSource = anchorSource;
        m.userId = userId;
        m.userSource = userSource;
        m.callType = callType;
    }
}
