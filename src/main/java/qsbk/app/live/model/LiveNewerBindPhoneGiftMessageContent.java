/*
 * Content of the new-user phone-binding gift message, read through LiveNewerBindPhoneGiftMessage's
 * getters.
 */
package qsbk.app.live.model;

/**
 * 新人绑定手机送礼
 */
public class LiveNewerBindPhoneGiftMessageContent extends LiveCommonMessageContent{
    public long g;
    public long n;
}
