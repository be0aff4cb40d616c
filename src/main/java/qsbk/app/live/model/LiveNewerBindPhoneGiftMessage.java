/*
 * Wraps a new-user phone-binding gift message; the getters read the gift id from g and the count
 * from n, and return 0 when there is no content.
 */
package qsbk.app.live.model;

/**
 * 新人绑定手机送礼
 */
public class LiveNewerBindPhoneGiftMessage extends LiveMessage{
    public LiveNewerBindPhoneGiftMessageContent m;

    @Override
    public LiveNewerBindPhoneGiftMessageContent getLiveMessageContent() {
        return m;
    }

    public long getGiftId(){
        return m != null ? m.g : 0;
    }

    public long getGiftCount(){
        return m != null ? m.n : 0;
    }
}
