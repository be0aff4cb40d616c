/*
 * An outgoing one-on-one game request. The type constructor stamps the sender's platform id and
 * message type 123, then stores the game type in new content.
 */
package qsbk.app.live.model;

import qsbk.app.core.utils.AppUtils;

public class Live1v1GameRequestMessage extends LiveMessageBase {
    public Live1v1GameRequestMessageContent m;
    public static int TRUE_WORDS = 1,//真心话
            ADVENTURE = 2;//大冒险

    public Live1v1GameRequestMessage() {}

    public Live1v1GameRequestMessage(int gameType) {
        super(AppUtils.getInstance().getUserInfoProvider().getPlatformId(), 123);
        m  = new Live1v1GameRequestMessageContent();
        m.type = gameType;
    }
}
