/*
 * Outgoing free gift message; the full constructor sets the sender and action and attaches an
 * empty content.
 */
package qsbk.app.live.model;

//免费礼物的消息体
public class LiveFreeGiftMsg extends LiveMessageBase {
    public LiveFreeGiftMsgContent m;

    public LiveFreeGiftMsg() {

    }

    public LiveFreeGiftMsg(long me, int action) {
        super(me, action);

        m = new LiveFreeGiftMsgContent();
    }
}
